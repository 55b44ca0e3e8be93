/*
 * Wraps CTTableModel in a non-sorting JXTable whose column widths come from the model. It fires
 * the insert and data-changed events that the model's add and init methods do not fire themselves,
 * so rows should be added through this table rather than the model alone.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.ct;

import com.jalderia.erfsa.bl.ct.CTDefParam;
import com.jalderia.erfsa.bl.ct.CTParam;

import java.util.List;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;

public class CTTable extends JXTable {
	private static final long serialVersionUID = 1L;

	public CTTable(CTTableModel dm) {
		super(dm);
		// Runs after super(dm) so the column model already holds a column for each model column.
		initColumnSizes();
		// With sorting off, view rows match model rows; the setValueAt override relies on this
		// because it passes indices to the model without converting them.
		setSortable(false);
	}

	@Override
	public CTTableModel getModel() {
		return (CTTableModel) super.getModel();
	}

	private void initColumnSizes() {
		// Set the preferred sizes for all columns
		for (int i = 0; i < getColumnCount(); i++) {

			TableColumn column = getColumnModel().getColumn(i);

			int colWidth = getModel().getColumnWidth(i);

			// A zero-width column also gets a maximum width of 0, so it cannot be dragged wider;
			// the current model widths are all non-zero.
			if (colWidth == 0) {
				column.setMaxWidth(colWidth);
				column.setMaxWidth(colWidth);
			}

			column.setPreferredWidth(colWidth);
		}
	}

	public void addParam(CTParam param) {
		// The count taken before adding equals the new row's index; with 3 rows the event reports
		// row 3.
		int rowCount = getModel().getRowCount();
		getModel().addRow(param);
		getModel().fireTableRowsInserted(rowCount, rowCount);
	}
	
	public void addParam(CTDefParam defParam) {
		int rowCount = getModel().getRowCount();
		getModel().addRow(defParam);
		getModel().fireTableRowsInserted(rowCount, rowCount);
	}

	public void initWith(List<CTDefParam> ctDefParams) {
		getModel().initWith(ctDefParams);
		// The model's initWith changes the data silently, so the full refresh is fired here.
		getModel().fireTableDataChanged();
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return getModel().getColumnClass(column);
	}

	@Override
	public void setValueAt(Object aValue, int row, int column) {

		getModel().setValueAt(aValue, row, column);
	}

}
