/*
 * A four-column table model over a CTParamList showing count, type, adder value and total per
 * parameter. isCellEditable decides from each parameter's flags which cells can be edited.
 * setValueAt checks the new value, marks the parameter changed and recomputes the total after a
 * count edit. The row add and init methods fire no events; CTTable fires them. getAll exposes the
 * live list.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.ct;

import com.jalderia.erfsa.bl.ct.CTDefParam;
import com.jalderia.erfsa.bl.ct.CTParam;
import com.jalderia.erfsa.bl.ct.CTParamList;

import java.awt.Toolkit;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.slf4j.LoggerFactory;

public class CTTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private static final int COL_IDX_COUNT = 0;
	private static final int COL_IDX_PARAM_NAME = 1;
	private static final int COL_IDX_PARAM_VALUE = 2;
	private static final int COL_IDX_PARAM_ACTUAL = 3;

	private static final int COL_COUNT = 4;

	private final String[] colnames = new String[COL_COUNT];
	/**
	 * Read by CTTable.initColumnSizes as preferred widths in pixels.
	 */
	private final int[] colwidths = new int[COL_COUNT];

	private CTParamList data = new CTParamList();

	public CTTableModel() {
		colnames[COL_IDX_COUNT] = "Count";
		colnames[COL_IDX_PARAM_NAME] = "Type";
		colnames[COL_IDX_PARAM_VALUE] = "Adder (d)";
		colnames[COL_IDX_PARAM_ACTUAL] = "Total (d)";

		colwidths[COL_IDX_COUNT] = 20;
		colwidths[COL_IDX_PARAM_NAME] = 120;
		colwidths[COL_IDX_PARAM_VALUE] = 50;
		colwidths[COL_IDX_PARAM_ACTUAL] = 50;
	}

	public int getColumnWidth(int col) {
		return colwidths[col];
	}

	@Override
	public int getColumnCount() {
		return COL_COUNT;
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		CTParam param = data.get(rowIndex);

		switch (columnIndex) {
		case COL_IDX_COUNT:
			return param.getCount();
		case COL_IDX_PARAM_NAME:
			return param.getParamName();
		case COL_IDX_PARAM_VALUE:
			return param.getSingleValue();
		case COL_IDX_PARAM_ACTUAL:
			return param.getActualValue();
		}

		// An unknown column yields this text rather than null.
		return "column not defined";
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case COL_IDX_COUNT:
			return Integer.class;
		case COL_IDX_PARAM_NAME:
			return String.class;
		case COL_IDX_PARAM_VALUE:
			return Double.class;
		case COL_IDX_PARAM_ACTUAL:
			return Double.class;

		}
		return super.getColumnClass(columnIndex);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		CTParam adder = data.get(rowIndex);
		// The parameter is flagged as changed before any check, so a rejected value still marks it
		// changed.
		adder.setChanged(true);

		switch (columnIndex) {
		case COL_IDX_COUNT:
			// autocalculated counts are not changed
			if (!adder.isAutocalculated()) {
				adder.setCount((Integer) aValue);
			}
			// After a count edit the total becomes the single value if the parameter is used and
			// not autocalculated, otherwise 0.0; for example, a used, manual row with adder 2.5
			// gets 2.5, and an autocalculated row gets 0.0.
			adder.setActualValue(adder.isUsed() && (!adder.isAutocalculated()) ? adder.getSingleValue() : 0.0);
			break;
		case COL_IDX_PARAM_NAME:
			adder.setParamName((String) aValue);
			break;
		case COL_IDX_PARAM_VALUE:

			Double newVal = (Double) aValue;

			// The minimum is checked first. With minimum 1.0, entering 0.5 beeps and keeps the old
			// value; with minimum -1.0, entering -0.5 passes this test but is then refused as
			// negative.
			if (newVal < adder.getParamMinValue()) {
				// BELOW MINIMUM
				Toolkit.getDefaultToolkit().beep();
			} else if (newVal < 0) {
				// NOT POSITIVE
				Toolkit.getDefaultToolkit().beep();
			} else {
				adder.setSingleValue(newVal);
			}
			break;
		case COL_IDX_PARAM_ACTUAL:
			// ONLY NON-NEGATIVE values are accepted
			if ((Double) aValue >= 0) {
				adder.setActualValue((Double) aValue);
			}
			break;
		default:
			LoggerFactory.getLogger(CTTableModel.class).debug("setValueAt: column not defined.");
		}
	}

	@Override
	public String getColumnName(int column) {
		return colnames[column];
	}

	public void addRow(CTParam param) {
		data.add(param);
	}
	
	public void addRow(CTDefParam defParam) {
		CTParam param = new CTParam(defParam);
		data.add(param);
	}

	public void addRows(List<CTDefParam> ctDefParamList) {
		for (CTDefParam ctDefParam : ctDefParamList)
			addRow(ctDefParam);
	}

	public void initWith(List<CTDefParam> ctDefParams) {
		// Passing the list to its own removeAll empties it.
		data.removeAll(data);
		// Unlike the CTParamList overload, no sum is recalculated here.
		addRows(ctDefParams);

	}
	
	public void initWith(CTParamList ctParamList) {
		data.removeAll(data);
		data.addAll(ctParamList);
		// The sum is recalculated only after all copied parameters are in place.
		data.calculateSum();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		CTParam adder = data.get(rowIndex);

		if (columnIndex == COL_IDX_COUNT) {
			if (adder.isAutocalculated()) {
				return false;
			}
			return true;
		} else if (columnIndex == COL_IDX_PARAM_NAME) {
			if (adder.isUserDefined()) {
				return true;
			}
			return false;

		} else if (columnIndex == COL_IDX_PARAM_VALUE) {
			return true;
		} else if (columnIndex == COL_IDX_PARAM_ACTUAL) {
			// The total is never editable from the table, although setValueAt still accepts it
			// when called directly.
			return false;
		}
		return false;
	}

	public CTParamList getAll() {
		// Returns the live list, so changes made by the caller show in the table without any
		// event.
		return data;
	}
}
