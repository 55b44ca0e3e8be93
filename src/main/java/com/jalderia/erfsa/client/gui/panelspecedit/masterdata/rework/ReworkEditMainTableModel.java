/*
 * Shows one row per PD, setting reference rework values looked up in a map beside the PD's own
 * responsible operation, rework count and process count. Only those three PD columns can be
 * edited. Rows come from the base class through getPDAtRow, and each row's PD is turned into a map
 * key with ReworkUtil.getPDMatcher. setData replaces both the PD list and the reference map and
 * fires a full refresh, so the two are meant to be supplied together.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.SpecEditTableModel;
import com.jalderia.erfsa.serializables.PDMatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReworkEditMainTableModel extends SpecEditTableModel {

	/**
	 * Column positions and headers; getColumnCount is the number of constants, so the indexes are
	 * expected to run from 0 upward without gaps.
	 */
	public enum COLUMN {
		OPE_NO(0, "OpeNo"), PD(1, "PD"), SV_RESPONSIBLE_OPE_NO(2, "Def. Responsible OpeNo"), SV_REWORK_CNT(3,
				"Def. Rework Count"), SV_PROCESS_CNT(4, "Def. Process Count"),
		ERF_RESPONSIBLE_OPE_NO(5, "Responsible OpeNo"), ERF_REWORK_CNT(6, "Rework Count"), ERF_PROCESS_CNT(7,
				"Process Count");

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
	 * Reference values per PD matcher; it starts empty, so the reference columns show nothing
	 * until setData hands in a map, which is then held as given.
	 */
	private Map<PDMatcher, ReworkDataResult> porDataMap = new HashMap<>();

	@Override
	public Object getValueAt(int row, int column) {
		Object value = "";
		PD pd = getPDAtRow(row);
		// A row without a PD yields an empty string in every column.
		if (pd == null) {
			return value;
		}

		PDMatcher key = ReworkUtil.getPDMatcher(pd);
		// This is null when the PD has no reference entry; the reference columns then show an
		// empty string for the responsible operation and null for the two counts.
		ReworkDataResult porData = porDataMap.get(key);

		if (COLUMN.OPE_NO.index == column) {
			value = pd.getOperId();
		} else if (COLUMN.PD.index == column) {
			value = pd.getNamePD();
		} else if (COLUMN.SV_RESPONSIBLE_OPE_NO.index == column) {
			String svResponsibleOpeNo = porData == null ? null : porData.getResponsibleOperation();
			value = (svResponsibleOpeNo == null) ? "" : svResponsibleOpeNo;
		} else if (COLUMN.SV_REWORK_CNT.index == column) {
			value = porData == null ? null : porData.getReworkCount();
		} else if (COLUMN.SV_PROCESS_CNT.index == column) {
			value = porData == null ? null : porData.getProcessCount();
		} else if (COLUMN.ERF_RESPONSIBLE_OPE_NO.index == column) {
			value = pd.getResponsibleOperation();
		} else if (COLUMN.ERF_REWORK_CNT.index == column) {
			value = pd.getReworkCount();
		} else if (COLUMN.ERF_PROCESS_CNT.index == column) {
			value = pd.getProcessCount();
		}

		return value;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		PD pd = getPDAtRow(row);
		if (pd == null) {
			return;
		}

		if (COLUMN.ERF_REWORK_CNT.index == column) {
			// Text such as "7" stores 7; "-3" is skipped by the minus check and "abc" fails in
			// Integer.valueOf with the exception ignored, so both store null and clear the count.
			Integer reworkCount = null;
			try {
				String strVal = String.valueOf(value);
				if (!strVal.startsWith("-")) {
					reworkCount = Integer.valueOf(strVal);
				}
			} catch (NumberFormatException e) {
			}
			pd.setReworkCount(reworkCount);
		} else if (COLUMN.ERF_PROCESS_CNT.index == column) {
			Integer processCount = null;
			try {
				String strVal = String.valueOf(value);
				if (!strVal.startsWith("-")) {
					processCount = Integer.valueOf(strVal);
				}
			} catch (NumberFormatException e) {
			}
			pd.setProcessCount(processCount);
		} else if (COLUMN.ERF_RESPONSIBLE_OPE_NO.index == column) {
			// Anything that is not a PD instance, including the "None" choice, clears the
			// responsible operation.
			if ("None".equals(value) || !(value instanceof PD)) {
				pd.setResponsibleOperation(null);
			} else {
				pd.setResponsibleOperation((PD) value);
			}
		}

		// Fired after any column, including those this method does not change.
		fireTableRowsUpdated(row, row);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return (COLUMN.ERF_RESPONSIBLE_OPE_NO.index == column || COLUMN.ERF_REWORK_CNT.index == column
				|| COLUMN.ERF_PROCESS_CNT.index == column);
	}

	@Override
	public String getColumnName(int column) {
		String colName = "";
		for (COLUMN col : ReworkEditMainTableModel.COLUMN.values()) {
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
	public Class<?> getColumnClass(int columnIndex) {
		// The count columns are typed Integer and the responsible column String; all others fall
		// back to the base class.
		if (COLUMN.ERF_REWORK_CNT.index == columnIndex || COLUMN.ERF_PROCESS_CNT.index == columnIndex) {
			return Integer.class;
		} else if (COLUMN.ERF_RESPONSIBLE_OPE_NO.index == columnIndex) {
			return String.class;
		}
		return super.getColumnClass(columnIndex);
	}

	public void setData(List<PD> pds, Map<PDMatcher, ReworkDataResult> porDataMap) {
		this.pds = pds;
		this.porDataMap = porDataMap;
		fireTableDataChanged();
	}

}
