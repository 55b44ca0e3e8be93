/*
 * Presents the main PD operations of one export branch as rows of a Swing table, where each row
 * pairs a MainPDOperation with the module PD operation at the same index and the source PD behind
 * it. getValueAt reads cells and prefers the main operation's lag time and scripts, falling back
 * to the module operation's values. setValueAt writes edits back into these shared objects and
 * records each change through the operation's annotate method. When a lag time or script that
 * lived on the module operation is edited, it is removed there, so the value then exists only on
 * the main operation. The row queries for errors, photo layer, carrier and lots at the branch let
 * TableRenderer color and decorate cells.
 */
package com.jalderia.erfsa.client.gui.autosetup.tables;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework.ReworkUtil;
import com.jalderia.erfsa.serializables.mds.LotAtPositionList;
import com.jalderia.erfsa.serializables.siview.setup.AbstractPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ModulePDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ProcessCount;
import com.jalderia.erfsa.serializables.siview.setup.ProcessLagTime;
import com.jalderia.erfsa.serializables.siview.setup.ReworkCount;
import com.jalderia.erfsa.serializables.support.DocumentAnnotationKind;
import com.jalderia.erfsa.util.Helper;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model class for table for listing the mainPDOperations of an exportBranch
 *
 */
public class MainPDTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	// column index constants
	public static final int COL_IDX_ERF_OPENO = 0;
	public static final int COL_IDX_ERF_PDID = 1;
	public static final int COL_IDX_ERF_MODPD4COPY = 2;
	public static final int COL_IDX_ORIG_PDID = 3;
	public static final int COL_IDX_ORIG_OPENO = 4;
	public static final int COL_IDX_CARRIER_CAT = 5;
	public static final int COL_IDX_PHOTO_LAYER = 6;
	public static final int COL_IDX_LAGTIME_DUR = 7;
	public static final int COL_IDX_PRE1_SCRIPT = 8;
	public static final int COL_IDX_POST_SCRIPT = 9;
	public static final int COL_IDX_RESPONSIBLE_OPER = 10;
	public static final int COL_IDX_PROCESS_COUNT = 11;
	public static final int COL_IDX_REWORK_COUNT = 12;
	public static final int COL_IDX_ERR = 13;
	/**
	 * COL_COUNT sizes colnames and colwidths. The indices 0 to 13 must stay dense and unique,
	 * because every switch in this class and in TableRenderer relies on them.
	 */
	public static final int COL_COUNT = 14;
	private final String[] colnames = new String[COL_COUNT];
	private final int[] colwidths = new int[COL_COUNT];
	/**
	 * getRowCount, getValueAt, setValueAt and getMainPDOperation accept a null branch. The other
	 * row queries expect it to be set.
	 */
	private ExportMainPD exportBranch = null;
	private ErfsaService service = null;
	private Logger logger = LoggerFactory.getLogger(MainPDTableModel.class);
	/**
	 * Read by isLotAtBranch, isLotAtBranchInvalid and the getters below without a null check, so
	 * it must be non-null before the renderer asks for it.
	 */
	private LotAtPositionList lotsAtThisBranch = null;
	/**
	 * Both flags start false and change only through their setters. isCellEditable reads them on
	 * every edit attempt, so a change applies to the next edit.
	 */
	private boolean carrierCategoryEditable = false;
	private boolean photoLayerEditable = false;

	/**
	 * Constructor
	 * 
	 * @param mainPD
	 * @param service
	 * @param lotsAtThisBranch
	 */
	public MainPDTableModel(ExportMainPD mainPD, ErfsaService service, LotAtPositionList lotsAtThisBranch) {
		// The references are stored as given, so setValueAt and the adjust methods change the
		// caller's ExportMainPD and its operations in place.
		this.exportBranch = mainPD;
		this.service = service;
		this.lotsAtThisBranch = lotsAtThisBranch;

		// Names are stored by index constant, so the order of these assignments does not matter,
		// only the constant each one uses.
		colnames[COL_IDX_ERF_OPENO] = "ErfOpeNo";
		colnames[COL_IDX_ERF_PDID] = "ErfPDID";
		colnames[COL_IDX_ERF_MODPD4COPY] = "MODPD4COPY";
		colnames[COL_IDX_ORIG_PDID] = "ORIG_PDID";
		colnames[COL_IDX_ORIG_OPENO] = "ORIG_OPENO";
		colnames[COL_IDX_PHOTO_LAYER] = "PhotoLayer";
		colnames[COL_IDX_CARRIER_CAT] = "Carrier";
		colnames[COL_IDX_LAGTIME_DUR] = "LagTime";
		colnames[COL_IDX_PRE1_SCRIPT] = "Pre1Script";
		colnames[COL_IDX_POST_SCRIPT] = "PostScript";
		colnames[COL_IDX_RESPONSIBLE_OPER] = "Resp. Oper";
		colnames[COL_IDX_PROCESS_COUNT] = "Prc. Cnt.";
		colnames[COL_IDX_REWORK_COUNT] = "Rwk. Cnt.";
		colnames[COL_IDX_ERR] = "Err";

		// Returned by getColumnWidth, indexed the same way as colnames.
		colwidths[COL_IDX_ERF_OPENO] = 80;
		colwidths[COL_IDX_ERF_PDID] = 170;
		colwidths[COL_IDX_ERF_MODPD4COPY] = 100;
		colwidths[COL_IDX_ORIG_PDID] = 120;
		colwidths[COL_IDX_ORIG_OPENO] = 75;
		colwidths[COL_IDX_CARRIER_CAT] = 25;
		colwidths[COL_IDX_PHOTO_LAYER] = 125;
		colwidths[COL_IDX_LAGTIME_DUR] = 30;
		colwidths[COL_IDX_PRE1_SCRIPT] = 65;
		colwidths[COL_IDX_POST_SCRIPT] = 65;
		colwidths[COL_IDX_RESPONSIBLE_OPER] = 80;
		colwidths[COL_IDX_PROCESS_COUNT] = 30;
		colwidths[COL_IDX_REWORK_COUNT] = 30;
		colwidths[COL_IDX_ERR] = 15;
	}

	/**
	 * There is no bounds check: a column outside 0 to 13 throws ArrayIndexOutOfBoundsException.
	 */
	public int getColumnWidth(int col) {
		return colwidths[col];
	}

	@Override
	public int getRowCount() {
		// A missing branch gives an empty table rather than an exception.
		if (exportBranch == null) {
			return 0;
		}
		return exportBranch.getMainPDOperations().size();
	}

	@Override
	public int getColumnCount() {
		return COL_COUNT;
	}

	/**
	 * @param rowIndex
	 * @return true if main pd is not the same as related to module pd
	 */
	public boolean isDifferentMainPD(int rowIndex) {

		// Compares the main PD name of the row's source PD with the branch parent's main PD. True
		// marks a row taken from another main PD, which TableRenderer shows as a warning in the
		// MODPD4COPY column. The source PD name must be non-null.
		MainPDOperation mainPDOpe = exportBranch.getMainPDOperations().get(rowIndex);
		PD sourcePD = mainPDOpe.getPd().getSourcePD();
		return !sourcePD.getNameMainPD().equals(exportBranch.getParent().getMainPD());
	}

	public boolean hasError(int rowIndex) {
		MainPDOperation mainPDOpe = exportBranch.getMainPDOperations().get(rowIndex);
		return mainPDOpe.hasError();
	}

	public int getErrCount(int rowIndex) {
		MainPDOperation mainPDOpe = exportBranch.getMainPDOperations().get(rowIndex);
		return mainPDOpe.getErrorCount();
	}

	/**
	 * @param rowIndex
	 * @param columnIndex
	 * @return true, if property exists on MainPDOpe level
	 * 
	 *         e.g. Lagtime, Pre1Script, PostScript
	 */
	public boolean isValAtMainPD(int rowIndex, int columnIndex) {

		// Lag time counts as present only when a "Default" entry exists with more than zero
		// minutes, so a stored 0 counts as absent. Columns other than the three listed return
		// true.
		MainPDOperation mainPDOpe = exportBranch.getMainPDOperations().get(rowIndex);
		switch (columnIndex) {
		case COL_IDX_LAGTIME_DUR:
			ProcessLagTime lagtime = mainPDOpe.getProcessLagTime("Default");
			return lagtime != null && lagtime.getDurationMinutes() > 0;
		case COL_IDX_PRE1_SCRIPT:
			String pre1Script = mainPDOpe.getPre1Script();
			return !Helper.isStrEmpty(pre1Script);
		case COL_IDX_POST_SCRIPT:
			String postScript = mainPDOpe.getPostScript();
			return !Helper.isStrEmpty(postScript);
		}
		return true;
	}

	/**
	 * @param rowIndex
	 * @param columnIndex
	 * @return true, if property exists on ModPDOpe level
	 * 
	 *         e.g. Lagtime, Pre1Script, PostScript
	 */
	public boolean isValAtModPD(int rowIndex, int columnIndex) {

		// Mirrors isValAtMainPD on the module operation at the same row. setValueAt uses it to
		// decide whether an edited value is being moved off the module operation.
		ModulePDOperation modPDOpe = exportBranch.getModPDOperation(rowIndex);
		switch (columnIndex) {
		case COL_IDX_LAGTIME_DUR:
			ProcessLagTime lagtime = modPDOpe.getProcessLagTime("Default");
			return lagtime != null && lagtime.getDurationMinutes() > 0;
		case COL_IDX_PRE1_SCRIPT:
			String pre1Script = modPDOpe.getPre1Script();
			return !Helper.isStrEmpty(pre1Script);
		case COL_IDX_POST_SCRIPT:
			String postScript = modPDOpe.getPostScript();
			return !Helper.isStrEmpty(postScript);
		}
		return true;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		if (exportBranch == null) {
			return "";
		}
		// Rows past the end yield an empty cell. Negative indices are not caught here.
		if (rowIndex >= exportBranch.getMainPDOperations().size()) {
			return "";
		}

		MainPDOperation mainPDOpe = exportBranch.getMainPDOperations().get(rowIndex);
		// Every main row is expected to have a module operation at the same index, because the
		// fallbacks below call into it unconditionally.
		ModulePDOperation modPDOpe = exportBranch.getModPDOperation(rowIndex);
		PD sourcePD = mainPDOpe.getPd().getSourcePD();

		ProcessLagTime lagtime = mainPDOpe.getProcessLagTime("Default");
		String pre1Script = mainPDOpe.getPre1Script();
		String postScript = mainPDOpe.getPostScript();
		String responsibleOper = mainPDOpe.getResponsibleOperationNumber();
		// Process and rework counts come only from the main operation and have no module fallback.
		ProcessCount processCount = mainPDOpe.getProcessCount("Default");
		ReworkCount reworkCount = mainPDOpe.getReworkCount("Default");
		// fallback to modPDOpe values:
		if (lagtime == null) {
			// Lag time falls back only when the main entry is missing, not when it is zero.
			// Scripts fall back when null or empty. For example, with no main lag time and a
			// module lag time of 30, the column shows 30.
			lagtime = modPDOpe.getProcessLagTime("Default");
		}
		if (Helper.isStrEmpty(pre1Script)) {
			pre1Script = modPDOpe.getPre1Script();
		}
		if (Helper.isStrEmpty(postScript)) {
			postScript = modPDOpe.getPostScript();
		}

		switch (columnIndex) {
		case COL_IDX_ERF_OPENO:
			return sourcePD.getOperId_SV();
		case COL_IDX_ERF_PDID:
			return sourcePD.getNamePD_SV();
		case COL_IDX_ERF_MODPD4COPY:
			String res = sourcePD.getModulePDid();
			return res;
		case COL_IDX_ORIG_PDID:
			return sourcePD.getNamePD();
		case COL_IDX_ORIG_OPENO:
			return sourcePD.getOperId();
		case COL_IDX_CARRIER_CAT:
			return mainPDOpe.getCarrierCategory();
		case COL_IDX_PHOTO_LAYER:
			return mainPDOpe.getPhotoLayer();
		case COL_IDX_LAGTIME_DUR:
			// Missing values become an empty string so the cell renders blank.
			return lagtime == null ? "" : lagtime.getDurationMinutes();
		case COL_IDX_PRE1_SCRIPT:
			return pre1Script == null ? "" : pre1Script;
		case COL_IDX_POST_SCRIPT:
			return postScript == null ? "" : postScript;
		case COL_IDX_RESPONSIBLE_OPER:
			return responsibleOper == null ? "" : responsibleOper;
		case COL_IDX_PROCESS_COUNT:
			return processCount == null ? "" : processCount.getLimit();
		case COL_IDX_REWORK_COUNT:
			return reworkCount == null ? "" : reworkCount.getLimit();
		case COL_IDX_ERR:
			// The error column returns the operation itself. TableRenderer replaces this with an
			// icon and the count from getErrCount.
			return mainPDOpe;
		}

		// Reached only for a column outside 0 to 13, since every valid index has a case.
		return "column not defined";
	}

	public String getColumnName(int column) {
		return colnames[column];
	}

	/**
	 * ErfOpeNo edits reach setValueAt only through direct calls, because its column falls into the
	 * default case here and is not editable in the table.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case COL_IDX_ERF_PDID:
			return false;
		case COL_IDX_CARRIER_CAT:
			return carrierCategoryEditable;
		case COL_IDX_PHOTO_LAYER:
			return photoLayerEditable;
		case COL_IDX_LAGTIME_DUR:
			return true;
		case COL_IDX_PRE1_SCRIPT:
			return true;
		case COL_IDX_POST_SCRIPT:
			return true;
		default:
			return false;
		}
	}

	/**
	 * @param aValue
	 * @param rowIndex
	 * @param columnIndex
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (exportBranch == null) {
			return;
		}
		if (rowIndex >= exportBranch.getMainPDOperations().size()) {
			return;
		}
		MainPDOperation mainPDOpe = exportBranch.getMainPDOperations().get(rowIndex);
		ModulePDOperation modPDOpe = exportBranch.getModPDOperation(rowIndex);
		PD sourcePD = mainPDOpe.getPd().getSourcePD();

		String oldVal = null;
		String val;
		switch (columnIndex) {
		case COL_IDX_ERF_OPENO:
			// The old number must be read before the setter overwrites it, because both the join
			// update and the annotation need it.
			oldVal = sourcePD.getOperId_SV();
			val = (String) aValue;
			sourcePD.setOperId_SV(val);

			// ReworkUtil.updateJoinOpeNo receives the old and new numbers for the whole branch.
			// The value is assumed to be a String; any other type fails the cast.
			ReworkUtil.updateJoinOpeNo(exportBranch, oldVal, (String) aValue);
			annotate(aValue, mainPDOpe, oldVal, "ErfOpeNo");
			break;
		case COL_IDX_CARRIER_CAT:
			oldVal = mainPDOpe.getCarrierCategory();
			mainPDOpe.setCarrierCategory((String) aValue);
			annotate(aValue, mainPDOpe, oldVal, "Carrier");
			break;
		case COL_IDX_PHOTO_LAYER:
			oldVal = mainPDOpe.getPhotoLayer();
			val = (String) aValue;
			// Annotated only when handleEditPhotoLayer accepted the value. A rejected value leaves
			// the old layer in place.
			if (handleEditPhotoLayer(mainPDOpe, val)) {
				annotate(aValue, mainPDOpe, oldVal, "PhotoLayer");
			}
			break;
		case COL_IDX_LAGTIME_DUR:
			// oldVal is taken from getValueAt, so it is the displayed value, including a module
			// fallback, and it must be read before any change.
			oldVal = String.valueOf(getValueAt(rowIndex, columnIndex));
			// atModPD is true only when the module operation holds a Default lag time above zero.
			boolean atModPD = isValAtModPD(rowIndex, columnIndex);
			if (handleEditLagtime(aValue, mainPDOpe)) {
				if (atModPD) {
					// After the main operation takes the new value, the module's Default entry is
					// removed so the value exists once. For example, with module 30, main unset
					// and 45 entered, main becomes 45, the module entry goes, and the annotation
					// reads "45 (MOVED from ModPD to MainPD)" with old value "30".
					modPDOpe.removeProcessLagTime(modPDOpe.getProcessLagTime("Default"));
					annotate(aValue + " (MOVED from ModPD to MainPD)", mainPDOpe, oldVal, "LagTime");
				} else
					annotate(aValue, mainPDOpe, oldVal, "LagTime");
			}
			break;
		case COL_IDX_PRE1_SCRIPT:
			// The cast holds because the script columns always return a String from getValueAt.
			oldVal = (String) getValueAt(rowIndex, columnIndex);
			// A non-empty module script is cleared to "" before the main script is set. The
			// annotation records the incoming value and the previously displayed one.
			if (isValAtModPD(rowIndex, columnIndex)) {
				modPDOpe.setPre1Script("");
				annotate(aValue + " (MOVED from ModPD to MainPD)", mainPDOpe, oldVal, "Pre1Script");
			} else {
				annotate(aValue, mainPDOpe, oldVal, "Pre1Script");
			}
			// The main script is set even to an empty value. In that case getValueAt falls back to
			// the module script, which is already empty if it was moved here.
			mainPDOpe.setPre1Script((String) aValue);
			break;
		case COL_IDX_POST_SCRIPT:
			oldVal = (String) getValueAt(rowIndex, columnIndex);
			if (isValAtModPD(rowIndex, columnIndex)) {
				modPDOpe.setPostScript("");
				annotate(aValue + " (MOVED from ModPD to MainPD)", mainPDOpe, oldVal, "PostScript");
			} else {
				annotate(aValue, mainPDOpe, oldVal, "PostScript");
			}
			mainPDOpe.setPostScript((String) aValue);
			break;
		default:
			// Unsupported columns are only logged. colnames[columnIndex] throws for an index
			// outside 0 to 13.
			LoggerFactory.getLogger(MainPDTableModel.class)
					.warn("Edit for Column '" + colnames[columnIndex] + "' not supported!");
			break;
		}
	}

	/**
	 * @param aValue
	 * @param mainPDOpe
	 * @param oldVal
	 * @param what
	 */
	private void annotate(Object aValue, MainPDOperation mainPDOpe, String oldVal, String what) {
		// A null operation is logged and skipped instead of failing.
		if (mainPDOpe == null) {
			logger.warn("annotate: mainPDOpe is null");
			return;
		}
		mainPDOpe.annotate(aValue, oldVal, what);
	}

	/**
	 * set lag time on pd
	 * 
	 * @param aValue
	 * @param pdOpe
	 * @return true if edit value was correct and could be set
	 */
	private boolean handleEditLagtime(Object aValue, AbstractPDOperation pdOpe) {
		// A null value from the editor rejects the edit, and the caller then skips the annotation
		// and the move.
		if (aValue == null)
			return false;

		// The cast matches getColumnClass, which reports Integer for this column, so the table
		// editor supplies an Integer.
		Integer myVal = (Integer) aValue;
		boolean valid = true;
		// Only negative values are rejected. Zero is stored, and isValAtMainPD then treats it as
		// absent.
		if (myVal < 0) {
			valid = false;
		}

		if (valid) {
			pdOpe.setLagtimeMinutes("Default", myVal);
		}
		return valid;
	}

	/**
	 * set photo layer in operation (only if exists in SiView)
	 * 
	 * @param mainPDOpe
	 * @param val
	 * @return true if the photo layer could be set
	 */
	private boolean handleEditPhotoLayer(MainPDOperation mainPDOpe, String val) {
		boolean succ = true;
		// check existence in SiView
		try {
			// An empty value skips the server check and clears the layer. A non-empty value is
			// stored only if the server interface confirms the layer exists.
			if (!Helper.isStrEmpty(val) && (!service.getServerInterface().existPhotoLayer(val))) {
				logger.warn("Edited Photolayer=" + val + " does not exist.");
				succ = false;
			} // set
			else {
				mainPDOpe.setPhotoLayer(val);
			}
		} catch (RemoteException e1) {
			// A RemoteException counts as failure, so the layer stays unchanged and the edit is
			// not annotated.
			LoggerFactory.getLogger(MainPDTableModel.class).error("Can not check edited Photolayer=" + val + ".", e1);
			succ = false;
		}
		return succ;
	}

	/**
	 * Unlike the other row queries, this returns null for a missing branch or a row past the end.
	 */
	public MainPDOperation getMainPDOperation(int rowIndex) {

		if (exportBranch == null) {
			return null;
		}
		if (rowIndex >= exportBranch.getMainPDOperations().size()) {
			return null;
		}

		MainPDOperation mainPDOpe = exportBranch.getMainPDOperations().get(rowIndex);

		return mainPDOpe;
	}

	public Class<?> getColumnClass(int columnIndex) {
		// Reporting Integer for the three numeric columns lets JTable choose numeric editing for
		// lag time, which handleEditLagtime's cast relies on.
		if (columnIndex == COL_IDX_LAGTIME_DUR || columnIndex == COL_IDX_PROCESS_COUNT
				|| columnIndex == COL_IDX_REWORK_COUNT) {
			return Integer.class;
		} else {
			return String.class;
		}
	}

	public boolean isOptionalPhotoLayer(int rowIndex) {
		MainPDOperation mainPDOpe = exportBranch.getMainPDOperations().get(rowIndex);
		return mainPDOpe.isOptionalPhotoLayer();
	}

	public boolean isMissingPhotoLayer(int rowIndex) {
		MainPDOperation mainPDOpe = exportBranch.getMainPDOperations().get(rowIndex);
		return mainPDOpe.isMissingPhotoLayer();
	}

	public boolean isMissingCarrierCategrory(int rowIndex) {
		MainPDOperation mainPDOpe = exportBranch.getMainPDOperations().get(rowIndex);
		return mainPDOpe.isMissingCarrierCategory();
	}

	/**
	 * These lot queries delegate to lotsAtThisBranch. TableRenderer combines them to highlight the
	 * ErfOpeNo column.
	 */
	public boolean isLotAtBranch() {
		return !lotsAtThisBranch.isEmpty();
	}

	public boolean isLotAtBranchInvalid() {
		return !lotsAtThisBranch.isValid();
	}

	public Collection<String> getLotsAtThisBranchErOpeNos() {
		return lotsAtThisBranch.getErOpeNos();
	}

	public String getLotsAtThisBranchPDId(String opeNo) {
		return lotsAtThisBranch.getPDId(opeNo);
	}

	public LotAtPositionList getLotsAtThisBranch() {
		return lotsAtThisBranch;
	}

	public boolean isMainPDOpeChangeCandidate(int rowIndex) {
		MainPDOperation mainPDOpe = exportBranch.getMainPDOperations().get(rowIndex);
		String origNamePD = mainPDOpe.getPd().getSourcePD().getNamePD();
		// Takes the second-to-last dot-separated part of the original PD name, or the whole name
		// if it has no dot. For example, "A.B.C" gives "B". For "A.", split drops the trailing
		// empty part, which leaves ["A"] and gives "A".
		String[] splitted = origNamePD.split("\\.");
		String para = null;
		if (splitted.length > 1) {
			para = splitted[splitted.length - 2];
		} else {
			para = origNamePD;
		}
		// The row is a candidate when that name part is found in the lots-at-branch list.
		return lotsAtThisBranch.containsPDNamePart(para);
	}

	public String getModulePDId(int rowIndex) {
		ModulePDOperation modPDOpe = exportBranch.getModPDOperation(rowIndex);
		// Returns the id of the module PD that owns the row's module operation.
		return modPDOpe.getParent().getId().toString();
	}

	/**
	 * adjust modOpeNos in module pd and annotate the change
	 * 
	 * @param oldVal
	 * @param adjustedModOpeNo
	 * @param rowIndex
	 */
	public void adjustModOpeNo(String oldVal, String adjustedModOpeNo, int rowIndex) {
		ModulePDOperation modPDOpe = exportBranch.getModPDOperation(rowIndex);
		// The adjustment applies to the whole parent module PD, not only to this row's operation.
		// An INFO annotation naming old, new and module id follows.
		modPDOpe.getParent().adjustModOpeNos(adjustedModOpeNo);
		modPDOpe.getParent().addAnnotation(DocumentAnnotationKind.INFO, "Lot@Branch: User CHG 'Adjust ModOpe' "
				+ oldVal + "--> " + adjustedModOpeNo + " at ModOpe=" + modPDOpe.getParent().getId());
	}

	public void adjustErfOpeNo(int rowIndex, String adjustedErfOpeNo, String oldVal) {
		MainPDOperation mainPDOpe = exportBranch.getMainPDOperations().get(rowIndex);
		// Unlike the ErfOpeNo branch of setValueAt, the annotation here comes before the change.
		// The caller must supply oldVal, because it is no longer readable afterwards.
		mainPDOpe.annotate(adjustedErfOpeNo, oldVal, "LotAtBranch: User CHG ErfOpeNo");
		/*
		 * The following line adjusts the main pd ope no of the source pd.
		 */
		mainPDOpe.getPd().getSourcePD().setOperId_SV(adjustedErfOpeNo);
		ReworkUtil.updateJoinOpeNo(exportBranch, oldVal, adjustedErfOpeNo);
	}

	public boolean isCarrierCategoryEditable() {
		return carrierCategoryEditable;
	}

	/**
	 * Because isCellEditable reads this flag, toggling it changes only whether later edits of the
	 * carrier column are allowed.
	 */
	public void setCarrierCategoryEditable(boolean carrierCategoryEditable) {
		this.carrierCategoryEditable = carrierCategoryEditable;
	}

	public boolean isPhotoLayerEditable() {
		return photoLayerEditable;
	}

	/**
	 * Same as the carrier flag, for the photo layer column, whose edits are also checked against
	 * the server.
	 */
	public void setPhotoLayerEditable(boolean photoLayerEditable) {
		this.photoLayerEditable = photoLayerEditable;
	}
}
