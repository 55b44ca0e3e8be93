/*
 * Attaches and detaches production lots to an ERF spec, checking each lot first and then applying
 * the changes lot by lot. attachLotList drives the work: it reads the PCRB approval state, loads
 * the setup subspec and runs the lot, PSM and wafer-count checks. It then updates recipe
 * parameters and, for each lot, cancels or creates PSMs, submits APC sampling jobs, writes PPCD,
 * ship-delay and ERF-ID script parameters, saves the lot and registers it at the PCRB. Findings go
 * as errors and warnings onto the shared SerLotAttachList, and a list-level error stops the run
 * before any lot is saved. A lot that hits an already-done PSM is queued as a redo, and a later
 * redo run processes only the queued lots.
 */
package com.jalderia.erfsa.bl.setupprep;

import com.jalderia.ems.api.EMService;
import com.jalderia.ems.bl.mq.pcrb.PcrbApprovalStatus;
import com.jalderia.ems.bl.mq.pcrb.PcrbGetLotCountResponse;
import com.jalderia.ems.bl.mq.pcrb.PcrbLotAttachResponse;
import com.jalderia.ems.bl.pcrb.PCRBCommunicationFailedException;
import com.jalderia.ems.bl.pcrb.PCRBUtils;
import com.jalderia.erfsa.bl.approval.SpecSysMgr;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList.SplitMergeEnumeration;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList.SplitMergeLotEnumeration;
import com.jalderia.erfsa.client.bl.svsetup.SVSetupMgr;
import com.jalderia.erfsa.client.gui.util.Notifyable;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.serializables.mds.SerFRLot;
import com.jalderia.erfsa.serializables.mds.SerFRProdSpec;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList.SerLot;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList.SerLotEnumeration;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewExperimentPSM;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewExperimentPSMList;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;
import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the state of one attachment run: the lot list, the ERF spec (replaced once the setup
 * subspec is loaded), the credentials and session handed to script-parameter and PSM transactions
 * and APC jobs, and the client notifier.
 */
public class AttachDetachLotList {

	private static final String EXPERIMENTAL_LOT_CONTROL_ALREADY_DONE = "Experimental Lot Control Already Done";
	private static final String CREATION_OF_PSM_NOT_POSSIBLE = ", creation of PSM's not possible.";
	/**
	 * Used together with CREATION_OF_PSM_NOT_POSSIBLE as prefix and suffix around a split lot
	 * name, e.g. "No wafers can be found for split X, creation of PSM's not possible."
	 */
	private static final String NO_WAFERS_IN_SPLIT = "No wafers can be found for split ";

	/**
	 * English symbols keep the decimal separator a dot whatever the server locale is, and the
	 * pattern always shows one decimal digit, e.g. 25 is shown as "25.0".
	 */
	private final DecimalFormat numberFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
	private Logger logger = LoggerFactory.getLogger(AttachDetachLotList.class);
	/**
	 * Shared result object: every check writes its errors and warnings here, and saveAttachedLot
	 * hands back a list that replaces this reference for the rest of the run.
	 */
	SerLotAttachList m_list;
	SerializableErfSpec m_erf;
	String user;
	String pwd;
	String sessionId;
	/**
	 * Set only when loadSVSubspec got a SerializableSiViewSetup back, so the repeated calls from
	 * attachLotList and checkPSMList load the subspec once per instance.
	 */
	boolean m_bSVSubspecLoaded = false;
	/**
	 * Set from the list's spec id at the start of attachLotList and null before that; it is the
	 * ERF id given to PSM transactions and the id that checkExistingPSMsForLot compares against.
	 */
	String m_sErfid = null;
	/**
	 * Null means no progress callbacks; notifyClient then reports success without sending
	 * anything.
	 */
	Notifyable notifier = null;
	Map<String, List<String>> sublotTypeMapDevlegacy;

	/**
	 * Clears the list's errors before any check runs, because attachLotList stops at each gate on
	 * m_list.hasErrors() and leftover errors would block the new run.
	 */
	public AttachDetachLotList(String user, String pwd, String sessionId,	SerializableErfSpec erf, SerLotAttachList list,
			Notifyable notifier, Map<String, List<String>> sublotTypeMapDevLegacy) {
		logger.debug("AttachDetachLotList list=" + list);
		m_list = list;
		m_list.clearErrors();
		m_erf = erf;
		this.user = user;
		this.pwd = pwd;
		this.sessionId = sessionId;
		this.notifier = notifier;
		sublotTypeMapDevlegacy = sublotTypeMapDevLegacy;
	}

	/**
	 * Keeps only the ERF spec and the sublot map; m_list, credentials, session and notifier stay
	 * null, so methods that read them need the other constructor.
	 */
	public AttachDetachLotList(SerializableErfSpec erf, Map<String, List<String>> sublotTypeMapDevLegacy) {
		logger.debug("AttachDetachLotList");
		m_erf = erf;
		sublotTypeMapDevlegacy = sublotTypeMapDevLegacy;
	}

	/**
	 * Returns only warnings. Errors are directly assigned to the Lots
	 * 
	 * @return Vector(String)
	 */
	public Vector<String> getLotWarnings() {
		return m_list.getLotWarnings();
	}

	/**
	 * Check PSM's / Sampling / attach lots / update scriptparams
	 * 
	 * @return SerLotAttachList, with error at the lot which can not be attached
	 * @throws Exception
	 */
	public SerLotAttachList attachLotList(boolean simulatingMode) throws Exception {

		// The spec id doubles as the ERF id for the PSM transactions and for telling this ERF's
		// PSMs apart from those of other ERFs.
		m_sErfid = m_list.getSpecId();

		// PCRB work happens only when the ERF has a PPCD that is neither empty nor the none value
		// and the interlock is enabled; otherwise every PCRB flag below stays false and lots are
		// attached without PCRB checks.
		boolean arePCRBOperationsNecessary = arePCRBOperationNecessary();

		boolean isPcrbApproved = false;
		boolean isPcrbTechnicalIssue = false;

		if (arePCRBOperationsNecessary) {
			try {
				PcrbApprovalStatus pcrbApprovalStatus = checkPCRBApprovalStatus();
				isPcrbApproved = (pcrbApprovalStatus == PcrbApprovalStatus.APPROVED);
			} catch (PCRBCommunicationFailedException e) {
				PCRBUtils.notifyPCRBTechnicalIssue("ValidatePCRBApprovalStatus", m_erf, null, e);
				isPcrbTechnicalIssue = true;
			}
		}

		// Must run before the checks, because it replaces m_erf with a spec whose PD list carries
		// the setup values (the _SV ids) that checkPSMList reads.
		loadSVSubspec();

		// false selects the full check, which besides existence, state, product and material also
		// looks at PSMs of other ERFs and compares PPCD and ship delay with the lot's current
		// script parameters.
		checkLotList(false);

		// First of three gates: once the list holds errors nothing is written to PSMs, script
		// parameters or the DB, and the list goes back to the caller for display.
		if (m_list.hasErrors()) {
			// don't save list to DB
			return m_list;
		}

		// In simulating mode checkPSMList returns an empty vector, so missing branches never block
		// a simulated run; wafer-count errors found next still do.
		Vector<String> vec = checkPSMList(simulatingMode);
		if (vec != null && vec.size() > 0) {
			m_list.addErrors(vec);
		}
		vec = checkWaferCount();
		if (vec != null && vec.size() > 0) {
			m_list.addErrors(vec);
		}

		if (m_list.hasErrors()) {
			// don't save list to DB
			return m_list;
		}

		// Recipe parameters are synchronised only after all list checks have passed, so a failed
		// check leaves the setup DB untouched; errors from the update feed the third gate.
		if (!simulatingMode) {
			updateRecipeParameters();
		} else {
			logger.warn("attachLotList, simulateLotattachChecks=true, skip updateRecipeParameters");
		}

		if (m_list.hasErrors()) {
			// don't save list to DB
			return m_list;
		}

		// Lots are copied first so the progress message counts only lots that will be walked; a
		// lot whose validation failed in an earlier run is left out entirely.
		LinkedList<SerLot> lots = new LinkedList<>();

		// Check to skip lots with Validation Failed set in previous run
		SerLotEnumeration tmp_lots = m_list.elements();
		while (tmp_lots.hasMoreElements()) {
			SerLot lot = tmp_lots.nextElement();
			// Skip the lot which case validation failed in previous run
			if (lot.isValidationFailed() != true) {
				lots.add(lot);
			}
		}

		// A redo run is one where the list already holds AttachmentRedo entries; in such a run
		// only lots scheduled for redo get past the check further down.
		boolean isRedoRun = m_list.hasRedosToBeDone();
		int lotCounter = 0;
		for (SerLot lot : lots) {
			lotCounter++;

			// Progress counts the lots already finished, e.g. lot 3 of 8 shows (100*2)/8 = 25.0%
			// done. If the callback fails, the run stops here and the lots processed so far stay
			// saved.
			if (!notifyClient("Attachment " + lotCounter + " of " + lots.size() + ":  " + lot.getLotName() + "  ("
					+ numberFormat.format((float) (100 * (lotCounter - 1)) / lots.size()) + "% done)")) {
				return m_list;
			}
			logger.debug("Lot attachment " + lotCounter + " of " + lots.size() + ": " + lot.getLotName());

			// Detaching is requested by a flag on the lot, while a changed lot name is what marks
			// a lot for attachment.
			boolean hasToBeDetached = lot.isDetach();
			boolean hasToBeAttached = lot.hasChangedLotName();
			logger.debug("lot {} hasToBeAttached={} hasToBeDetached={}", lot.getLotName(), hasToBeAttached,
					hasToBeDetached);
			boolean isPorQlot = false;

			if (arePCRBOperationsNecessary) {
				isPorQlot = isPorQlot(lot);

				// PCRB gating applies only to P or Q lots that are being attached; detached lots
				// and other sublot types pass straight on.
				if (isPorQlot && hasToBeAttached) {
					if (!isPcrbTechnicalIssue) {
						if (!isPcrbApproved) { // PCRB is not approved, the lot is not attached
							lot.addError("PCRB is not approved.");
							// continue skips PSM creation, script parameters and the DB save, so
							// the lot only keeps its error.
							continue;
						} else {
							try {
								// check remaining lot count at PCRB
								boolean validCount = checkPCRBLotCount(lot);
								// checkPCRBLotCount has already added the reason to the lot when
								// it returns false.
								if (!validCount)
									continue;
							} catch (PCRBCommunicationFailedException e) {
								// A failure here turns isPcrbTechnicalIssue on for this and every
								// following lot, so no further lot-count queries or PCRB
								// attachments are made in this run.
								isPcrbTechnicalIssue = true;
								PCRBUtils.notifyPCRBTechnicalIssue("GetLotCount", m_erf, lot.getLotName(), e);
							}
						}
					}
					// Reached both when the approval query failed before the loop and when the
					// lot-count query has just failed; either way the lot goes on to be attached
					// with a warning.
					if (isPcrbTechnicalIssue) {
						lot.addWarning(
								"Technical issues in communication to PCRB system. Lot has been attached anyway. Manually check the PCRB.");
					}
				}
			}

			// Checked after the PCRB gating, so in a redo run unscheduled lots still get their
			// PCRB checks but are never changed or saved.
			if (isRedoRun && !m_list.isLotScheduledForRedo(lot)) {
				logger.debug("Lot " + lot.getLotName() + " is not scheduled for current re-do run. Skipping.");
				continue;
			}

			if (!simulatingMode) {

				// Cancels and/or creates the lot's PSMs and may queue the lot for redo when a PSM
				// turns out to be already done.
				createPSMs(lot);

				// In a normal run a lot that createPSMs has just queued for redo stops here
				// unsaved; sampling, script parameters, save and PCRB registration wait for the
				// redo run.
				if (!isRedoRun && m_list.isLotScheduledForRedo(lot)) {
					logger.debug("Lot " + lot.getLotName()
							+ " is scheduled for re-do. Skipping further attachment process for this lot.");
					continue;
				}

				// Sampling and script parameters both test lot.isPSM_Set(), so they must follow
				// PSM creation.
				setSamplingData(lot);

				updateScriptParams(lot);
			} else {

				// The lot is only flagged as if PSMs and attachment had succeeded, and it is still
				// saved to the DB below.
				logger.warn("attachLotList, simulateLotattachChecks=true, set lot.setPSMOk(), lot.setAttachedOk()");
				lot.setPSMOk();
				lot.setAttachedOk();
			}

			// Saved even when PSM or script-parameter steps left errors on the lot; the returned
			// list replaces m_list for the remaining lots.
			m_list = ErfSqlDataMgr.getInstance().getDBSpecAttachedErfLot().saveAttachedLot(lot, m_list);

			logger.info(
					"PCRB attachment preconditions: lot.hasError()={}, hasToBeAttached={}, isPorQlot={}, isPcrbApproved={}, isPcrbTechnicalIssue={}",
					lot.hasError(), hasToBeAttached, isPorQlot, isPcrbApproved, isPcrbTechnicalIssue);
			// The lot is registered at the PCRB only after a local attachment without errors, and
			// only while approval is confirmed and no communication problem has occurred so far in
			// this run.
			if (!lot.hasError() && hasToBeAttached && isPorQlot && isPcrbApproved && !isPcrbTechnicalIssue) {
				try {
					if (!simulatingMode) {
						attachLotToPCRB(lot);
					} else {
						logger.info("attachLotToPCRB({}) not executed (but it would have been) -> simulatingMode=true",
								lot.getLotName());
					}
				} catch (PCRBCommunicationFailedException e) {
					PCRBUtils.notifyPCRBTechnicalIssue("UpdateLotAttachList", m_erf, lot.getLotName(), e);
					lot.addWarning(
							"Technical issues in communication to PCRB system. Lot has been attached anyway. Manually check the PCRB.");
					// From here on the later P or Q lots are attached with the technical-issue
					// warning and without PCRB registration.
					isPcrbTechnicalIssue = true;
				}
			}

			logger.debug("Lot attachment " + lot.getLotName() + " DONE");
		}
		// List errors are cleared only at the end, after the gates above have already acted on
		// them.
		if (simulatingMode) {
			logger.warn("attachLotList, simulateLotattachChecks=true, clear errors");
			m_list.clearErrors();
		}
		return m_list;
	}

	/**
	 * If recipe parameter tuning is enabled, syncs the DB with requested parameters
	 */
	private void updateRecipeParameters() {
		EMService emService = EMService.getInstance();
		if (emService.isRecipeParameterTuningEnabled()) {
			logger.debug("Recipe Parameter tuning is enabled. Updating Setup DB...");
			// Errors returned by the setup DB are added to the list; the gate that follows this
			// call in attachLotList then ends the run.
			Vector<String> errors = ErfSqlDataMgr.getInstance().getDBSetupDB().updateRecipeParametersForERF(m_erf);
			m_list.addErrors(errors);
		} else {
			logger.debug("Recipe Parameter Tuning is disabled.");
		}
	}

	/**
	 * Set on this lot the Sampling if the Entity on the same lot, but the ERF-ID differs by last Revision of the ERF<br>
	 * Check also at preVersion of ERF if it has sample PDs
	 * 
	 * @param lot
	 *            the lot to attach or detach the sampling for
	 */
	private void setSamplingData(SerLot lot) {
		// Handles three cases: a lot moving from another revision has the previous revision's
		// sampling detached and this revision's attached; a lot with a changed name gets this
		// revision's sampling; a detached lot loses the sampling of the revision it is on, when
		// that revision has sample PDs.
		PDListMgr pdl_mgr = m_erf.getPDListMgr();
		Vector<PD> allSamplePDs = pdl_mgr.getAllSamplePDs();

		// Looks up the previous revision in the DB on each call, so once for every lot that
		// reaches this step.
		boolean preRevHasSampling = hasPreVersionSamplePDs();
		boolean actRevHasSampling = (allSamplePDs != null && allSamplePDs.size() > 0);

		try {
			// attach ERF to lot
			if (lot.isAtOtherRev() && !lot.isDetach()) {
				// Detaching sampling of the preversion and
				// attaching sampling of the current version
				if (preRevHasSampling)
					_detachSampling(lot, m_list);
				if (allSamplePDs != null && allSamplePDs.size() > 0)
					_attachSampling(lot, allSamplePDs);
			}

			// attach newLotName
			if (actRevHasSampling && lot.hasChangedLotName()) {
				// Attaching sampling to lot with new lotnames
				_attachSampling(lot, allSamplePDs);
			}

			// detach
			if (lot.isDetach() && ((lot.isAtOtherRev() && preRevHasSampling) || (!lot.isAtOtherRev() && actRevHasSampling))) {
				// For a detach the revision carrying the sampling decides: the previous revision
				// when the lot is at another revision, otherwise the current one.
				_detachSampling(lot, m_list);
			}
		} catch (ErfAPCException e) {
			// Non-lot APC failures end the sampling steps for this lot but become only a common
			// warning, so the lot's attachment goes on.
			logger.warn("setSamplingData failed: " + e.getMessage());
			m_list.addCommonWarning(e.getMessage());
		}
	}

	/**
	 * If the lot was in the list for other ERF, the Sampling is detached by submitting an APC detach job.
	 */
	private void _detachSampling(SerLot sl, SerLotAttachList list) throws ErfAPCException {
		// Nothing is submitted unless the lot reports its PSMs as set, and no warning is added in
		// that case.
		if (!sl.isPSM_Set()) {
			logger.debug("_detachSampling, at least one psm was set successfully, thats why do not change Sampling");
			return;
		}

		try {
			// Lot-level APC errors become common warnings on the list; any other ErfAPCException
			// goes up to setSamplingData.
			ErfAPCService.getInstance().submitDetach_APCJob(sessionId, sl.getLotName(), sl.getSpecId(), user);
		} catch (ErfAPCLotException e) {
			list.addCommonWarning("Lot '" + sl.getLotName() + "': " + e.getMessage());
		}
	}

	/**
	 * Attaching Sampling<br>
	 * 
	 * Following Cases can be occur: <br>
	 * 1. We have two Versions of ERF 2. Because of New Lotname we have to attach
	 * Sampling
	 */
	private void _attachSampling(SerLot sl, Vector<PD> allSamplePDs) throws ErfAPCException {

		// Without set PSMs no attach job is sent and the lot gets a warning, unlike the detach
		// case, which returns without one.
		if (!sl.isPSM_Set()) {
			logger.debug("_attachSampling, at least one psm was set successfully, thats why do not change Sampling");
			sl.addWarning("No PSM set --> Attach no Sampling");
			return;
		}
		try {
			// The job text is built from all sample PDs of the current revision; lot and parse
			// errors while building or submitting end up as warnings on the lot.
			String jobTxt = sl.createAllPDDefs(allSamplePDs);
			ErfAPCService.getInstance().submitAttach_APCJob(sessionId, sl.getLotName(), sl.getSpecId(), user, jobTxt);
		} catch (ErfAPCLotException e) {
			sl.addWarning(e.getMessage());
		} catch (ErfAPCParseException e) {
			sl.addWarning(e.getMessage());
		}
	}

	/**
	 * Load SVSubspec. Means the parameter from siview setup are inserted
	 */
	private void loadSVSubspec() throws Exception {
		if (m_bSVSubspecLoaded)
			return;

		// Replacing m_erf means every later read, including createPSMs and setSamplingData, works
		// on the regenerated spec.
		m_erf = SVSetupMgr.generateFromErfPDList(m_erf);

		SerializableSiViewSetup svsetup = new SerializableSiViewSetup();

		svsetup.setPDListMgr(m_erf.getPDListMgr()); // To load all the Childbranch and child splitpd

		// The setup sent along carries the whole PD list so the applied spec can fill child
		// branches and child split PDs; a null or differently typed result keeps the PD list from
		// generateFromErfPDList and leaves the flag unset, so the next call tries again.
		Serializable s = SpecSysMgr.getInstance().loadApplySpec(m_erf.getSpecSystem().getSPECID(), null, "ERF_SV",
				svsetup);

		if (s != null && s instanceof SerializableSiViewSetup) {
			m_erf.setPDList(((SerializableSiViewSetup) s).getPDListMgr());
			m_bSVSubspecLoaded = true;
		}
	}

	/** check the lotnames and resolv free lot names */
	public SerLotAttachList checkLotList(boolean bSubmitcheck) throws Exception {
		// Only the lots the list marks for saving are checked.
		SerLotEnumeration e = m_list.elementsToSave();

		Hashtable<String, String> doubleLot = new Hashtable<>();
		String reqSubLotType = m_list.getReqSubLotType();

		String s = null;

		while (e.hasMoreElements()) {
			SerLot sl = e.nextElement();

			s = null;

			// Existence, ACTIVE state, product and material are checked in both modes, including a
			// submit check.
			checkLotForStateProduct(sl, reqSubLotType);

			// if lot not attached, but check with new lotname:
			if (!bSubmitcheck) {

				// check if another PSM already exists for this lot!!!
				s = checkExistingPSMsForLot(sl.getLotName());
				// checkExistingPSMsForLot returns null when no conflict exists, so a lot gets at
				// most one combined error here.
				if (s != null) {
					sl.addError(s);
				}

				// Script parameters are read once per lot and shared by the PPCD and ship-delay
				// checks.
				HashMap<String, String> lotScriptParams = ErfSqlDataMgr.getInstance().getDBMDSMain().getEMSScriptParamsForLot(sl.getLotName());
				// check the PPCD
				checkPPCD(sl, m_list.getPPCD(), lotScriptParams);

				// check Ship-delay
				checkShipDelay(sl, m_list.getShipDelay(), lotScriptParams);
			}

			// Duplicates are found by lot name: the first occurrence passes and each later one
			// gets the error, e.g. in A, B, A only the third entry is flagged.
			if (doubleLot.get(sl.getLotName()) != null)
				sl.addError("Lot " + sl.getLotName() + " is twice in list");
			else
				doubleLot.put(sl.getLotName(), sl.getLotName());

		}

		return m_list;
	}

	/**
	 * This method checks every childbranch at one lotsplit. (Only branch-type=Routen)
	 */
	public Vector<String> checkPSMList(boolean simulateLotattachChecks) throws Exception {
		// Safe to call again after attachLotList because the loaded flag skips the second load.
		loadSVSubspec(); // maybe due to Submitcheck this methode will called the first time

		Vector<String> errMsgs = new Vector<String>();

		// Only the top-level split-merges are walked here; the private overload recurses into
		// split-merges nested in each branch's PD list.
		SplitMergeEnumeration enu_sm = m_erf.getPDListMgr().getErfAreas().elementsSplitMerge();
		while (enu_sm.hasMoreElements()) {
			SplitMerge sm = enu_sm.nextElement();
			for (int j = 0; j < sm.getSplitMergeLotCount(); j++) {
				// The name from the split-merge's grandparent via getNameMainPD_SV() is used as
				// the route in the split/join check.
				checkPSMList(sm.getSplitMergeLot(j), errMsgs, sm.getParent().getParent().getNameMainPD_SV());
			}
		}

		// Errors are collected first and discarded afterwards, so a simulation still runs every
		// branch query.
		if (simulateLotattachChecks) {
			if (errMsgs.size() > 0) {
				logger.warn("checkPSMList, simulateLotattachChecks=true, clear errors");
			}
			errMsgs.clear();
		}

		return errMsgs;
	}

	public Vector<String> checkWaferCount() throws Exception {
		Vector<String> v = new Vector<String>();

		SplitMergeEnumeration enu_sm = m_erf.getPDListMgr().getErfAreas().elementsSplitMerge();
		while (enu_sm.hasMoreElements()) {
			SplitMerge sm = enu_sm.nextElement();
			for (int j = 0; j < sm.getSplitMergeLotCount(); j++) {
				checkWaferCount(sm.getSplitMergeLot(j), v);
			}
		}
		return v;
	}

	private void checkWaferCount(SplitMergeLot sml, Vector<String> v) throws Exception {
		// A split with zero wafers adds a list-level error, and its nested splits are still
		// checked afterwards.
		int wafCount = sml.getWaferCount();
		if (wafCount == 0) {
			v.add(NO_WAFERS_IN_SPLIT + sml.getLotname() + CREATION_OF_PSM_NOT_POSSIBLE);
		} else {

			// Each unattached lot must yield wafers for this split; the first lot that yields null
			// ends the check for this split and its nested splits without adding an error here.
			SerLotEnumeration e_attach = m_list.elementsUnattached();
			while (e_attach.hasMoreElements()) {
				SerLot sl = e_attach.nextElement();

				Vector<String> vecWafers = sl.getWaferIdVec4Split(sml);
				if (vecWafers == null)
					return;
			}
		}

		// Nested split-merges under this branch are checked recursively with the same rules.
		for (int i = 0; i < sml.getPDList().getListPSMs().getSplitMergeCount(); i++) {
			SplitMerge sm = sml.getPDList().getListPSMs().getSplitMerge(i);
			SplitMergeLotEnumeration enu_sml = sm.elementsSplitMergeLot();
			while (enu_sml.hasMoreElements()) {
				SplitMergeLot sml_child = enu_sml.nextElement();
				checkWaferCount(sml_child, v);
			}
		}
	}

	private void checkPSMList(SplitMergeLot sml, Vector<String> errMsgs, String parentroutename_sv) throws Exception {
		String childbranch = sml.getPDList().getNameMainPD_SV();
		String splitpd_id = sml.getParent().getSplitPD().getOperId_SV();
		String joinpd_id = sml.getJoinPD().getOperId_SV();
		// The regex is a literal dot followed by any two characters, and replaceFirst replaces the
		// first such run, e.g. "R1...A" becomes "R1BRANCHA".
		if (childbranch.indexOf("...") > -1) {
			childbranch = childbranch.replaceFirst("\\...", "BRANCH");
		}

		// Existence is checked first; the split/join check runs only for a branch that exists.
		boolean b = ErfSqlDataMgr.getInstance().getDBMDSMain().hasErfChildBranch(childbranch);
		if (!b)
			errMsgs.add(
					"Childbranch " + childbranch + " doesnt exist or is not defined with Route-Type Branch or ProcessFlow-type Sub.");
		else {
			// For a dynamic branch type only existence is checked; otherwise the branch must also
			// carry the split and join operations at the parent route.
			if (!m_erf.getGeneral().isBranchTypeDynamic()) {
				b = ErfSqlDataMgr.getInstance().getDBMDSMain().checkErfChildBranchSplitJoin(parentroutename_sv,
						childbranch, splitpd_id, joinpd_id);
				if (!b)
					errMsgs.add("Childbranch " + childbranch + " must have split-operation " + splitpd_id
							+ " and join-operation " + joinpd_id + " at Route " + parentroutename_sv + ".");
			}
		}

		for (int i = 0; i < sml.getPDList().getListPSMs().getSplitMergeCount(); i++) {
			SplitMerge sm = sml.getPDList().getListPSMs().getSplitMerge(i);
			SplitMergeLotEnumeration enu_sml = sm.elementsSplitMergeLot();
			while (enu_sml.hasMoreElements()) {
				SplitMergeLot sml_child = enu_sml.nextElement();
				// Each nested call passes the route of the nested split-merge's own grandparent,
				// not the one received here.
				checkPSMList(sml_child, errMsgs, sm.getParent().getParent().getNameMainPD_SV());
			}
		}
	}

	/**
	 * For a lot which is not detached and an Erf with ShipDelay, sets sl.setShipDelaySet(boolean) to true, if <br>
	 * 1. Shipdelay(Lot) can not be compared to ShipDelay(Erf) <br>
	 * OR <br>
	 * 2. Shipdelay(Lot) is equal to ShipDelay(Erf) <br>
	 * OR <br>
	 * 3. Shipdelay(Lot) is later than ShipDelay(Erf) <br>
	 * else -> Scriptparameter is set later <br>
	 */
	protected void checkShipDelay(SerLot sl, String shipDelay, HashMap<String, String> lotScriptParams) {
		// Detached lots and ERFs without ship delay are skipped, and the ShipDelaySet flag keeps
		// whatever value it had.
		if (sl.isDetach() || Helper.isStrEmpty(shipDelay))
			return;

		String lotShipDelay = lotScriptParams.get(txParamValue.m_sScriptParamShipDelay);
		// Reset before comparing, so a true left from an earlier check cannot hold back the
		// update; false means updateScriptParams writes the ERF value.
		sl.setShipDelaySet(false);

		// An empty lot value leaves the flag false, so the ERF's ship delay is written on
		// attachment.
		if (Helper.isStrEmpty(lotShipDelay)) {
			return;
		}

		// Values of different lengths are not compared; the flag is set so the lot's value stays
		// as it is.
		if (shipDelay.length() != lotShipDelay.length()) {
			sl.addWarning("ShipDelay(Lot)=" + lotShipDelay + " can not be compared to ShipDelay(Erf)=" + shipDelay
					+ "." + " Lot parameter is not changed.");
			sl.setShipDelaySet(true);
			return;
		}

		// Equal-length strings compare character by character, e.g. ERF "B7" against lot "A9"
		// gives a positive result: a warning is added and the flag stays false, so
		// updateScriptParams overwrites the lot value.
		int strCompRes = shipDelay.compareTo(lotShipDelay);
		if (strCompRes > 0) {
			// Shipdelay(erf) later than Shipdelay(lot), change Lot parameter
			sl.addWarning("ShipDelay(Lot)=" + lotShipDelay + " is earlier than ShipDelay(Erf)=" + shipDelay + "."
					+ " The Scriptparameter is set to the new value.");
		}
		else if (strCompRes == 0) {
			// Shipdelay(lot) equals Shipdelay(erf), nothing to do
			sl.setShipDelaySet(true);
		} else {
			// Shipdelay(erf) earlier than Shipdelay(lot), do nothing
			sl.addWarning("ShipDelay(Lot)=" + lotShipDelay + " is later than ShipDelay(Erf)=" + shipDelay + "."
					+ " Lot parameter is not changed.");
			sl.setShipDelaySet(true);
		}

	}

	/**
	 * Resets sl.setPpcdSet(boolean) for a lot which is not detached. A PPCD(Erf) with spaces is an error, an empty
	 * PPCD(Erf) while PPCD(Lot) is already set gives a warning.
	 */
	protected void checkPPCD(SerLot sl, String ppcd, HashMap<String, String> lotScriptParams) {
		if (sl.isDetach()) {
			return;
		}

		String lotPPCD = lotScriptParams.get(txParamValue.m_sScriptParamPPCD);
		// The flag is reset to false here and never set true in this method.
		sl.setPpcdSet(false);

		if (hasPPCDvalue(ppcd)) { // Erf PPCD value is entered...
			logger.debug("checkPPCD: lotPPCD = " + lotPPCD);
			// Any space is an error on each non-detached lot, e.g. "P 12" blocks the attachment.
			if (!Helper.isStrEmpty(ppcd) && ppcd.contains(" ")) {
				sl.addError("Space in PPCD='" + ppcd + "' is not allowed!");
				logger.debug("checkPPCD - PPCD='" + ppcd + "' contains spaces");
			}
		} else if (!Helper.isStrEmpty(lotPPCD)) {
			// Attaching goes on, no error, just a warning
			// that the Pcrb of lots and erf differ.
			sl.addWarning("Erf PPCD is empty, but in Lot already set PPCD='" + lotPPCD + "'.");
		}
	}

	/**
	 * Check Production + ActiveWorkingLot.
	 */
	private void checkLotForStateProduct(SerLot sl, String reqSubLotType) {
		String lotname = sl.getLotName();
		// A lot missing from the DB gets one error and no further checks; otherwise state, product
		// and material are all checked, so a lot can collect several errors.
		SerFRLot frlot = ErfSqlDataMgr.getInstance().getDBMDSMain().getFRLotForLot(lotname);
		if (frlot == null) {
			sl.addError("Lot " + lotname + " doesnt exist");
			return;
		}

		checkState(sl, lotname, frlot);

		// The product is looked up by the lot's product spec id; a null result is handled in
		// checkProduct.
		SerFRProdSpec prod = ErfSqlDataMgr.getInstance().getDBMDSMain().getProduct(frlot.getProdSpecId());

		checkProduct(sl, frlot, prod);

		checkMaterial(sl, reqSubLotType, frlot);
	}

	/** Returns error if lot has not material at the level of the ERF sublottype */
	protected void checkMaterial(SerLot sl, String reqSubLotType, SerFRLot frlot) {
		// Only Production lots are accepted, and only they reach the sublot hierarchy check.
		if (!frlot.getLotType().equals("Production")) {
			sl.addError(
					"The LotType(Lot)='" + frlot.getLotType() + "' is not equal to the requested Lottype (only 'Production' allowed).");
			return;
		}

		// if lot has the same material type like the requested one then do not check the hierarchy!
		if (frlot.getSubLotType().equals(reqSubLotType)) {
			return;
		}

		try {
			// the SubLotTypes are inside a hierarchy
			Map<String, Integer> sublotTypeMap = ErfSqlDataMgr.getInstance().getDBMaterialType().getMaterialTypesMap();

			int posLotMat = 0;
			try {
				// A type missing from the map makes get return null, the unboxing throws and the
				// exception is swallowed, so the position stays 0; the warnings below fire only
				// for negative positions stored in the map.
				posLotMat = sublotTypeMap.get(frlot.getSubLotType());
			} catch (Exception e) {
			}

			int posReqMat = 0;
			try {
				posReqMat = sublotTypeMap.get(reqSubLotType);
			} catch (Exception e) {
			}
			if (posLotMat < 0) {
				sl.addWarning("The SubLotType(Lot)='" + frlot.getSubLotType() + "' is not in the Hierarchy table!"
						+ "\nMaterial-Check can not be done!");
				return;
			} 
			if (posReqMat < 0) {
				sl.addWarning("The requested SubLotType='" + reqSubLotType + "' is not in the Hierarchy table!"
						+ "\nMaterial-Check can not be done!");
				return;						
			} 
			if (posReqMat > posLotMat) {
				sl.addError("The Lot=" + sl.getLotName() + " has SublotType='" + frlot.getSubLotType()
						+ "'. So it can not be used for the requested SublotType:'" + reqSubLotType + "'.");
						
			}
		} catch (RemoteException e) {
			// Any failure reading the table is a lot error, so the lot cannot be attached in this
			// run.
			sl.addError("Error accessing the material table. The Lot=" + sl.getLotName() + " cannot be checked.");
		} catch (Exception e) {
			sl.addError("Error accessing the material table. The Lot=" + sl.getLotName() + " cannot be checked.");
		}
	}

	private void checkState(SerLot sl, String lotname, SerFRLot frlot) {
		// Any state other than exactly "ACTIVE" is an error.
		if (!frlot.getLotState().equals("ACTIVE"))
			sl.addError("State of " + lotname + " may not have lotstate " + frlot.getLotState() + ", it has to be ACTIVE");
	}

	/**
	 * Check that the Lot and Erf Product same.
	 */
	protected void checkProduct(SerLot sl, SerFRLot frlot, SerFRProdSpec prod) {
		if (prod == null) {
			sl.addError("Product of Lot not found.");
			return;
		}

		if (frlot == null) {
			sl.addError("Lot not found.");
			return;
		}

		String erfProduct = m_list.getProduct();
		// StringUtils.equals treats two nulls as equal; a product mismatch only gives a warning,
		// so the lot can still be attached.
		boolean erfLotSameProduct = StringUtils.equals(frlot.getProdSpecId(), erfProduct);

		final String DIFFERS_IN_PRODUCT = "Lot and Erf Product differs: {0}\n" + "Product(Lot)={1}, Product(Erf)={2}";

		if (!erfLotSameProduct)
			sl.addWarning(MessageFormat.format(DIFFERS_IN_PRODUCT, frlot.getLotName(), frlot.getProdSpecId(), erfProduct));

	}

	private String checkExistingPSMsForLot(String lotname) {

		StringBuffer sb = new StringBuffer();

		SerSiViewExperimentPSMList branchs = ErfSqlDataMgr.getInstance().getDBMDSMain().getExpPSMListForLot(lotname, null,
				0);
		for (int i = 0; i < branchs.size(); i++) {
			SerSiViewExperimentPSM s = branchs.getExpPSM(i);
			// m_sErfid is null until attachLotList sets it, and equals(null) is false, so before
			// that every PSM found counts as belonging to another ERF.
			if (!s.getErfId().equals(m_sErfid)) {

				SplitMergeEnumeration enu_sm = m_erf.getPDListMgr().getErfAreas().elementsSplitMerge();
				while (enu_sm.hasMoreElements()) {
					SplitMerge sm = enu_sm.nextElement();

					String split_oper = sm.getSplitPD().getOperId();

					// A conflict is a PSM of another ERF on a split operation this ERF also uses;
					// one line is added per matching pair, so several split-merges on the same
					// operation repeat the line.
					if (s.getSplitOpeNo().equals(split_oper)) {
						sb.append("For lot " + lotname + " exists at splitpd " + s.getSplitOpeNo() + " a PSM with branch "
								+ s.getBranchId() + ".\n");
					}

				}
			}
		}

		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * Handles Scriptparameters for ERF-ID, PPCD and ship delay of the lot.
	 */
	protected void updateScriptParams(SerLot lot) {

		// The list's PPCD and ship delay apply to every lot alike.
		String ppcd = m_list.getPPCD();
		String shipDelay = m_list.getShipDelay();

		if (lot.hasChangedLotName()) {

			String lotname = lot.getLotName();

			if (!lot.isPSM_Set()) {

				logger.debug("updateScriptParams, at least one psm was set successfully, thats why do not change scriptparam");

			}

			else {
				attachPPCD(lotname, ppcd, lot);
				// ShipDelaySet true (equal values, values that cannot be compared, or a later lot
				// value) keeps the lot's current ship delay.
				if(!lot.isShipDelaySet()) {	attachShipDelay(lotname, shipDelay, lot);	}
				// The ERF-ID goes last because writing it also decides whether the lot is marked
				// as attached.
				attachErfSpecId(lotname, lot);

			}

		}

		// The detach path is separate from the attach path, so a lot with both flags runs both.
		if (lot.isDetach()) {

			String lotname = lot.getLotName();

			try {
				// While other ERFs remain attached, ERF-ID, PPCD and ship delay are left unchanged
				// so those attachments keep their parameters.
				if (isLotAttached_AtOtherErfs(lotname)) {
					logger.debug("updateScriptParams: Lot is attached to other Erfs. Dont change the Scriptparameter!");
					return;
				}
			} catch (Exception e) {
				// A failed query adds an error but does not return, so the ERF-ID check below
				// still runs.
				logger.warn("updateScriptParams - getDBSpecAttachedErfLot", e);
				lot.addError("query for other erfs attached to lot " + lotname + " failed.");
			}

			String scriptparam = ErfSqlDataMgr.getInstance().getDBMDSMain().getScriptParamErfIdForLot(lotname);

			// Parameters are removed only when the ERF-ID parameter holds the ASSIGNED value; any
			// other non-null value leaves all three parameters untouched.
			if (scriptparam != null && scriptparam.equals(txParamValue.m_sScriptValueASSIGNED)) {

				String err = new txParamValue().delScriptParamErfIdForLot(user, pwd, lotname);
				if (err != null) {
					lot.addError(err);
				}
				// PPCD and ship delay are removed even when deleting the ERF-ID failed, and each
				// failure adds its own error.
				detachPPCD(ppcd, lotname, lot);

				detachShipDelay(shipDelay, lotname, lot);

			} else {

				// if it wasn't possible to read the parameter, we cannot
				// determine whether to change it

				if (scriptparam == null) {
					lot.addError("Error during read ERFID-scriptparameter, do not change.");
				} else {
					logger.warn("updateScriptParams: ERFID-scriptparameter was " + scriptparam
							+ ". Thats why it is kept - and PPCD-scriptparameter too.");
				}
			}
		}

	}

	private void attachErfSpecId(String lotname, SerLot sl) {
		// null means the read failed, an empty string means the parameter is free and gets
		// written, and any other value is left in place.
		String scriptparam = ErfSqlDataMgr.getInstance().getDBMDSMain().getScriptParamErfIdForLot(lotname);

		if (scriptparam == null) {
			sl.addError("Error during read ERFID-scriptparameter, do not change.");
		} else if (scriptparam.length() == 0) {
			String err = new txParamValue().setScriptParamErfIdForLot(user, pwd, lotname);
			if (err != null) {
				sl.addError(err);
			} else {
				// it was ok to set the value (i.e. the parameter was empty
				// before) => we can set the attached ok
				// if the lot is re-attached to the same ERF again, but was not done before (e.g. because
				// of technical issues), we should not set the flag unless the ERF-ID is really set again
				// (the attachment has then been done again)
				if(!m_list.isLotScheduledForRedo(sl)) {
					// A lot scheduled for redo is not marked attached until its redo run sets the
					// ERF-ID again.
					sl.setAttachedOk();
				}
			}
		} else {
			// we cannot set the value because there is already one
			// but of course the lot is now attached because of the ERF task
			// we do not have to enter it because of the logic of this method
			// (only applys on empty)
			// set the attachment ok (the attachment was done)!
			if(!m_list.isLotScheduledForRedo(sl)) {
				// An existing value is kept, but the lot still counts as attached unless it is
				// scheduled for redo.
				sl.setAttachedOk();
			}
		}
	}

	/**
	 * write PPCD into MDS
	 */

	public void attachPPCD(String lotname, String ppcd, SerLot sl) {
		if (hasPPCDvalue(ppcd)) {
			// The PPCD is added to the lot's PCRB ids, and the combined string from
			// getPCRBIdString is written instead of the single PPCD.
			sl.getPCRBIds().add(ppcd);
			String err = new txParamValue().setScriptParamPPCD4Lot(user, pwd, lotname, sl.getPCRBIdString());
			if (err != null) {
				sl.addError(err);
			}
		}
	}

	/**
	 * write ship delay into MDS, if the Erf has one
	 */
	public void attachShipDelay(String lotname, String shipDelay, SerLot sl) {
		if (!Helper.isStrEmpty(shipDelay)) {
			// Nothing is written for an empty ship delay, so the lot keeps its current value.
			String err = new txParamValue().setScriptParamShipDelay4Lot(user, pwd, lotname, shipDelay);
			if (err != null) {
				sl.addError(err);
			}
		}
	}

	protected void detachShipDelay(String shipDelay, String lotname, SerLot sl) {
		String err = null;
		if (!Helper.isStrEmpty(shipDelay)) {
			 // The ERF's ship delay value is passed along with the delete; nothing happens for an
			 // empty one.
			 err = new txParamValue().delScriptParamShipDelay4ForLot(user, pwd, lotname,shipDelay);
			 if (err != null) {
					sl.addError(err);
				}
		}
	}

	protected void detachPPCD(String ppcd, String lotname, SerLot sl) {
		String err = null;
		if (hasPPCDvalue(ppcd)) {
			// Only a PPCD passing hasPPCDvalue leads to a delete.
			err = new txParamValue().delScriptParamPPCD4ForLot(user, pwd, lotname, ppcd);
			if (err != null) {
				sl.addError(err);
			}
		}
	}

	/**
	 * If Lot have to be detached, check first if the Lot is attached at other ERF's. If so: Dont change the
	 * ScriptarameterERF-ID
	 */
	private boolean isLotAttached_AtOtherErfs(String lotname) throws Exception {
		String[] attachedErfs = ErfSqlDataMgr.getInstance().getDBSpecAttachedErfLot().getAttachedErfIdForLot(lotname);
		// The lot counts as attached elsewhere when the DB lists more than one ERF id for it, e.g.
		// two ids; one id or none lets the detach clear the parameters.
		return attachedErfs != null && attachedErfs.length > 1;
	}

	private boolean hasPPCDvalue(String ppcd) {
		// null, "None" and "" all count as no PPCD, e.g. "None" writes and deletes nothing.
		return ppcd != null && !ppcd.equals("None") && !ppcd.equals("");
	}

	/**
	 * Sets PSM's for the SplitMerges of ERF, for the lot of branch-type Routen
	 */
	private void createPSMs(SerLot lot) {

		// In a redo run nothing is cancelled; PSMs are only created again for lots that need
		// attaching.
		if (m_list.isLotScheduledForRedo(lot)) {
			/*
			 * Only the newly added PSMs have to be attached to this lot.
			 */
			if ((lot.isAtOtherRev() && !lot.isDetach()) || lot.hasChangedLotName()) {
				_createPSMOfLot(lot);
			}
		} else {
			// Cancelling comes first so a lot moving between revisions loses its old PSMs before
			// new ones are created.
			if (((lot.isAtOtherRev() && !lot.isDetach()) || lot.isDetach())) {
				_cancelPSMOfLot(lot);
			}
			if (((lot.isAtOtherRev() && !lot.isDetach()) || lot.hasChangedLotName())) {
				_createPSMOfLot(lot);
			}
		}
	}

	/**
	 * Creates the PSMs for the SplitMerges of ERF for this lot. If one of them fails, the PSMs already created are
	 * cancelled again.
	 */
	private void _createPSMOfLot(SerLot sl) {

		// Records every PSM set in this call so a later failure can cancel exactly those.
		ArrayList<txPSMs> l_SuccessfullyAppliedPSMs = new ArrayList<txPSMs>();

		String lotname = sl.getLotName();
		SplitMergeEnumeration enu_sm = m_erf.getPDListMgr().getErfAreas().elementsSplitMerge();
		boolean bPSMOk = true;
		// bPSMOk ends the loop at the next test; the labelled continue also skips setPSM for the
		// current split-merge.
		splitMergeLoop: while (enu_sm.hasMoreElements() && bPSMOk) {
			SplitMerge sm = enu_sm.nextElement();
			ArrayList<txPSMs> l_BranchPSMList = new ArrayList<txPSMs>();

			// Set main PSM
			txPSMs l_MainPSM = new txPSMs(user, pwd, lotname, m_sErfid);
			l_MainPSM.setOriginalOperation(sm.getSplitPD().getOperId());
			l_MainPSM.setSplitOperation(sm.getSplitPD().getOperId());
			l_MainPSM.setProduct(m_erf.getGeneral().getErfProduct());
			l_MainPSM.setOriginalRoute(m_erf.getGeneral().getErfPrimaryRoute());
			l_MainPSM.setSplitRoute(m_erf.getGeneral().getErfPrimaryRoute());
			l_MainPSM.setHoldflag(sm.getHoldflag());
			boolean isDynamic = m_erf.getGeneral().isBranchTypeDynamic();
			for (int j = 0; j < sm.getSplitMergeLotCount(); j++) {
				SplitMergeLot sml = sm.getSplitMergeLot(j);

				// A null wafer list fails the lot without an error added here, while an empty list
				// adds the no-wafers error.
				Vector<String> vecWafers = sl.getWaferIdVec4Split(sml);
				if (vecWafers == null) {
					bPSMOk = false;
					continue splitMergeLoop;
				}
				if (vecWafers.size() == 0) {
					sl.addError(NO_WAFERS_IN_SPLIT + sml.getLotname() + CREATION_OF_PSM_NOT_POSSIBLE);
					bPSMOk = false;
					continue splitMergeLoop;
				}

				// without error -> create PSM
				l_MainPSM.addExpLotDetail(sml.getPDList().getNameMainPD_SV(), sml.getJoinPD().getOperId(),
						sm.getMergePD().getOperId(), vecWafers, isDynamic);

				// Set child PSMs if there are LotSplits under LotSpilt
				for (int l_BranchSplitMergeIdx = 0; l_BranchSplitMergeIdx < sml.getPDList().getListPSMs()
						.getSplitMergeCount(); l_BranchSplitMergeIdx++) {
					SplitMerge l_BranchSplitMerge = sml.getPDList().getListPSMs().getSplitMerge(l_BranchSplitMergeIdx);

					// One PSM per nested split-merge, splitting from the branch route at the
					// nested split operation, with the top-level split operation as its original
					// operation.
					txPSMs l_SplitMergePSM = new txPSMs(user, pwd, lotname, m_sErfid);
					l_SplitMergePSM.setOriginalRoute(m_erf.getGeneral().getErfPrimaryRoute());
					l_SplitMergePSM.setOriginalOperation(sm.getSplitPD().getOperId());
					l_SplitMergePSM.setSplitRoute(sml.getPDList().getNameMainPD_SV());
					l_SplitMergePSM.setSplitOperation(l_BranchSplitMerge.getSplitPD().getOperId_SV());
					l_SplitMergePSM.setHoldflag(l_BranchSplitMerge.getHoldflag());

					for (int l_BranchSplitMergeLotIdx = 0; l_BranchSplitMergeLotIdx < l_BranchSplitMerge
							.getSplitMergeLotCount(); l_BranchSplitMergeLotIdx++) {
						SplitMergeLot l_BranchSplitMergeLot = l_BranchSplitMerge
								.getSplitMergeLot(l_BranchSplitMergeLotIdx);

						Vector<String> l_BranchWafers = sl.getWaferIdVec4Split(l_BranchSplitMergeLot);
						if (l_BranchWafers == null) {
							bPSMOk = false;
							continue splitMergeLoop;
						}
						if (l_BranchWafers.size() == 0) {
							sl.addError(NO_WAFERS_IN_SPLIT + l_BranchSplitMergeLot.getLotname()
							+ CREATION_OF_PSM_NOT_POSSIBLE);
							bPSMOk = false;
							continue splitMergeLoop;
						}

						l_SplitMergePSM.addExpLotDetail(l_BranchSplitMergeLot.getPDList().getNameMainPD_SV(),
								l_BranchSplitMergeLot.getJoinPD().getOperId_SV(),
								l_BranchSplitMerge.getMergePD().getOperId_SV(), l_BranchWafers, isDynamic);

					}
					l_BranchPSMList.add(l_SplitMergePSM);
				}
			}

			// Sends the main PSM with the wafer details of every branch of this split-merge at
			// once.
			l_MainPSM.setPSM();

			if (l_MainPSM.hasError()) {
				logger.error("Error while performing creation Main-PSM for Erf <" + m_erf.getErfId() + ">, Lot <"
						+ l_MainPSM.getLotfamilyid() + ">. Reason: <" + l_MainPSM.getError() + ">");
				// 554: experimental lot control already done
				if (l_MainPSM.getLastReturnCode().equals(String.valueOf(554))) {
					if (m_list.isLotScheduledForRedo(sl)) {
						logger.warn("RC_EXPLOT_ALREADY_DONE occurred on PSM. isLotScheduledForRedo(sl) == true");
						sl.addWarning("Skipped already done PSM for Lot " + sl.getLotName() + "!" + "\n"
								+ "    PSM split route: " + l_MainPSM.getSplitRoute() + " / split operation: "
								+ l_MainPSM.getSplitOperation());
					} else {
						logger.warn("RC_EXPLOT_ALREADY_DONE occurred on PSM. new AttachmentRedo(sl) / bPSMOk = false");
						AttachmentRedo redo = new AttachmentRedo(sl);
						redo.setConfirmationTitle(EXPERIMENTAL_LOT_CONTROL_ALREADY_DONE);
						redo.setConfirmMessage("Lot " + sl.getLotName() + " not attached because PSM was already done!" + "\n"
								+ "    PSM split route: " + l_MainPSM.getSplitRoute() + " / PSM split operation: "
								+ l_MainPSM.getSplitOperation() + "\n\n"
								+ "Do you want to retry and create as many PSMs as possible for this lot?");
						m_list.getAttachmentRedos().put(sl, redo);
						bPSMOk = false;
					}
				} else {
					sl.addError(l_MainPSM.getError());
					bPSMOk = false;
				}
			} else {
				// Only PSMs actually set are recorded; a skipped 554 PSM is not cancelled on
				// rollback.
				l_SuccessfullyAppliedPSMs.add(l_MainPSM);
			}
			if (l_MainPSM.hasWarning()) {
				logger.warn("Warning while performing creation Main-PSM for Erf <" + m_erf.getErfId() + ">, Lot <"
						+ l_MainPSM.getLotfamilyid() + ">. Reason: <" + l_MainPSM.getError() + ">");
				sl.addWarning(l_MainPSM.getWarning());
			}

			// set child PSMs if there are LotSplits under LotSplit
			if (bPSMOk) {
				for (txPSMs l_BranchPSM : l_BranchPSMList) {
					l_BranchPSM.setPSM();
					if (l_BranchPSM.hasError()) {
						logger.error("Error while performing creation Branch-PSM for Erf <" + m_erf.getErfId() + ">, Lot <"
								+ l_BranchPSM.getLotfamilyid() + ">. Reason: <" + l_BranchPSM.getError() + ">");
						// 554: experimental lot control already done
						if (l_BranchPSM.getLastReturnCode().equals(String.valueOf(554))) {
							if (m_list.isLotScheduledForRedo(sl)) {
								logger.warn("RC_EXPLOT_ALREADY_DONE occurred on PSM. isLotScheduledForRedo(sl) == true");
								sl.addWarning("Skipped already done PSM for Lot " + sl.getLotName() + "!" + "\n"
										+ "    PSM original route: " + l_BranchPSM.getOriginalRoute() + " / original operation: "
										+ l_BranchPSM.getOriginalOperation() + "\n" + "    PSM split route: "
										+ l_BranchPSM.getSplitRoute() + " / split operation: "
										+ l_BranchPSM.getSplitOperation());
							} else {
								logger.warn("RC_EXPLOT_ALREADY_DONE occurred on PSM. new AttachmentRedo(sl) / bPSMOk = false");
								AttachmentRedo redo = new AttachmentRedo(sl);
								redo.setConfirmationTitle(EXPERIMENTAL_LOT_CONTROL_ALREADY_DONE);
								redo.setConfirmMessage("Lot " + sl.getLotName() + " not attached because PSM was already done!"
										+ "\n" + "    PSM original route: " + l_BranchPSM.getOriginalRoute()
										+ " / original operation: " + l_BranchPSM.getOriginalOperation() + "\n"
										+ "    PSM split route: " + l_BranchPSM.getSplitRoute() + " / split operation: "
										+ l_BranchPSM.getSplitOperation() + "\n\n"
										+ "Do you want to retry and create as many PSMs as possible for this lot?");
								m_list.getAttachmentRedos().put(sl, redo);
								bPSMOk = false;
								// Leaves the branch list; bPSMOk false then also ends the outer
								// loop.
								break;
							}
						} else {
							sl.addError(l_BranchPSM.getError());
							bPSMOk = false;
							break;
						}
					} else {
						l_SuccessfullyAppliedPSMs.add(l_BranchPSM);
					}
					if (l_BranchPSM.hasWarning()) {
						logger.warn("Warning while performing creation PSM for Erf <" + m_erf.getErfId() + ">, Lot <"
								+ l_BranchPSM.getLotfamilyid() + ">. Reason: <" + l_BranchPSM.getError() + ">");
						sl.addWarning(l_BranchPSM.getWarning());
					}
				}
			}
		}

		if (bPSMOk) {
			logger.debug("Creation of <" + l_SuccessfullyAppliedPSMs.size() + "> PSMs for spec <" + sl.getSpecId()
					+ "> specrev <" + sl.getSpecRev() + "> and lot <" + sl.getLotName() + "> was successful!");
			// On success the redo entry is removed so the lot no longer counts as scheduled for
			// redo.
			sl.setPSMOk();
			// succeeded at least to either attach the lot or created the PSMs if redos exist, remove it!
			m_list.getAttachmentRedos().remove(sl);
		} else { // There was error on MainPSM or Child-PSM
			// We should delete on MDS all PSMs, which WERE successfully set to the lot before error occurred
			logger.warn("There was at least one error at creation of either the main PSM or child PSMs, trying to rollback...");
			// Rollback cancels each recorded PSM in creation order; cancel failures are only
			// logged and add nothing to the lot.
			sl.setPSMnotOk();
			for (txPSMs l_PSMToDelete : l_SuccessfullyAppliedPSMs) {
				txPSMs psm = cancelPSM(l_PSMToDelete.getLotfamilyid(), l_PSMToDelete.getSplitOperation(),
						l_PSMToDelete.getSplitRoute(), l_PSMToDelete.getOriginalOperation(),
						l_PSMToDelete.getOriginalRoute());
				if (psm.hasError()) {
					logger.error("Error while performing cancelling PSM for Erf <" + m_erf.getErfId() + ">, Lot <"
							+ psm.getLotfamilyid() + "> on clean up. Reason: <" + psm.getError() + ">");

				}
				if (psm.hasWarning()) {
					logger.warn("Warning while performing cancelling PSM for Erf <" + m_erf.getErfId() + ">, Lot <"
							+ psm.getLotfamilyid() + "> on clean up. Reason: <" + psm.getError() + ">");
				}
			}
		}
	}

	/**
	 * Cancel the PSM's of this erf for this lot
	 */
	private void _cancelPSMOfLot(SerLot sl) {

		String lotname = sl.getLotName();

		// Reads the PSMs of this ERF for the lot family.
		SerSiViewExperimentPSMList psmlist = ErfSqlDataMgr.getInstance().getDBMDSMain().getExpPSMListForLotFamily(lotname,
				m_sErfid, 0);

		Hashtable<String, SerSiViewExperimentPSM> hshSplitPds = new Hashtable<String, SerSiViewExperimentPSM>();

		for (int j = 0; j < psmlist.size(); j++) {

			String splitMainPDId = psmlist.getExpPSM(j).getSplitMainPDId();
			String splitOperation = psmlist.getExpPSM(j).getSplitOpeNo();

			String originalMainPDId = psmlist.getExpPSM(j).getOriginalMainPDId();
			String originalOperation = psmlist.getExpPSM(j).getOriginalOpeNo();

			// The key joins split route, split operation, original route and original operation,
			// e.g. "B1|200|M|100", so two entries with the same four values are cancelled once.
			hshSplitPds.put(splitMainPDId + "|" + splitOperation + "|" + originalMainPDId + "|" + originalOperation,
					psmlist.getExpPSM(j));
		}

		Enumeration<String> enu = hshSplitPds.keys();

		// Hashtable keys come in no defined order, so the cancel order is arbitrary.
		while (enu.hasMoreElements()) {
			String key = enu.nextElement();
			SerSiViewExperimentPSM l_CurrentPSM = hshSplitPds.get(key);
			txPSMs psm = cancelPSM(l_CurrentPSM.getLotFamilyId(), l_CurrentPSM.getSplitOpeNo(), l_CurrentPSM.getSplitMainPDId(), l_CurrentPSM.getOriginalOpeNo(), l_CurrentPSM.getOriginalMainPDId());
			if (psm.hasError()) {
				sl.addError(psm.getError());
			}
			else{
				// Any successful cancel marks the lot's PSMs ok, while each failure adds its own
				// error.
				sl.setPSMOk();
			}
			if (psm.hasWarning()) {
				sl.addWarning(psm.getWarning());
			}

		}
	}

	/**
	 * Cancel the PSM.
	 */
	private txPSMs cancelPSM(String p_LotID, String p_SplitOperation, String p_SplitMainPDId, String p_OriginalOperation, String p_OriginalMainPDId) {
		// A cancel needs only lot, product and the four route and operation values; no wafers are
		// set.
		txPSMs psm = new txPSMs(user, pwd, p_LotID, m_sErfid);
		psm.setProduct(m_erf.getGeneral().getErfProduct());
		psm.setSplitOperation(p_SplitOperation);
		psm.setSplitRoute(p_SplitMainPDId);
		psm.setOriginalOperation(p_OriginalOperation);
		psm.setOriginalRoute(p_OriginalMainPDId);
		psm.cancelPSM();
		return psm;
	}

	private boolean hasPreVersionSamplePDs() {
		// Does last Version of ERF have sampling ?

		String specid = m_erf.getSpecSystem().getSPECID();
		String specrev = m_erf.getSpecSystem().getSPECREV();

		// The previous revision's ERF is read from the DB; any missing step in the lookup counts
		// as no sampling.
		SerializableErfSpec prevErfSpec = getPreviousErfSpec(specid, specrev);

		if (prevErfSpec == null) {
			return false;
		}

		// load the sampling information of the related ERF from the DB

		PDListMgr pdl_mgr = prevErfSpec.getPDListMgr();

		Vector<PD> allSamplePDs = pdl_mgr.getAllSamplePDs();
		// no sampling PDs at all
		if (allSamplePDs == null || allSamplePDs.size() == 0) {
			logger.debug("hasPreVersionSamplePDs: PreRev has no samplePDs");
			return false;
		}
		logger.debug("hasPreVersionSamplePDs: PreRev has samplePDs");
		return true;
	}

	private SerializableErfSpec getPreviousErfSpec(String specid, String specrev) {

		// An empty previous version means there is no earlier revision.
		String preRev = SpecSysMgr.getInstance().getPreviousVersion(specrev);
		if (Helper.isStrEmpty(preRev)) {
			return null;
		}
		logger.debug("hasPreVersionSamplePDs: preRev = " + preRev);
		SerializableSpecSystem sss = ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().get(specid, preRev);
		int erfId4PrevRev = sss.getErfid();
		logger.debug("hasPreVersionSamplePDs: erfId4PrevRev = " + erfId4PrevRev);
		// A negative ERF id means no ERF is stored for the previous revision.
		if (erfId4PrevRev < 0) {
			return null;
		}

		SerializableErfSpec prevErfSpec = null;
		prevErfSpec = ErfSqlDataMgr.getInstance().getDBSpec().get(erfId4PrevRev);

		return prevErfSpec;
	}

	private boolean notifyClient(String message) {
		if (notifier != null) {
			try {
				notifier.notifyMe(Helper.getStringEmpty(message));
			} catch (Exception ex) {
				// Any exception from the callback counts as a lost client and returns false, which
				// makes attachLotList stop before the next lot.
				logger.error("Callback to client failed! Connection lost? ABORTING lot attachment NOW!");
				return false;
			}
		}
		return true;
	}

	private PcrbApprovalStatus checkPCRBApprovalStatus() throws PCRBCommunicationFailedException {
		return PCRBUtils.validatePCRBApprovalStatus(EMService.getInstance().getPcrbMQEndpointService(), m_erf);
	}

	private boolean checkPCRBLotCount(SerLot lot) throws PCRBCommunicationFailedException {
		// if the remaining lot count at pcrb is not positive, then the lot must not be attached
		PcrbGetLotCountResponse remainingLotCount = PCRBUtils
				.getPCRBLotCount(EMService.getInstance().getPcrbMQEndpointService(), m_erf);

		// An invalid PCRB number and a count of zero or less both add a lot error, e.g. a count of
		// 0 fails and 1 passes; the count is not changed here.
		if (remainingLotCount.isPcrbNumberInvalid()) {
			lot.addError("Invalid PCRB " + m_erf.getGeneral().getPPCD() + " for this ERF.");
			return false;
		}

		if (remainingLotCount.getLotCount() <= 0) {
			lot.addError("Remaining lot count at PCRB is zero.");
			return false;
		}
		return true;
	}

	private void attachLotToPCRB(SerLot lot) throws PCRBCommunicationFailedException {
		String pcrbNumber = m_erf.getGeneral().getPPCD();
		String lotName = lot.getLotName();

		logger.debug("Attaching lot '" + lotName + "' to PCRB '" + pcrbNumber + "'.");

		// Registers the lot at the PCRB; the remaining count in the response is only logged.
		PcrbLotAttachResponse remainingLotCountAfterUpdate = PCRBUtils
				.updatePCRBLotAttachList(EMService.getInstance().getPcrbMQEndpointService(), m_erf, lot);

		logger.debug("Attaching lot '" + lotName + "' to PCRB '" + pcrbNumber
				+ "' finished successfully. Remaining lot count at PCRB is "
				+ remainingLotCountAfterUpdate.getRemainingLotCount());
	}

	private boolean arePCRBOperationNecessary() {
		String pcrbNumber = m_erf.getGeneral().getPPCD();
		// An empty or none-value PPCD disables PCRB work whatever the interlock setting is.
		if (StringUtils.isEmpty(pcrbNumber) || Helper.isNoneValue(pcrbNumber)) {
			return false;
		}

		EMService emService = EMService.getInstance();
		return emService.isPcrbInterlockEnabled();
	}

	private boolean isPorQlot(SerLot lot) {
		EMService emService = EMService.getInstance();
		try {
			Map<String, List<String>> sublotTypes = emService.getSublotTypes();
			String subLotTypeForLot = emService.getSubLotTypeForLot(lot.getLotName());
			// A lot is P or Q when its sublot type is listed under "PROD" or "QUAL"; a missing key
			// makes get return null and contains throw, which is caught so the lot counts as
			// neither.
			if (sublotTypes.get("PROD")
					.contains(subLotTypeForLot)) {
				return true;
			}
			if (sublotTypes.get("QUAL")
					.contains(subLotTypeForLot)) {
				return true;
			}
		} catch (Exception e) {
			logger.error("Unable to determine the sub lot type.", e);
		}
		return false;
	}

}
