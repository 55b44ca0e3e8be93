package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.serializables.siview.setup.AbstractPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportReworkProcess;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.support.DocumentAnnotationKind;
import com.jalderia.erfsa.util.Helper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.slf4j.LoggerFactory;

/**
 * set of rework elements which are active on the erf product
 * 
 * In case of multiple for the same ERF operation respect the sequence defined
 * by configured PDs
 */
public class ReworkSetupModel extends AbstractTableModel {
	/**
	 * Table of the rework processes of all operations of one main PD, gathered in operation order.
	 */
	private static final long serialVersionUID = 6952478709387235295L;

	// identification of the members of rows
	public static final int COL_IDX_OPENO = 0;
	public static final int COL_IDX_PDID = 1;
	public static final int COL_IDX_MAINPD = 2;
	public static final int COL_IDX_JOIN_OPENO = 3;

	public static final int COL_COUNT = 4; // don't forget to adapt this if new
											// columns are introduced

	// column header names of the table
	private final String[] colnames = new String[COL_COUNT];
	private final int[] colwidths = new int[COL_COUNT];

	// reference to the recipe elements
	private ExportMainPD mainPD = null;
	private List<ExportReworkProcess> reworkList = new ArrayList<ExportReworkProcess>();

	// valid values
	private List<String> validReworkRoutes;

	private boolean reworkEditable = false;

	public ReworkSetupModel() {
		colnames[COL_IDX_OPENO] = "ErfOpeNo";
		colnames[COL_IDX_PDID] = "ErfPDID";
		colnames[COL_IDX_MAINPD] = "Main PD";
		colnames[COL_IDX_JOIN_OPENO] = "Join.Ope.No.";
		// --------------------------------------------
		colwidths[COL_IDX_OPENO] = 30;
		colwidths[COL_IDX_PDID] = 170;
		colwidths[COL_IDX_MAINPD] = 100;
		colwidths[COL_IDX_JOIN_OPENO] = 30;
	}

	public void setData(ExportMainPD mainPD, ErfsaService erfsaService) {
		this.mainPD = mainPD;
		this.reworkEditable = erfsaService.getConfigManager().isReworkEditable();

		// The valid routes are loaded once, on the first setData, and reused afterwards.
		if (validReworkRoutes == null) {
			validReworkRoutes = erfsaService.getMainDataMgr().getRoutesByType("Rework");
		}

		// The list is rebuilt from the operations, which own the rework processes. This list only
		// mirrors them.
		reworkList.clear();

		// fill the rework rows
		for (MainPDOperation mainPDOpe : mainPD.getMainPDOperations()) {
			reworkList.addAll(mainPDOpe.getReworkProcesses());
		}

		fireTableDataChanged();
	}

	public int getColumnWidth(int col) {
		return colwidths[col];
	}

	/**
	 * add a new rework row right after the last one of the same PD
	 * startindex = 0
	 * 
	 * @param reworkProcess
	 * @return index of the inserted row
	 */
	public int addRow(ExportReworkProcess reworkProcess) {
		// append in the AbstractList
		int idx = reworkList.size();

		// avoid fragmentation between PDs in the list:
		for (ExportReworkProcess tableElem : reworkList) {
			// Compares PDs by identity. If no row has the same PD, idx stays at the list end and
			// the row is appended.
			if (tableElem.getOperation().getPd() == reworkProcess.getOperation().getPd()) {
				// indexOf finds the first equal element, which matches tableElem only while equal
				// elements are distinct.
				idx = reworkList.indexOf(tableElem) + 1;
				// don't 'just break'
				// the highest index of any pdOpe is needed
			}
		}
		reworkList.add(idx, reworkProcess);

		// table redraw
		this.fireTableRowsInserted(idx, idx);

		// Every user change to the rework rows is recorded as an INFO annotation on the main PD.
		mainPD.addAnnotation(DocumentAnnotationKind.INFO, "User ADD Rework: " + reworkProcess.toStringSimple());
		return idx;
	}

	public void removeRow(int idx) {
		if (reworkList == null) {
			return;
		}

		// A negative index is not checked here, and get would throw for it.
		if (idx >= this.reworkList.size()) {
			return;
		}

		ExportReworkProcess rp = reworkList.get(idx);

		// attention - logical double link...
		if (!rp.getOperation().removeReworkProcess(rp)) {
			LoggerFactory.getLogger(ReworkSetupModel.class).warn(
					"the rework instance to remove: " + rp + "\n" + "was no more int the reworkList of the operation!");
		}
		reworkList.remove(idx);
		this.fireTableRowsDeleted(idx, idx);
		mainPD.addAnnotation(DocumentAnnotationKind.INFO, "User DEL Rework: " + rp.toStringSimple());
	}

	public boolean isValidReworkRoute(int row) {
		if (row < 0 || row >= getRowCount()) {
			return false;
		}

		ExportReworkProcess rework = reworkList.get(row);
		// Assumes setData has run. Before that the valid route list is null.
		return validReworkRoutes.contains(rework.getMainPDID().getIdentifier());
	}

	public boolean isValidJoinOpeNo(int row) {
		if (row < 0 || row >= getRowCount()) {
			return false;
		}

		ExportReworkProcess rework = reworkList.get(row);
		String joinOpeNo = rework.getJoinOpeNo();
		// A valid join OpeNo is not blank, starts with "e" and exists on an operation of the main
		// PD.
		if (Helper.isStrBlank(joinOpeNo)) {
			return false;
		}
		// must start with "e"
		if (!joinOpeNo.startsWith("e")) {
			return false;
		}

		/** validate join openo is within the erf PD branch */
		return ReworkUtil.existsOpeNoOnBranch(joinOpeNo, mainPD.getMainPDOperations());
	}

	/*************************************************************************************************************
	 * public methods for TableModel
	 ****************************************************************************************************************/
	@Override
	public int getRowCount() {
		if (reworkList == null) {
			return 0;
		}
		return reworkList.size();
	}

	@Override
	public int getColumnCount() {
		return COL_COUNT;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (reworkList == null) {
			return "";
		}

		if (rowIndex >= reworkList.size()) {
			return "";
		}

		ExportReworkProcess rewProc = reworkList.get(rowIndex);

		AbstractPDOperation rewPDOpe = rewProc.getOperation();
		// Columns 0 and 1 show the source PD of the operation the rework belongs to.
		PD erfSrcPD = rewPDOpe.getPd().getSourcePD();

		switch (columnIndex) {
		case COL_IDX_OPENO:
			return erfSrcPD.getOperId_SV();
		case COL_IDX_PDID:
			return erfSrcPD.getNamePD_SV();
		case COL_IDX_MAINPD:
			return rewProc.getMainPDID().getIdentifier();
		case COL_IDX_JOIN_OPENO:
			return rewProc.getJoinOpeNo();
		}
		return "column not defined";

	}

	@Override
	public String getColumnName(int column) {
		return colnames[column];
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// When the configuration disables rework editing, no cell is editable. Otherwise only the
		// Main PD and the join OpeNo can be edited.
		if (!reworkEditable)
			return false; // no editing
		switch (columnIndex) {
		case COL_IDX_OPENO:
			return false;
		case COL_IDX_PDID:
			return false;
		case COL_IDX_MAINPD:
			return true;
		case COL_IDX_JOIN_OPENO:
			return true;
		}
		return false;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (reworkList == null) // can't set anything
			return;

		if (rowIndex >= reworkList.size())
			return;

		ExportReworkProcess rp = reworkList.get(rowIndex);

		switch (columnIndex) {
		case COL_IDX_MAINPD:
			// The annotation is written before the change, so it holds the old rework next to the
			// new value.
			mainPD.addAnnotation(DocumentAnnotationKind.INFO,
					"User CHG Rework: " + rp.toStringSimple() + "\n" + "MainPDID-->" + aValue);
			// Casts to String, so only String values are accepted. Other types throw a
			// ClassCastException.
			rp.getMainPDID().setIdentifier((String) aValue);
			break;
		case COL_IDX_JOIN_OPENO:
			mainPD.addAnnotation(DocumentAnnotationKind.INFO,
					"User CHG Rework: " + rp.toStringSimple() + "\n" + "joinOpeno-->" + aValue);
			rp.setJoinOpeNo((String) aValue);
			break;
		default:
			LoggerFactory.getLogger(ReworkSetupModel.class)
					.warn("Edit for Column '" + colnames[columnIndex] + "' not supported!");
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

}
