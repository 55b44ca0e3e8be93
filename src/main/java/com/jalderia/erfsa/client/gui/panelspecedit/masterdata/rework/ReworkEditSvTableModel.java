/*
 * Read-only table of rework processes, one row per ExportReworkProcess in the list passed to
 * setData, showing each one's rework route identifier and join operation number. Rows are read
 * through getReworkAtRow, which turns a missing list or an out-of-range row into null, so
 * getValueAt then answers with an empty string.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework;

import com.jalderia.erfsa.serializables.siview.setup.ExportReworkProcess;

import java.util.List;

import javax.swing.table.DefaultTableModel;

public class ReworkEditSvTableModel extends DefaultTableModel {

	private static final long serialVersionUID = -6401409015919097239L;

	public enum COLUMN {
		REWORK_ROUTE(0, "Rework Route"), JOIN_OPENO(1, "Join OpeNo");

		private final int index;
		private final String header;

		private COLUMN(int index, String header) {
			this.index = index;
			this.header = header;
		}

		public int getIndex() {
			return index;
		}

		public String getHeader() {
			return header;
		}
	}

	/**
	 * Held as passed to setData; null counts as zero rows.
	 */
	protected List<ExportReworkProcess> reworks;

	@Override
	public Object getValueAt(int row, int column) {
		Object value = "";
		ExportReworkProcess rework = getReworkAtRow(row);
		if (rework == null) {
			return value;
		}

		if (COLUMN.REWORK_ROUTE.index == column) {
			String reworkRoute = rework.getMainPDID().getIdentifier();
			// A null route identifier shows as an empty string, while a null join operation number
			// is returned unchanged.
			value = (reworkRoute == null) ? "" : reworkRoute;
		} else if (COLUMN.JOIN_OPENO.index == column) {
			value = rework.getJoinOpeNo();
		}

		return value;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	@Override
	public String getColumnName(int column) {
		String colName = "";
		for (COLUMN col : COLUMN.values()) {
			if (col.index == column) {
				colName = col.header;
				break;
			}
		}
		return colName;
	}

	@Override
	public int getColumnCount() {
		return COLUMN.values().length;
	}

	@Override
	public int getRowCount() {
		return (reworks == null) ? 0 : reworks.size();
	}

	public void setData(List<ExportReworkProcess> reworks) {
		this.reworks = reworks;
		fireTableDataChanged();
	}

	public ExportReworkProcess getReworkAtRow(int row) {
		if (reworks == null || reworks.isEmpty()) {
			return null;
		}

		// A negative row, or one at or past the size (row 3 of a 3-element list), returns null.
		if (row < 0 || row >= reworks.size()) {
			return null;
		}

		return reworks.get(row);
	}
}
