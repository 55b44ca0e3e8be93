/*
 * Wraps a PanelSVSetupGraph inside the subspec frame, fills it with the ERF_SV subspec of the
 * current spec and compares that data with MM setup data for each split lot. setErfSpec stores the
 * spec, and loadSubSpec then builds the PD lists, generates logical recipe names on the server,
 * applies the stored subspec through specmgr and pushes the result to the panel on the Swing event
 * thread. The two button actions start an MM compare or an update from MM data. A task listener
 * hooks into workflow actions: it installs an MM validator, submits the subspec and saves or
 * deletes branches. The erfSpec field, the bLoaded flag and specmgr are shared by all of these
 * paths, and specmgr must be set before the first load runs.
 */
package com.jalderia.erfsa.client.gui.panelsetupprep;

import com.jalderia.erfsa.bl.splitting.MissingLocicalRecipeException;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.PDListSVMM;
import com.jalderia.erfsa.bl.splitting.PDListSVMM_Splits;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.validation.ValidationSeverity;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.svsetup.SVSetupMgr;
import com.jalderia.erfsa.client.bl.tasks.ErfTaskExecutionListener;
import com.jalderia.erfsa.client.bl.tasks.TaskUtils;
import com.jalderia.erfsa.client.gui.IMasterDataService;
import com.jalderia.erfsa.client.gui.buttons.AbstractButtonPanel;
import com.jalderia.erfsa.client.gui.buttons.ErfActionEvent;
import com.jalderia.erfsa.client.gui.buttons.PanelSVSetupButtons;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelQTService;
import com.jalderia.erfsa.client.gui.tasks.ConfirmationResult;
import com.jalderia.erfsa.client.gui.tasks.DialogSetupErrorConfirmation;
import com.jalderia.erfsa.client.gui.tasks.ErfTaskModuleMatcher;
import com.jalderia.erfsa.client.gui.tasks.ITaskValidator;
import com.jalderia.erfsa.client.gui.util.PanelProgressUtil;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.ValidationResultUtils;
import com.jalderia.erfsa.util.matcher.NullTreatment;
import com.jalderia.fabgui.webgui.gui.dialog.OptionPane;
import com.jalderia.fabgui.webgui.plugin.UIAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelSpecSVSetupGraph extends PanelSubspec implements IMasterDataService {

	private Logger logger = LoggerFactory.getLogger(PanelSpecSVSetupGraph.class);

	private IPanelSpecSysMgr specmgr;
	private PanelSVSetupGraph panel;
	/**
	 * Null until setErfSpec runs; loadSubSpec then replaces it with the spec returned by
	 * SVSetupMgr.generateFromErfPDList.
	 */
	private SerializableErfSpec erfSpec = null;
	/**
	 * Set to true at the end of loadSubSpec and never reset in this class, so every later load
	 * request returns at once.
	 */
	private boolean bLoaded = false;
	/**
	 * Stored as the comment of the otherwise empty SV setup that is submitted when the task
	 * reaches the cleanup-done state.
	 */
	private static String TERMINATECOMMENT = "SVSetup was cleaned due to TERMINATION."; //$NON-NLS-1$

	/**
	 * This name must appear in the task group names of an action before the MM check validator is
	 * attached to it.
	 */
	private static final String SVSETUP_TASK_GROUP_NAME = "SVSETUP";

	private static final String LOAD_SI_VIEW_MM_DATA = "Load SiView MM Data";
	private static final String ERROR_DETERMINING_STANDARD_DEFAULT_LOGICAL_RECIPES = "Error while determining standard default logical recipes.";
	private static final String ERROR_DURING_COMPLETE_TOOL_IDS = "Error during 'Complete Tool Ids':\n ";
	private static final String GOT_NO_DATA_FROM_MM = "Got No Data from MM ";
	private static final String SPLITLOTLIST_EMPTY = "Splitlot list is not set.";

	private static final String PDS_WITHOUT_DEFAULT_LOGICAL_RECIPE = "The following PDs don't contain a Default Logical Recipe in SiView: \n\n";

	private static final String COMPLETENEVERTHELESS = "but user wants COMPLETE nevertheless\nOverride reason user comment:\n";
	private static final String REALLY_COMPLETE_WITH_ERRORS = "Do you really want to COMPLETE with ERRORS?\nPlease deliver the Reason!";
	private static final String SET_DATA_IN_GUI = "Set Data in GUI";
	private static final String LOAD_SM_SETUP_ALL_SPLITS = "loadSMSetup: sml=null. Assume all splits should be reloaded!";
	private static final String LOAD_DATA_FROM_MM = "Load Data from MM";
	private static final String LOAD_SM_SETUP_CALLED = "loadSMSetup called.";

	private static final long serialVersionUID = 1L;
	private static final String TITLE_REMOVE_BRANCHES = "Remove SVSetup-Branches";
	private static final String STRGET = "get "; //$NON-NLS-1$
	private static final String LOAD_SUB_SPEC = "loadSubSpec "; //$NON-NLS-1$
	private static final String ALREADY_LOADED_DO_NOTHING = "loadSubSpec already loaded, do nothing"; //$NON-NLS-1$
	/**
	 * Every validation item built here uses this code, except the carrier category warning, which
	 * uses EMS10106.
	 */
	private static final String VALIDATION_ERROR_CODE = "EMS10105";
	private static final String VALIDATION_CATEGORY = "SV Setup";

	public PanelSpecSVSetupGraph(ErfsaService service) {
		super(service, new PanelSVSetupButtons(service));

		// The name criterion is left null with DO_NOT_COMPARE and the module criterion is left
		// null with NULL_MATCHES_BLANK; the matcher is registered together with the listener
		// below.
		ErfTaskModuleMatcher matcher = new ErfTaskModuleMatcher();
		matcher.setName(null, NullTreatment.DO_NOT_COMPARE, null);
		matcher.setModule(null, NullTreatment.NULL_MATCHES_BLANK, null);

		// This panel is passed twice; it also serves as the IMasterDataService for product
		// details, queue times and the main PD.
		panel = new PanelSVSetupGraph(service, this, this);
		panel.addErfTaskExecutionListener(matcher, new ErfTaskExecutionListener() {

			@Override
			public Map<String, Object> beforeExecution(Map<String, Object> parameter) {
				return doBeforeExecution(parameter);
			}

			@Override
			public Map<String, Object> afterExecution(Map<String, Object> parameter) {
				return doAfterExecution(parameter);
			}
		});

		this.add(panel, BorderLayout.CENTER);
		// Each time the panel is added to a displayed hierarchy, MyAncestorListener calls
		// loadSubSpec; only the first call that finishes does any work.
		this.addAncestorListener(new MyAncestorListener());
	}

	/**
	 * Events that are already handled are ignored. LOAD_MMSETUP and UPDATE_WITH_MMSETUP are marked
	 * handled after they run, and all other values are left unhandled.
	 */
	@Override
	protected void onButtonPanelAction(ErfActionEvent event) {

		if (event.isHandled()) {
			return;
		}

		switch (event.getValue()) {
		case LOAD_MMSETUP:
			this.loadMMSetup();
			event.setHandled();
			break;
		case UPDATE_WITH_MMSETUP:
			this.updateEMSSetup();
			event.setHandled();
			break;
		default:
			break;
		}
	}

	private void loadSubSpec() {
		logger.info(LOAD_SUB_SPEC);

		if (bLoaded) {
			logger.info(ALREADY_LOADED_DO_NOTHING);
			return;
		}

		// The progress messages shown here stay up through the load; MyAncestorListener hides them
		// after loadSubSpec returns.
		displayProgress("Load SV Setup Data");

		// Without a spec, the panel's single-split MM data is reset to null, and a missing default
		// logical recipe is shown as an info dialog instead of stopping the load.
		if (erfSpec == null) {
			try {
				panel.setSVMMData_1Split(null);
			} catch (MissingLocicalRecipeException ex) {
				OptionPane.showMessageDialog(this.getLayeredPane(), "Load SiView MM Data", "Info", PDS_WITHOUT_DEFAULT_LOGICAL_RECIPE + ex.toString(),
						javax.swing.JOptionPane.INFORMATION_MESSAGE);
			}
		} else {
			// Errors from an earlier load are cleared because addErfError appends to the existing
			// error text.
			erfSpec.clearErfError();
		}

		displayProgress("Generate Data from PDList");
		// Each new PDListMgr needs the service attached again, which is why setErfsaService
		// follows every replacement here and below.
		erfSpec = SVSetupMgr.generateFromErfPDList(erfSpec);
		erfSpec.getPDListMgr().setErfsaService(m_service);

		displayProgress("Generate logical Recipenames");
		SerializableSiViewSetup svsetup = new SerializableSiViewSetup();
		PDListMgr pdListMgr = erfSpec.getPDListMgr();
		String erfSpecId = erfSpec.getSpecSystem().getSPECID();
		try {
			// If the server call throws, pdListMgr stays the generated manager, and svsetup below
			// still receives it along with the recorded error.
			pdListMgr = pdListMgr.clientGenerateLogicalRecipes(erfSpecId);
			pdListMgr.setErfsaService(m_service);

			addErfError(pdListMgr.getErrString());
		} catch (RemoteException e) {
			String errorMsg = "Error during generate logical recipe names on Server.";
			addErfError(errorMsg); 
			logger.error(errorMsg, e); 
		}
		svsetup.setPDListMgr(pdListMgr);

		displayProgress("Load SV SubSpec");
		// The stored ERF_SV subspec is applied to svsetup. Only a SerializableSiViewSetup result
		// replaces the spec's list manager; any other result leaves the one from
		// generateFromErfPDList in place.
		Serializable s = specmgr.loadApplySpec("ERF_SV", svsetup);
		if (s instanceof SerializableSiViewSetup) {

			erfSpec.setPDList(((SerializableSiViewSetup) s).getPDListMgr());
			erfSpec.getPDListMgr().setErfsaService(m_service);
		}

		// This call may hide the progress display, so the next step shows it again.
		getStandardLogicalRecipes();

		displayProgress(SET_DATA_IN_GUI);
		setDataPanel();

		// The flag is set while setDataPanel's runnable may still be waiting on the event thread.
		bLoaded = true;

		// All errors gathered during this load, such as recipe generation or default recipe lookup
		// failures, appear together in one dialog.
		if (!Helper.isStrEmpty(erfSpec.getErrStr())) {
			JOptionPane.showMessageDialog(this, erfSpec.getErrStr(), "Problem during generate/load SVSpec",
					javax.swing.JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * The runnable reads erfSpec when it runs on the event thread, not when it is queued, so a
	 * spec replaced in between is the one shown.
	 */
	public void setDataPanel() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				panel.setData(erfSpec.getPDListMgr());
			}
		});
	}

	public void refreshTaskTableAsync(boolean forceUpdate) {
		panel.refreshTaskTableAsync(forceUpdate);
	}

	/**
	 * Add Error String To SpecInfo
	 */
	private void addErfError(String errorMessage) {
		// if Errorstring is empty there was no error
		if (Helper.isStrEmpty(errorMessage))
			return;

		// Messages are joined with line breaks: an existing "A" plus "B" becomes "A\nB", and a
		// null error string plus "B" becomes "B".
		String err = erfSpec.getErrStr();

		if (!Helper.isStrEmpty(err))
			err += "\n";
		else if (err == null)
			err = "";

		/* add the new Errorstrings to the old and set it to specinfo */
		erfSpec.setErrStr(err + errorMessage);
	}

	/**
	 * With no active split lot, the EMS data of all splits is updated; otherwise only the active
	 * lot's split is updated and repainted.
	 */
	public void updateEMSSetup() {
		SplitMergeLot sml = getActSplitmergeLot();

		if (sml == null) {
			panel.updateEMSDataAll();
		} else {
			String lotname = sml.getLotname();
			panel.updateEMSData1Split(lotname);
			repaint();
		}
	}

	/**
	 * With no active split lot, every used split lot except the default parent is compared;
	 * otherwise only the active lot is. An empty result shows a "no differences" dialog.
	 */
	public void loadMMSetup() {
		SplitMergeLot sml = getActSplitmergeLot();

		List<String> usedLots;
		if (sml == null) {
			usedLots = getAllSplitLotnamesOfSpec();
		} else {
			usedLots = new ArrayList<>();
			usedLots.add(sml.getLotname());
		}

		List<ValidationResultItem> validationResult = loadMMSetup(usedLots);

		showLoadMMErr(validationResult);
	}

	private List<ValidationResultItem> loadMMSetup(List<String> lotnameList) {

		// A null lot list yields a single Fatal item. An empty list yields no items, which callers
		// treat as "no differences" or as a passed check.
		List<ValidationResultItem> validationResult = new ArrayList<>();

		if (lotnameList == null) {
			validationResult.add(new ValidationResultItem.Builder()
					.message(SPLITLOTLIST_EMPTY)
					.severity(ValidationSeverity.Fatal)
					.category(VALIDATION_CATEGORY)
					.errorCode(VALIDATION_ERROR_CODE)
					.build());
			return validationResult;
		}

		if (lotnameList.isEmpty())
			return validationResult;

		// Only one of these is assigned, depending on the lot count, and either may stay null if
		// an exception occurs; evalMMData accepts both being null.
		Vector<String> diffs = null;
		PDListSVMM_Splits myPDListSV_Splits = null;
		PDListSVMM myPDListSV = null;
		logger.info(LOAD_SM_SETUP_CALLED);

		String erfid = erfSpec.getSpecSystem().getSPECID();

		// Default logical recipes are precached before MM data is set into the panel, because
		// setting that data can fail with MissingLocicalRecipeException.
		getStandardLogicalRecipes();

		displayProgress(LOAD_DATA_FROM_MM);

		try {
			// Dynamic branch findings are added first and are kept even if a later step fails.
			validationResult.addAll(checkDynamicBranch());

			// Several lots are fetched in one call, sorted and set into the panel, which returns
			// the branches with differences. A single lot is fetched on its own with
			// getMMSetup4Lot.
			if (lotnameList.size() > 1) {
				logger.info(LOAD_SM_SETUP_ALL_SPLITS);
				logger.info("lotnameList.size() > 1");
				myPDListSV_Splits = m_service.getMainDataMgr().getMMSetup(erfid, lotnameList);
				displayProgress(SET_DATA_IN_GUI);
				Collections.sort(myPDListSV_Splits.getAll());
				diffs = panel.setSVMMData_AllSplits(myPDListSV_Splits);
			} else {
				logger.info("lotnameList.size() <= 1");
				String lotname = lotnameList.get(0);
				logger.info("loadSMSetup for erfid=" + erfid + " lotname=" + lotname); 
				myPDListSV = m_service.getMainDataMgr().getMMSetup4Lot(erfid, lotname);
				logger.info("loadSMSetup: myPDListSV=" + myPDListSV); 

				// An empty single-lot result returns at once with a Fatal item, which skips server
				// validation, evalMMData, the carrier category check and the branch warnings.
				if (myPDListSV == null || myPDListSV.isEmpty()) {
					if (!PanelProgressUtil.getInstance().isInitializing())
						hideProgress();

					validationResult.add(new ValidationResultItem.Builder()
							.message(GOT_NO_DATA_FROM_MM)
							.severity(ValidationSeverity.Fatal)
							.category(VALIDATION_CATEGORY)
							.errorCode(VALIDATION_ERROR_CODE)
							.build());

					return validationResult;
				}

				displayProgress(SET_DATA_IN_GUI);
				panel.setSVMMData_1Split(myPDListSV);
			}

			// now validate the SV setup on the server
			validationResult.addAll(m_service.getServerInterface().validateSVSetup(erfSpec, lotnameList));

			// Progress is hidden only when PanelProgressUtil is not initializing; the same test
			// guards every hideProgress call in this class.
			if (!PanelProgressUtil.getInstance().isInitializing())
				hideProgress();
		} catch (MissingLocicalRecipeException ex) {
			if (!PanelProgressUtil.getInstance().isInitializing())
				hideProgress();
			validationResult.add(new ValidationResultItem.Builder()
					.message(PDS_WITHOUT_DEFAULT_LOGICAL_RECIPE + ex.toString())
					.severity(ValidationSeverity.Warning)
					.category(VALIDATION_CATEGORY)
					.errorCode(VALIDATION_ERROR_CODE)
					.build());
		} catch (RemoteException e) {
			// Server failures become a Fatal item, and the panel checks below still run.
			logger.error("Error while loading or validating MM setup on server.", e);
			if (!PanelProgressUtil.getInstance().isInitializing())
				hideProgress();
			validationResult.add(new ValidationResultItem.Builder()
					.message("Error while loading or validating MM setup on server: " + e.getMessage())
					.severity(ValidationSeverity.Fatal)
					.category(VALIDATION_CATEGORY)
					.errorCode(VALIDATION_ERROR_CODE)
					.build());

		}

		// evalMMData runs only when the panel has MM data. It is the only place that marks the MM
		// setup as loaded on the button panel.
		if (panel.isSVMMDataSet()) {
			validationResult.addAll(evalMMData(myPDListSV_Splits, myPDListSV));
		}

		// check carrier category
		if (!m_service.getConfigManager().isCarrierCategoryEditable()) {
			// Carrier categories are compared with MM only when the configuration does not allow
			// editing them.
			validationResult.addAll(evalMMDataCarrierCategory(erfid));
		}

		// Branch warnings apply only to multi-lot loads; diffs is null if the batch fetch threw,
		// and evalMMLoadAllBranches accepts that.
		if (lotnameList.size() > 1) {
		
			Vector<String> vecNoMMData = panel.getNoMMDataSplits();
	
			validationResult.addAll(evalMMLoadAllBranches(diffs, vecNoMMData));
		}
		return validationResult;
	}

	private List<ValidationResultItem> checkDynamicBranch() {
		// When dynamic branches are disabled, an immutable empty list is returned, which callers
		// only read or pass to addAll.
		if (m_service.getConfigManager().enableErfDynamicBranch()) {
			return m_service.getMainDataMgr().checkMM4DynamicBranch(erfSpec.getSpecSystem().getSPECID(),
					erfSpec.getGeneral().isBranchTypeDynamic());
		}
		return Collections.emptyList();
	}

	private List<ValidationResultItem> evalMMDataCarrierCategory(String erfid) {

		// Returns at most one Warning, listing all mismatching PDs that checkMMDataCarrierCategory
		// collected, one line per branch.
		StringBuffer mmLoadCCBuff = new StringBuffer(""); 
		String msgMMCC = "The following PD(s) carrier catetgory doesn't not match with MM. "; 

		boolean loadMMDataCCDiff = checkMMDataCarrierCategory(erfid, mmLoadCCBuff);
		if (loadMMDataCCDiff) {
			
			if (!PanelProgressUtil.getInstance().isInitializing())
				hideProgress();

			if (mmLoadCCBuff.length() > 0)

				return Collections.singletonList(new ValidationResultItem.Builder()
						.message(msgMMCC + mmLoadCCBuff)
						.severity(ValidationSeverity.Warning)
						.category(VALIDATION_CATEGORY)
						.errorCode("EMS10106") 
						.build());
		}
		return Collections.emptyList();
	}

	
	private boolean checkMMDataCarrierCategory(String specid, StringBuffer mmErrBuf) {

		// Reads the panel's current data, not erfSpec's, so unsaved edits in the panel are what
		// get compared.
		boolean loadMMDiffCC = false;

		Map<String, String> mmDataCarrierCat = m_service.getMainDataMgr().getMMDataCarrierCategory(specid);
		logger.debug("mmDataCarrierCat" + mmDataCarrierCat); 
		String emsPDCC;
		String mmPDCC;

		PDListMgr pdlistMgr = panel.getData();

		String branchPDs = ""; 
		// Lots without a PD list and the lot named "00" are skipped.
		for (String lotName : pdlistMgr.getUsedSplitLotnames()) {
			PDList pdlist = pdlistMgr.getSplitPDList(lotName);
			if (pdlist == null)
				continue;
			if (lotName.equalsIgnoreCase("00")) 
				continue;

			Vector<PD> pdsForBranch = pdlist.getAllPDsWithoutRecursion();
			for (PD pd : pdsForBranch) {
				emsPDCC = pd.getCarrierCategory();
				String mainPDSVName = pdlist.getNameMainPD_SV();

				if (mainPDSVName.contains("...")) {
					mainPDSVName = mainPDSVName.replaceFirst("\\...", "BRANCH"); 
				}

				// MM categories are keyed by "<PD SV name>:<main PD SV name>". Null values count
				// as empty, and values are trimmed and compared ignoring case, so "foup " equals
				// "FOUP".
				mmPDCC = mmDataCarrierCat.get(pd.getNamePD_SV() + ":" + mainPDSVName); 
				emsPDCC = emsPDCC == null ? "" : emsPDCC; 
				mmPDCC = mmPDCC == null ? "" : mmPDCC; 
				if (!emsPDCC.trim().equalsIgnoreCase(mmPDCC.trim())) {
					// Each mismatch adds text such as "PD1[MM -A,EMS -B],", and any single
					// mismatch makes the method return true.
					branchPDs = branchPDs.concat(pd.getNamePD());
					branchPDs = branchPDs.concat("[MM -" + mmPDCC + ",EMS -" + emsPDCC + "]"); 
					branchPDs = branchPDs.concat(","); 
					loadMMDiffCC = true;
				}
			}
			// The trailing comma is cut off and the branch is appended. Two mismatches on lot L1
			// give "PD1[MM -A,EMS -B],PD2[MM -,EMS -C]on branch [L1],\n". The text is then reset
			// for the next lot.
			if (!Helper.isStrEmpty(branchPDs)) {
				branchPDs = branchPDs.substring(0, branchPDs.lastIndexOf(",")); 
				branchPDs = branchPDs.concat("on branch [" + lotName + "]"+","); 
				mmErrBuf.append(branchPDs);
				mmErrBuf.append("\n");
				branchPDs = "";
			}
		}
		return loadMMDiffCC;
	}

	private SplitMergeLot getActSplitmergeLot() {

		// A null result makes both button actions work on all splits instead of one.
		SplitMergeLot sml = panel.getActSML();
		return sml;
	}

	/**
	 * @param myPDListSV_Splits can be null
	 * @param myPDListSV can also be null
	 */
	private List<ValidationResultItem> evalMMData(PDListSVMM_Splits myPDListSV_Splits, PDListSVMM myPDListSV) {

		// If both inputs carry errors, only the batch error is reported. The MM-loaded flag is set
		// only when there is no error.
		List<ValidationResultItem> validationResult = new ArrayList<>();

		String err = null;
		if ((myPDListSV_Splits != null) && (myPDListSV_Splits.hasErr()))
			err = myPDListSV_Splits.getErrString();
		else if ((myPDListSV != null) && (myPDListSV.hasErr()))
			err = myPDListSV.getErrString();

		if (err == null) {
			setSMLoaded();
		} else {
			validationResult.add(new ValidationResultItem.Builder()
					.message(ERROR_DURING_COMPLETE_TOOL_IDS + err)
					.severity(ValidationSeverity.Warning)
					.category(VALIDATION_CATEGORY)
					.errorCode(VALIDATION_ERROR_CODE)
					.build());
		}
		return validationResult;
	}

	private List<ValidationResultItem> evalMMLoadAllBranches(Vector<String> diffs, Vector<String> vecNoMMData) {

		// One Warning is added for each branch with differences and for each branch without MM
		// data, except the spec's default parent lot.
		List<ValidationResultItem> validationResult = new ArrayList<>();

		if (diffs != null && !diffs.isEmpty()) {
			for (String branch : diffs) {
				validationResult.add(new ValidationResultItem.Builder()
						.message("There are Differences for branch " + branch) 
						.severity(ValidationSeverity.Warning)
						.category(VALIDATION_CATEGORY)
						.errorCode(VALIDATION_ERROR_CODE)
						.build());
			}
		}

		if (vecNoMMData != null && !vecNoMMData.isEmpty()) {
			for (String branch : vecNoMMData) {
				if (erfSpec.getPDListMgr().getDefaultParentLotname().equals(branch))
					continue;
				validationResult.add(new ValidationResultItem.Builder()
						.message("No MM Setup for branch " + branch) 
						.severity(ValidationSeverity.Warning)
						.category(VALIDATION_CATEGORY)
						.errorCode(VALIDATION_ERROR_CODE)
						.build());
			}
		}
		return validationResult;
	}

	private void showLoadMMErr(List<ValidationResultItem> validationResult) {
		// An empty result gives a plain info dialog; otherwise the items are shown with the
		// troubleshooting guide URL and a single OK button.
		if (validationResult.isEmpty()) {
			OptionPane.showMessageDialog(this.getLayeredPane(), "Compare EMS/SV-MM Data", "Info", "There are NO Differences.",
					javax.swing.JOptionPane.INFORMATION_MESSAGE);
		} else {
			String tsgUrl = m_service.getConfigManager().getTroubleshootingGuideUrl();
			ValidationResultUtils.showValidationResult(this, "Compare EMS/SV-MM Data", tsgUrl, new String[] {
					"OK" 
			}, null, validationResult);
		}
	}

	/**
	 * The cast relies on the constructor having passed a PanelSVSetupButtons to the superclass.
	 */
	private void setSMLoaded() {
		((PanelSVSetupButtons) this.getButtonPanel()).setMmSetupLoaded(true);
	}

	/**
	 * The spec must be non-null. Its list manager gets the service and its PD metadata before
	 * loadSubSpec runs. After the first completed load, loadSubSpec returns at once, so a later
	 * spec is stored but not regenerated or pushed to the panel.
	 */
	@Override
	public void setErfSpec(SerializableErfSpec spec) {
		this.erfSpec = spec;
		this.erfSpec.getPDListMgr().setErfsaService(m_service);
		this.erfSpec.getPDListMgr().loadPDMetadata();

		loadSubSpec();

		AbstractButtonPanel buttonPanel = this.getButtonPanel();
		if (buttonPanel != null) {
			buttonPanel.setErfSpec(spec);
			buttonPanel.setButtonEnabledStates();
		}
	}

	/**
	 * Wraps the panel's current PD list data, not erfSpec's, in a new SerializableSiViewSetup;
	 * every submission in this class sends this object.
	 */
	private Serializable get() {
		logger.info(STRGET);

		SerializableSiViewSetup sv = new SerializableSiViewSetup();
		sv.setPDListMgr(panel.getData());

		return sv;
	}

	/**
	 * 
	 * @return false if user hits no or the check fails.
	 */
	private boolean checkPSMList() {

		// Returns true when there are no PSM messages or the user answers Yes. It returns false
		// for No, a closed dialog, or any exception, which is also logged and shown.
		try {

			Vector<String> psmMessages = m_service.getSpecManager().checkPSMList(this.erfSpec);

			if ((psmMessages == null) || psmMessages.isEmpty())
				return true;

			String psmText = Helper.vector2String(psmMessages, "\n"); 
			int answer = JOptionPane.showConfirmDialog(this, psmText + "\nDo you really want to continue ?", 
					"Check PSM-data", JOptionPane.YES_NO_OPTION); 
			if (answer == JOptionPane.YES_OPTION)
				return true;

		} catch (Exception ex) {
			logger.error("checkPSMList", ex);
			JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "Problem in checking PSM-list",
					JOptionPane.ERROR_MESSAGE);
		}

		return false;
	}

	/**
	 * The same type string is the key for loadApplySpec and for every submitSubSpec call.
	 */
	@Override
	public String getSpectype() {
		return "ERF_SV";
	}

	public SerializableErfSpec getErfSpec() {
		return this.erfSpec;
	}

	@Override
	public void setPanelSpecSysMgr(IPanelSpecSysMgr mgr) {
		specmgr = mgr;
	}

	/**
	 * The result is read right after setVisible returns.
	 */
	private ConfirmationResult showMMCheckError(final String title, List<ValidationResultItem> validationResult) {

		String tsgUrl = m_service.getConfigManager().getTroubleshootingGuideUrl();

		DialogSetupErrorConfirmation confirmationDialog = new DialogSetupErrorConfirmation(this, title, validationResult, tsgUrl);
		confirmationDialog.setVisible(true);

		return confirmationDialog.getResult();

	}

	/**
	 * Task actions that need the MM check get an MMTaskValidator, and the check itself runs later
	 * when the validator is called. Otherwise the setup-done and cleanup-done states run their
	 * submit steps. A false result is stored in the parameters as an error flag.
	 */
	private Map<String, Object> doBeforeExecution(Map<String, Object> parameter) {

		boolean result = true;
		if (TaskUtils.isTaskAction(parameter) && isMMCheckRequired(parameter)) {
			parameter.put("PARAM_ACTION_VALIDATOR", new MMTaskValidator());
			result = true;
		} else if (isActionState(parameter, "EFSA.WF.Task.SetupExecute.SetupDone.State")) {
			result = doBeforeSetupExecDone();
		} else if (isActionState(parameter, "EFSA.WF.Task.CleanupTerminate.CleanupDone.State")) {
			result = doBeforeCleanUpDone((String) parameter.get("PARAM_ACTION_COMMENT"));
		}

		return TaskUtils.insertErrorFlag(parameter, !result);
	}

	/**
	 * Only claim actions do work here: the panel data is submitted as the subspec.
	 */
	private Map<String, Object> doAfterExecution(Map<String, Object> parameter) {

		boolean result = true;
		if (TaskUtils.isClaimAction(parameter)) {
			result = doAfterClaim();
		}

		return TaskUtils.insertErrorFlag(parameter, !result);
	}

	/**
	 * A missing spec id or a spec system that differs on the server means the user must reload
	 * before the action continues.
	 */
	private boolean checkErfisUptoDate(String specId) {
		if (Helper.isStrEmpty(specId)) {
			JOptionPane.showMessageDialog(this,
					"This Erf isnt longer related to Specid, the data was modified meanwhile, reload the Erf again before continue with action", //$NON-NLS-1$
					"Checking Erf", JOptionPane.PLAIN_MESSAGE); //$NON-NLS-1$
			return false;
		}

		if (!checkModifiedSpecSysData()) {
			JOptionPane.showMessageDialog(this,
					"This Erf was resubmitted meanwhile, reload the Erf again before executing the action", //$NON-NLS-1$
					"Checking Erf", JOptionPane.PLAIN_MESSAGE); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	private boolean doAfterClaim() {
		boolean success = false;
		String subSpecId = null;
		// Stays null when the spec, its spec system or its id is missing, which makes
		// checkErfisUptoDate fail with the reload message.
		String parentSpecId = erfSpec != null && erfSpec.getSpecSystem() != null && erfSpec.getSpecSystem().getSPECID() != null
				? erfSpec.getSpecSystem().getSPECID()
				: null;

		Serializable ser_subspec = this.get();

		if (checkErfisUptoDate(parentSpecId) && ser_subspec != null) {
			specmgr.submitSubSpec(this.getSpectype(), subSpecId, ser_subspec, "", 4, true); //$NON-NLS-1$
			success = true;
		}
		return success;
	}

	/**
	 * The steps run in a fixed order and stop at the first failure: freshness check, subspec
	 * submit, PSM confirmation, process holds, then saving branches. A PSM or later failure comes
	 * after the subspec has already been submitted.
	 */
	private boolean doBeforeSetupExecDone() {
		String subSpecId = null;
		String parentSpecId = erfSpec != null && erfSpec.getSpecSystem() != null && erfSpec.getSpecSystem().getSPECID() != null
				? erfSpec.getSpecSystem().getSPECID()
				: null;
		if (!checkErfisUptoDate(parentSpecId))
			return false;

		Serializable ser_subspec = this.get();
		SerializableSpecSystem sss_new = specmgr.submitSubSpec(this.getSpectype(), subSpecId, ser_subspec, "", 4, true); //$NON-NLS-1$
		if (sss_new == null)
			return false;

		if (!checkPSMList())
			return false;

		if (!updateProcessHolds(erfSpec))
			return false;

		try {
			// get always builds a SerializableSiViewSetup, so this cast holds.
			m_service.getSpecManager().saveSVSetupBranches(erfSpec.getSpecSystem().getSPECID(), erfSpec.getSpecSystem().getSPECREV(),
					(SerializableSiViewSetup) ser_subspec);

		} catch (Exception ex) {
			logger.error("doBeforeSetupExecDone", ex);
			JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "Save SVSetup-Branches",
					JOptionPane.ERROR_MESSAGE);

			return false;
		}

		return true;
	}

	private boolean doBeforeCleanUpDone(String comment) {

		String subSpecId = null;

		// The setup submitted here carries only the termination comment and no PD list manager.
		SerializableSiViewSetup svsubspec = new SerializableSiViewSetup();
		svsubspec.setComment(TERMINATECOMMENT);
		try {
			// If deleting the stored branches fails, the action stops before anything is
			// submitted.
			m_service.getSpecManager().delSVSetupBranches(erfSpec.getSpecSystem().getSPECID());

		} catch (Exception ex) {
			logger.error("doBeforeExecution", ex);
			JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), TITLE_REMOVE_BRANCHES,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		specmgr.submitSubSpec(this.getSpectype(), subSpecId, svsubspec, comment, 28, false); // $NON-NLS-1$

		return true;
	}

	/** checks if an SpecSystemobject that was read now, is the same as the one loaded with the ErfspecLoad button
	 * and is still the actual SpecSystem Object
	 * 
	 * @return true if the SpecSystemobject that was read now, is the same as the one loaded with the ErfspecLoad button */
	private boolean checkModifiedSpecSysData() {
		// Any exception counts as modified: it is logged, shown to the user, and false is
		// returned.
		try {
			SerializableSpecSystem ss_new = m_service.getSpecManager().getSpec_SpecSystem(erfSpec.getErfId());
			logger.debug("checkModifiedSpecData ss=" + ss_new); 

			return ss_new != null && erfSpec.getSpecSystem() != null && Helper.compareStringNull(ss_new.getSPECID(), erfSpec.getSpecSystem().getSPECID(), false);

		} catch (Exception ex) {
			logger.error("checkModifiedSpecData", ex);
			JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "Error in get data of specsystem", JOptionPane.PLAIN_MESSAGE);
			return false;
		}
	}

	private List<String> getAllSplitLotnamesOfSpec() {
		// The default parent lot is removed so that MM data is requested only for split branches.
		List<String> lotNames = erfSpec.getPDListMgr().getUsedSplitLotnames();
		lotNames.remove(erfSpec.getPDListMgr().getDefaultParentLotname());

		return lotNames;
	}

	private List<String> getActionStatesForMMCheck() {
		// Two template keys are mapped to configured state names; a key missing from the
		// configuration adds a null entry.
		List<String> result = new ArrayList<>();
		result.add(getErfsaService().getConfigManager().getTaskformTemplateStateNames().get("EFSA.WF.Task.SetupExecute.SetupDone.State"));
		result.add(getErfsaService().getConfigManager().getTaskformTemplateStateNames().get("EFSA.WF.Task.SetupBuddyCheck.Approve.State"));
		return result;
	}

	/**
	 * MM checking is needed when the SVSETUP group is named and any given state is one of the two
	 * check states. For states ["X", the setup-done name], removeAll on the copy removes one entry
	 * and returns true. The copy keeps the caller's list unchanged. Exceptions such as a missing
	 * group list are logged and give false.
	 */
	private boolean isMMCheckRequired(Map<String, Object> params) {
		if (params == null)
			return false;

		try {
			@SuppressWarnings("unchecked")
			List<String> taskNames = (List<String>) params.get("PARAM_ERF_TASK_GROUP_NAMES");
			if (!taskNames.contains(SVSETUP_TASK_GROUP_NAME))
				return false;

			@SuppressWarnings("unchecked")
			List<String> taskStates = (List<String>) params.get("PARAM_ERF_TASK_STATE_NAMES");

			if (taskStates != null) {
				List<String> temp = new ArrayList<>(taskStates);
				return temp.removeAll(getActionStatesForMMCheck());
			}
		} catch (Exception ex) {
			logger.warn("isMMCheckRequired failed:" + ex);
		}

		return false;
	}

	/**
	 * Always checks all split lots, whatever split is selected. An empty result passes without a
	 * dialog; otherwise the user decides in evalMMCheck.
	 */
	private boolean loadAndCheckMMSetup(Map<String, Object> params) {

		List<ValidationResultItem> validationResult = loadMMSetup(getAllSplitLotnamesOfSpec());

		return validationResult.isEmpty() || evalMMCheck(validationResult, params);

	}

	private boolean evalMMCheck(List<ValidationResultItem> validationResult, Map<String, Object> params) {
		ConfirmationResult option = showMMCheckError("'Compare with MM' Error Report", validationResult); 

		// Confirming without a comment fails the check. On a valid confirmation, the action
		// comment becomes "<action comment> -- <dialog comment>", a comment is made required, and
		// each check state gets the error list plus COMPLETENEVERTHELESS as its required comment
		// prefix. Cancel or no result gives false.
		if (option != null && option.getResult() == ConfirmationResult.Result.Confirmed) {
			if (option.getResult() == ConfirmationResult.Result.Confirmed && StringUtils.isBlank(option.getComment())) {
				return false;
			}

			final String comment1 = (String) params.get("PARAM_ACTION_COMMENT");
			final String comment2 = option.getComment();
			final String comment = Helper.join(new Object[] {
					comment1, comment2
			}, " -- ", false); 

			params.put("PARAM_ACTION_COMMENT", comment);
			params.put("PARAM_COMMENT_REQUIRED", true);

			params.put("PARAM_ACTION_COMMENT_CAPTION", REALLY_COMPLETE_WITH_ERRORS);

			String prefix = ValidationResultUtils.toErrorString(validationResult) + "\n" + COMPLETENEVERTHELESS; 

			Map<String, String> prefixMap = new HashMap<>();
			for (String state : getActionStatesForMMCheck()) {
				prefixMap.put(state, prefix);
			}
			params.put("PARAM_REQUIRED_COMMENT_PREFIXES", prefixMap);

			return true;
		}
		return false;
	}

	/**
	 * The task framework calls validate with the action parameters, which evalMMCheck may extend
	 * with comment settings.
	 */
	private class MMTaskValidator implements ITaskValidator {

		@Override
		public boolean validate(Map<String, Object> params) {
			return loadAndCheckMMSetup(params);
		}
	}

	/**
	 * A failure does not stop the load; it is logged and added to the spec's error text, which
	 * loadSubSpec later shows.
	 */
	private void getStandardLogicalRecipes() {
		displayProgress("Determining standard default logical recipes.");
		try {
			erfSpec.precacheDefaultLogicalRecipes(m_service.getServerInterface());
		} catch (Exception ex) {
			this.addErfError(ERROR_DETERMINING_STANDARD_DEFAULT_LOGICAL_RECIPES);
			logger.warn(ERROR_DETERMINING_STANDARD_DEFAULT_LOGICAL_RECIPES, ex);
		}
		if (!PanelProgressUtil.getInstance().isInitializing())
			hideProgress();
	}

	private class MyAncestorListener implements AncestorListener {

		/**
		 * The UIAction is created with the plugin from the help server and runs loadSubSpec, then
		 * hides the progress display that loadSubSpec leaves showing.
		 */
		UIAction m_ActionLoadSubspec = new UIAction(m_service.getHelpServer().getMyUIPlugIn()) {

			public void onAction(ActionEvent e) {
				loadSubSpec();
				hideProgress();
			}
		};

		@Override
		public void ancestorAdded(AncestorEvent theEvent) {
			m_ActionLoadSubspec.execute(theEvent.getSource());
		}

		@Override
		public void ancestorRemoved(AncestorEvent theEvent) {
		}

		@Override
		public void ancestorMoved(AncestorEvent theEvent) {
		}
	}

	/**
	 * Removes the listener at index 0, so at least one ancestor listener must be registered; the
	 * constructor adds MyAncestorListener.
	 */
	public void detachReferences() {
		this.specmgr = null;
		this.removeAll();
		this.removeAncestorListener(this.getAncestorListeners()[0]);

	}

	/**
	 * Returns null without a spec. A server failure shows a warning and also returns null, which
	 * loadQueueTimes passes on as the product context.
	 */
	@Override
	public ProductDetails getProductDetails() {
		if (erfSpec == null)
			return null;

		String product = erfSpec.getGeneral().getErfProduct();
		ProductDetails details = null;
		try {
			details = m_service.getMainDataMgr().getProductDetails(product);
		} catch (RemoteException e) {
			logger.error("Error fetching Q-Time information", e);
			PanelQTService.showWarningMessage("The ProductDetails could not be determined.\nOnly Default Q-Times will be shown!", e);
		}
		return details;
	}

	/**
	 * A server failure shows a warning and returns an empty list, so the result is never null.
	 */
	@Override
	public List<QueueTime> loadQueueTimes(String mainpd) throws Exception {
		List<QueueTime> qtAreas = new ArrayList<>();

		try {
			qtAreas.addAll(m_service.getServerInterface().getQueueTimesByContext(mainpd, getProductDetails()));
		} catch (RemoteException e) {
			logger.error("Error fetching Q-Time information", e);
			PanelQTService.showWarningMessage("No Q-Time information for the selected route could be fetched from the database.\nPlease verify the Merge Points with SiView!", e);
		}
		return qtAreas;

	}

	/**
	 * Returns the spec's primary route, or null before any spec has been set.
	 */
	@Override
	public String getMainPD() {
		if (erfSpec == null)
			return null;

		return erfSpec.getGeneral().getErfPrimaryRoute();
	}
}
