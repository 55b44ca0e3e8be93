package com.jalderia.erfsa.bl.workflow;

import com.jalderia.erfsa.bl.approval.SpecSysMgr;
import com.jalderia.erfsa.bl.approval.SpecTransformMgr;
import com.jalderia.erfsa.bl.brms.BRMSException;
import com.jalderia.erfsa.bl.brms.BRMSMgr;
import com.jalderia.erfsa.bl.brms.BRMSMgrConfig;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.ldap.ILDAPMgr;
import com.jalderia.erfsa.ldap.LDAPException;
import com.jalderia.erfsa.ldap.LDAPExceptionType;
import com.jalderia.erfsa.ldap.LDAPMgr;
import com.jalderia.erfsa.ldap.LDAPUtils;
import com.jalderia.erfsa.log.MonitorTool;
import com.jalderia.erfsa.notification.NotificationException;
import com.jalderia.erfsa.notification.NotificationMgr;
import com.jalderia.erfsa.serializables.ApproverGroupResult;
import com.jalderia.erfsa.serializables.ErfSpecWFActionsAllowed;
import com.jalderia.erfsa.serializables.ReviewGroupResult;
import com.jalderia.erfsa.serializables.SetupGroupResult;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.ScriptProxy;
import com.jalderia.fabgui.pfm.data.PFMEventObject;
import com.jalderia.specsys.bl.SpecSysException;
import com.jalderia.specsys.entities.SpecApprovalHistory;
import com.jalderia.specsys.serializables.ErfSpecItem;
import com.jalderia.specsys.serializables.SubmitSpecRev;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WFMgr {
	private static WFMgr instance = null;
	private Logger logger = LoggerFactory.getLogger(WFMgr.class);
	private Map<String,String> config;
	private static String PFMCLASSNAME = "WFMgr";
	
	protected static final String SPECTYPE = "ERF"; 
	
	private SpecTransformMgr m_SpectypesTransformMgr = new SpecTransformMgr();
	
	protected WFMgr() {}
	
	/**
	 * This getter is lazy and not synchronized. Two threads calling it at first use can each
	 * create their own instance.
	 */
	public static WFMgr getInstance() {
		if(instance == null)
			instance = new WFMgr();
		return instance;
	}
	
	public void setConfig(Map<String,String> config) {
		this.config = config;
	}
	
	public Map<String, String> getConfig() {
		return this.config;
	}
	
	protected String getCfgProperty(String key, String defaultValue) throws WFException {
		// A key that is absent always throws. The default is used only when the key is present but
		// its value is null.
		if(!config.containsKey(key)) throw new WFException(100, String.format("Missing config entry: %s", key));
		String value = config.get(key);
		if(value == null) {
			if(defaultValue != null)
				return defaultValue;
			else
				throw new WFException(100, String.format("Missing config entry: %s", key));			
		} else {
			return value;
		}
	}
	
	protected Set<String> getCfgPropertyList(String key) throws WFException {
		// This throws when no config is set at all, or when the key is absent. A null or blank
		// value gives an empty set.
		if(config == null || !config.containsKey(key)) throw new WFException(100, String.format("Missing config entry: %s", key));
		return parseArrayStr(config.get(key));
	}
	
	/**
	 * The string is split on "|", and empty tokens are skipped. Example: "10|11||12" gives {10,
	 * 11, 12}.
	 */
	private static Set<String> parseArrayStr(String str) {
		Set<String> result = new HashSet<String>();
		if(Helper.isStrBlank(str)) return result;
		StringTokenizer st = new StringTokenizer(str, "|");
		while(st.hasMoreTokens()) {
			result.add(st.nextToken());
		}
		return result;
	}
	
	public void setSpectypeTransformLocation(String s) {
		this.m_SpectypesTransformMgr.setSpectypesTransformLocation(s);
	}
	
	public String getSpectypeTransformLocation() {
		return this.m_SpectypesTransformMgr.getSpectypesTransformLocation();
	}
	
	/**
	 * 0. check erf being in right state
	 * 1. determine module for all erf areas
	 * 2. transform erf spec into rule-compatible spec
	 * 3. save pre or new spec rev with transformed spec and return a SpecItem
	 * 4. call document rules : notify reviewer, dispatch task to reviewer
	 * @param action							action to be executed
	 * @param erf								erf to execute the action with
	 * @param comment							comment for the action
	 * @param executingUser				user indicator who executes the action
	 * @return SerializableErfSpec 	- The erf-spec after executing the action. This might be changed depending on the given action
	 * @throws WFException
	 * @throws LDAPException
	 * @throws BRMSException
	 * @throws NotificationException
	 * @throws SpecSysException 
	 */
	public SerializableErfSpec wfActionErfSpec(WFActionsEnum action, SerializableErfSpec erf, String comment, String executingUser) throws WFException, LDAPException, BRMSException, NotificationException, SpecSysException {
		PFMEventObject po = MonitorTool.beginMeasurement(PFMCLASSNAME, "wfActionErfSpec", 
				MessageFormat.format("action = {0}, erfid = {1}, userid = {2}", 
						action.getActionname(), 
						String.valueOf(erf.getErfId()),
						executingUser));
		logger.info(MessageFormat.format("wfActionErfSpec, action = {0}, erfid = {1}, specId = {2}, specRev = {3}, userid = {4}", 
				action.getActionname(), 
				String.valueOf(erf.getErfId()),
				erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECID():"-",
				erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECREV():"-",
				executingUser));
		// The state and role check runs before any action, so an action that is not allowed throws
		// WFException 101 before anything changes.
		checkErfBeeingInRightSRState(erf, action, executingUser);
		if(action == WFActionsEnum.LOTATTACH) {
			wfActionErfSpec_lotattach(action, erf, comment, executingUser);
		} else if(		
				action == WFActionsEnum.SUBMIT 
			     || action == WFActionsEnum.RESUBMIT
				   || action == WFActionsEnum.SUBMITREPAIR
				   || action == WFActionsEnum.CANCEL
				   || action == WFActionsEnum.TOTERMINATE			   
				) {
			wfActionErfSpec_submit(action, erf, comment, executingUser);
		} else {
			// action not implemented
			throw new WFException(-1, "Action not yet implemented: " + action.getActionname());
		}
		// erf.getSpecSystem() must not be null at this point. The submit path reloads it, and the
		// lot attach path reads it before this line.
		logger.debug("wfActionErfSpec, result =  " + erf.getSpecSystem().getSPECID() + ", " + erf.getSpecSystem().getSPECREV());
		MonitorTool.endMeasurement(po);
		return erf;
	}

	protected void wfActionErfSpec_lotattach(
			WFActionsEnum action, 
			SerializableErfSpec erf,
			String comment, 
			String executingUser) throws SpecSysException, LDAPException, NotificationException, WFException {
		logger.info(MessageFormat.format("wfActionErfSpec_lotattach, action = {0}, erfid = {1}, specId = {2}, specRev = {3}, userid = {4}", 
				action.getActionname(), 
				String.valueOf(erf.getErfId()),
				erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECID():"-",
				erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECREV():"-",
				executingUser));
		SubmitSpecRev sr = null;
		SpecApprovalHistory result = null;
		boolean bStateUnchanged = true;
		sr = SpecSysMgr.getInstance().loadSpec(erf.getSpecSystem().getSPECID(), erf.getSpecSystem().getSPECREV());
		// State 10 is the target state of a lot attach. If the revision is already in it, only a
		// history entry is added and the EFFECTIVE notification is not sent again.
		bStateUnchanged = sr.getSpecRevStateID() == 10;
		
		Vector<String> grpnames = getAllowedRolenamesForAction(erf,action, executingUser);
		SpecApprovalHistory sah = new SpecApprovalHistory();
		sah.setApprovalstate("LOT ASSIGNED");
		sah.setComment(comment);
		sah.setRolenames(grpnames);
		sah.setSpecId(erf.getSpecSystem().getSPECID());
		sah.setSpecRev(erf.getSpecSystem().getSPECREV());
		sah.setUserId(executingUser);
		
		// if the spec is already in state 10, only add an approval history entry
		if(!bStateUnchanged) {
			result = SpecSysMgr.getInstance().updateSpecState(erf.getSpecSystem().getSPECID(), 
					erf.getSpecSystem().getSPECREV(), 
					10, 
					sah);

			// notify about the state change to effective
			NotificationMgr.getInstance().notifyStateChange("EFFECTIVE", comment, ErfSqlDataMgr.getInstance().getDBSpec().get(erf.getErfId()));
		} else {
			result = SpecSysMgr.getInstance().addSpecApprovalHistory(sah);
		}
		NotificationMgr.getInstance().notifyLotAssign("Attached lots: "+comment, erf);
		
		// update erf_attachedlots report data
		try {
			ErfSqlDataMgr.getInstance().getDBReportData().updateAttachedLotsErfReport(erf.getSpecSystem().getSPECID(), erf.getSpecSystem().getSPECREV());
		} catch(Exception e) {
			logger.error("wfActionErfSpec, updating report table");
		}
		
		// update erfrevstate_history report data
		insertErfStateForReportHistory(erf, result==null?null:result.getHistIdx());
	}

	private void insertErfStateForReportHistory(SerializableErfSpec erf, Long histIdx) {
		try {
			SubmitSpecRev sr = SpecSysMgr.getInstance().loadSpec(erf.getSpecSystem().getSPECID(), erf.getSpecSystem().getSPECREV());
			ErfSqlDataMgr.getInstance().getDBReportData().insertErfRevStateHistory(erf.getErfId(), sr.getSpecRevState(), histIdx);
		} catch(Exception e) {
			logger.error("Exception update ERFREVSTATE History Report"+e.getMessage(), e);
		} 
	}

	protected void wfActionErfSpec_submit(WFActionsEnum action, 
			SerializableErfSpec erf,
			String comment, 
			String executingUser) 
					throws SpecSysException, 
					BRMSException, 
					WFException, 
					NotificationException, 
					LDAPException {
		logger.info(MessageFormat.format("wfActionErfSpec_submit, action = {0}, erfid = {1}, specId = {2}, specRev = {3}, userid = {4}", 
				action.getActionname(), 
				String.valueOf(erf.getErfId()),
				erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECID():"-",
				erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECREV():"-",
				executingUser));
		// retrieve the previous processinstanceid of the given erf or null
		if(erf.getSpecSystem() == null) {
			logger.error("The erf spec specsystem is null");
			throw new WFException(118,"The erf spec system is not valid.");
		}
		logger.debug(MessageFormat.format("ProcessInstanceId of erfid {0} ({1}/{2}): {3}"
				, String.valueOf(erf.getErfId())
				, erf.getSpecSystem().getSPECID()
				, erf.getSpecSystem().getSPECREV()
				, String.valueOf(erf.getSpecSystem().getProcessInstanceId())));
		// reload specsystem from the database
		erf.setSpecSystem(ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().get(erf.getErfId()));
		logger.debug(MessageFormat.format("Updated ProcessInstanceId of erfid {0} ({1}/{2}): {3}"
				, String.valueOf(erf.getErfId())
				, erf.getSpecSystem().getSPECID()
				, erf.getSpecSystem().getSPECREV()
				, erf.getSpecSystem().getProcessInstanceId()));
						
		// determine/check requestor user, requires LDAP access
		String requestorName = null;
		if(erf.getGeneral() != null && erf.getGeneral().getRequester() != null && erf.getGeneral().getRequester().userId != null && !erf.getGeneral().getRequester().userId.isEmpty()) {
			String userId = erf.getGeneral().getRequester().userId;
			try {
				requestorName = LDAPUtils.getSingleUserAttributeValue(LDAPMgr.getInstance(), userId, "userPrincipalName", userId);
			} catch(LDAPException ex) {
				// Only for CANCEL and TOTERMINATE may a requestor who is missing from LDAP be
				// replaced by the raw user id. For every other action, and for any other LDAP
				// error, requestorName stays null and the blank check below throws.
				if(ex.getExceptionType()==LDAPExceptionType.EMPTY_SEARCH_RESULT && (action == WFActionsEnum.CANCEL || action == WFActionsEnum.TOTERMINATE)) {
					requestorName = userId;
				}
			}
			logger.debug("requestorName: " + requestorName);
			if(StringUtils.isBlank(requestorName)) {
				logger.error("The requestor name was not accessable or contains no data.");
				throw new WFException(117,"The erf spec does not contain a requestor user.");
			}
			
			// prepare data
			String specid = erf.getSpecSystem().getSPECID();
			String specrev = getLatestRev(specid);
			
			// determine the module of the given erfspec
			determineModule(action, erf);
			
			// transform the erfspec, but only in action types requiring this (e.g. submit)
			byte[] content = null;
			// Only the submit-type actions produce newly transformed content. TOTERMINATE reuses
			// the stored content of the latest revision, and CANCEL leaves content null.
			if(action == WFActionsEnum.SUBMIT || action == WFActionsEnum.RESUBMIT || action == WFActionsEnum.SUBMITREPAIR) {
				content = transformErfspec(erf);
			} else if(action == WFActionsEnum.TOTERMINATE) {
				// for terminating, the content of the latest spec rev is reused
				try {
					content = SpecSysMgr.getInstance().getErfSpecContent(specid, specrev);
				} catch(Exception e) {
					logger.error("Error getting spec content on action TOTERMINATE", e);
					throw new WFException(115,"Error getting spec content on action TOTERMINATE: "+e.getMessage());
				}
			} else {
				// action is cancel
			}
			
			// retrieve document rule results
			logger.debug("wfActionErfSpec, calling ScriptProxy getReviewGroups, getApproverGroups, getSetupGroups");
			// This vector is filled by the resubmit and repair rule calls below, and is then
			// handed on to saveErfSpec.
			Vector<SpecApprovalHistory> historyNoReapprovalNeeded = new Vector<SpecApprovalHistory>();
			HashSet<ReviewGroupResult> reviewGroups = calcReviewGroups(action, erf, specid, specrev);
			ArrayList<ApproverGroupResult> approverGroups = calcApproverGroups(action, erf, specid, specrev, content, historyNoReapprovalNeeded);
			HashSet<SetupGroupResult> setupGroups = calcSetupGroups(action, erf, specid, specrev, content, historyNoReapprovalNeeded);											

			logger.debug("wfActionErfSpec, results of ScriptProxy.getReviewGroups:"+reviewGroups);
			logger.debug("wfActionErfSpec, results of ScriptProxy.getApproverGroups:"+approverGroups);
			logger.debug("wfActionErfSpec, results of ScriptProxy.setupGroups:"+setupGroups);
			logger.debug("wfActionErfSpec, results of ScriptProxy historyNoReapprovalNeeded:"+historyNoReapprovalNeeded.size());
			
			// check the groups, result is a failed list of groups 
			logger.debug("wfActionErfSpec, calling LDAP-check");
			// The groups are checked against LDAP before anything is saved or aborted. If a group
			// fails, notifyFailedGroups throws, and the spec system and BRMS are left as they
			// were.
			List<GroupResolveError> failedGroupList = checkGroups(reviewGroups, approverGroups, setupGroups);

			// notify about failed groups, throws if there are any
			notifyFailedGroups(erf, failedGroupList);									
			
			Collection<ReviewGroupResult> mergedReviewGroups = reviewGroups;
			// notifyFailedGroups does nothing if failedGroupList is empty, so we continue
			Collection<ApproverGroupResult> mergedApproverGroups = mergeApproverGroups(approverGroups);
			Collection<SetupGroupResult> mergedSetupGroups = setupGroups;
			
			// create documenting comment
			String comment2 = buildDocumentingRuleResults(erf, mergedApproverGroups, mergedReviewGroups);
			String comment3 = comment!=null&&comment.length()>0?comment+"\n"+comment2:comment2;
			
			// The auto-approved groups are removed only after the documenting comment is built, so
			// that the comment still lists them under "AutoApproved Groups".
			mergedReviewGroups = removeAutoReviewGroupList(mergedReviewGroups);
			mergedApproverGroups = removeAutoApproverGroupList(mergedApproverGroups);
			
			/* add prefixes to groups here */
			Collection<ReviewGroupResult> reviewGroupsWithPrefix = convertReviewGroupList(mergedReviewGroups);
			Collection<ApproverGroupResult> approverGroupsWithPrefix = convertApproverGroupList(mergedApproverGroups);
			Collection<SetupGroupResult> setupGroupsWithPrefix = convertSetupGroupList(mergedSetupGroups);
			
			/* abort previous workflow - doesnt need to exist (e.g. for new specs/first submit), but in case any, an 
			 * abort is required */
			SerializableSpecSystem ss_pi_latest = ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().getLatestPIForERF(specid);
			// Any earlier process instance of this spec is aborted before a new workflow starts,
			// so that one spec never runs two workflows at once. A spec submitted for the first
			// time has no instance and skips the abort.
			if(ss_pi_latest.getProcessInstanceId()!=null) {
					BRMSMgr brms = new BRMSMgr(BRMSMgrConfig.config);
					brms.abortProcess(ss_pi_latest.getSPECID(),
														ss_pi_latest.getSPECREV(),
														ss_pi_latest.getProcessInstanceId(),
														executingUser,
														"aborting due to action:"+action.getActionname());
			} else {
				logger.debug("wfActionErfSpec, no processinstanceid saved, no need for aborting");
			}

			// Only these four actions write a new spec revision. saveErfSpec replaces erf's spec
			// system, so specid and specrev are re-read here because the workflow and the reports
			// below must use the newly saved revision, not the one read before saving.
			if(action == WFActionsEnum.SUBMIT || action == WFActionsEnum.RESUBMIT || action == WFActionsEnum.SUBMITREPAIR || action == WFActionsEnum.TOTERMINATE) {		
				// save spec/rev in spec-system with the transformed content
				saveErfSpec(erf, content, comment3, executingUser, action.getInitialAState(), historyNoReapprovalNeeded);
				specid = erf.getSpecSystem().getSPECID();
				specrev = erf.getSpecSystem().getSPECREV();
			} else if(action == WFActionsEnum.CANCEL) {
				// set the spec rev state to canceled before starting the wf
				SpecApprovalHistory sah = new SpecApprovalHistory();
				sah.setApprovalstate(action.getInitialWFState());
				sah.setComment(comment);
				sah.setSpecId(specid);
				sah.setSpecRev(specrev);
				sah.setUserId(executingUser);
				// A cancel keeps the current latest revision and moves it to state 14. No new
				// revision is saved for a cancel.
				SpecApprovalHistory result = SpecSysMgr.getInstance().updateSpecState(specid, specrev, 14, sah);
				insertErfStateForReportHistory(erf, result==null?null:result.getHistIdx());
			}
					
			// The configuration key for the workflow type must be present. "ErfApprove" is used
			// only when the key maps to null.
			String wf = getCfgProperty(action.getCfgEntryWFType(),"ErfApprove");
			
			// start workflow in BRMS
			BRMSMgr brms = new BRMSMgr(BRMSMgrConfig.config);
			brms.startWorkflow(wf, specid, specrev, requestorName, action.getInitialWFState(), reviewGroupsWithPrefix, approverGroupsWithPrefix, setupGroupsWithPrefix);
			
			/* update erf report data 
			 * -> in case of submit the report is exported anew
			 * -> in case of termination/cancel the report timestamp is updated */
			try{
				if(action == WFActionsEnum.SUBMIT 
						|| action == WFActionsEnum.RESUBMIT 
						|| action == WFActionsEnum.SUBMITREPAIR
						|| action == WFActionsEnum.TOTERMINATE) {
					ErfSqlDataMgr.getInstance().getDBReportData().deleteErfReport(specid, specrev);
					ErfSqlDataMgr.getInstance().getDBReportData().exportErfReport(specid,specrev);
				}
				if(action == WFActionsEnum.TOTERMINATE 
						|| action == WFActionsEnum.CANCEL) {
					ErfSqlDataMgr.getInstance().getDBReportData().updateTimestampErfReport(specid,specrev);
				}
				if(action == WFActionsEnum.CANCEL) {
					// A cancel writes a second report history row here, with a null history index,
					// in addition to the one written right after the state change.
					insertErfStateForReportHistory(erf, null); 
				}
			} catch(Exception e) {
				logger.error("wfActionErfSpec, updating report table");
			}
		} else {
	    logger.error("The erf spec requestor field not accessable or contains no data.");
	    throw new WFException(117,"The erf spec does not contain a requestor user.");
		}
	}
	
	/**
	 * use the corresponding scriptproxy calls depending on the event (not really depending 
	 * on the action but rather on the type of saving) the transfered parameter may not be used
	 * @param action
	 * @param erf
	 * @param specid
	 * @param specrev
	 * @return
	 * @throws WFException
	 */
	protected HashSet<ReviewGroupResult> calcReviewGroups(
			WFActionsEnum action,
			SerializableErfSpec erf,
			String specid,
			String specrev
			) throws WFException {
		HashSet<ReviewGroupResult> reviewGroups = new HashSet<ReviewGroupResult>();
		try {
			if(action == WFActionsEnum.SUBMIT) {
				reviewGroups = ScriptProxy.getReviewGroups(erf);
			} else if(action == WFActionsEnum.RESUBMIT) {
				reviewGroups = ScriptProxy.getReviewGroups(erf);
			} else if(	action==WFActionsEnum.SUBMITREPAIR
							||action==WFActionsEnum.CANCEL
							||action==WFActionsEnum.TOTERMINATE) {
				/* nothing to do here */
			}
			return reviewGroups;
		} catch (Exception e) {
			throw new WFException(107,e.getMessage(),e);
		}
	}
	
	/**
	 * use the corresponding scriptproxy calls depending on the event (not really depending 
	 * on the action but rather on the type of saving) the transfered parameter may not be used
	 * @param action
	 * @param erf
	 * @param specid
	 * @param specrev
	 * @param content
	 * @param historyNoReapprovalNeeded
	 * @return
	 * @throws WFException
	 */
	protected ArrayList<ApproverGroupResult> calcApproverGroups(
			WFActionsEnum action,
			SerializableErfSpec erf,
			String specid,
			String specrev,
			byte[] content,
			Vector<SpecApprovalHistory> historyNoReapprovalNeeded
			) throws WFException {

		ArrayList<ApproverGroupResult> approverGroups = new ArrayList<ApproverGroupResult>();
		try {
			if(action == WFActionsEnum.SUBMIT) {
				approverGroups = ScriptProxy.getApproverGroupResults(erf);
			} else if(action == WFActionsEnum.RESUBMIT) {
				approverGroups = ScriptProxy.getApproverGroupResults(erf);
				// resolve the approver groups before calculating the reapproval groups
				checkGroups(null, approverGroups, null);
				// The freshly calculated approver groups have to be resolved in LDAP before the
				// reapproval rules compare them with the history. Any resolve errors at this point
				// are dropped, because the full check runs later in wfActionErfSpec_submit.
				approverGroups = ScriptProxy.getApproverGroupResultsForResubmit(approverGroups, erf, getSpecApprovalHistorySinceLastSubmit(specid, specrev), historyNoReapprovalNeeded, getLatestContent(specid, specrev), content);
			} else if(action == WFActionsEnum.SUBMITREPAIR) {
				approverGroups = ScriptProxy.getApproverGroupResultsForSubmitRepair(approverGroups, erf, getSpecApprovalHistorySinceLastSubmit(specid, specrev), historyNoReapprovalNeeded, getLatestContent(specid, specrev), content);
			} else if(action == WFActionsEnum.CANCEL || action == WFActionsEnum.TOTERMINATE ) {
				/* nothing to do here, all been done in setup groups */
			}
			
			return approverGroups;
		} catch (Exception e) {
			throw new WFException(107,e.getMessage(),e);
		}		
	}
	
	/**
	 * use the corresponding scriptproxy calls depending on the event (not really depending 
	 * on the action but rather on the type of saving) the transfered parameter may not be used
	 * @param action
	 * @param erf
	 * @param specid
	 * @param specrev
	 * @param content
	 * @param historyNoReapprovalNeeded
	 * @return
	 * @throws WFException
	 */
	protected HashSet<SetupGroupResult> calcSetupGroups(
			WFActionsEnum action,
			SerializableErfSpec erf,
			String specid,
			String specrev,
			byte[] content,
			Vector<SpecApprovalHistory> historyNoReapprovalNeeded
			) throws WFException {
		HashSet<SetupGroupResult> setupGroups = new HashSet<SetupGroupResult>();
		try {
			if(action == WFActionsEnum.SUBMIT) {
				setupGroups = ScriptProxy.getSetupGroups(erf);
			} else if(action == WFActionsEnum.RESUBMIT) {
				setupGroups = ScriptProxy.getSetupGroupsForResubmit(erf, getSpecApprovalHistorySinceLastSubmit(specid, specrev), historyNoReapprovalNeeded, getLatestContent(specid, specrev), content);
			} else if(action == WFActionsEnum.SUBMITREPAIR) {
				setupGroups = ScriptProxy.getSetupGroupsForSubmitRepair(erf, getSpecApprovalHistorySinceLastSubmit(specid, specrev), historyNoReapprovalNeeded, getLatestContent(specid, specrev), content);
			} else if(action == WFActionsEnum.CANCEL) {
				setupGroups = ScriptProxy.getSetupGroupsForCancel(getSpecApprovalHistorySinceLastSubmit(specid, specrev));
			} else if(action == WFActionsEnum.TOTERMINATE) {
				setupGroups = ScriptProxy.getSetupGroupsForTerminate(erf, checkExistingStatechangeInApprBySetup(specid));
			}
			return setupGroups;
		} catch (Exception e) {
			throw new WFException(107,e.getMessage(),e);
		}
	}

	private byte[] getLatestContent(String specid, String specrev)
			throws Exception {
		// With no spec id or revision, for example a spec with no revision yet, this returns null
		// instead of asking the spec system.
		if(Helper.isStrEmpty(specid)||Helper.isStrEmpty(specrev))return null;
		return SpecSysMgr.getInstance().getErfSpecContent(specid, specrev);
	}
	
	/**
	 * retrieves the approval histories for the given specid/-rev since the latest
	 * occurrence of approval state 11 or 14, which is the latest submit
	 * @param specid						specs id
	 * @param specrev						specs rev
	 * @return Vector<SpecApprovalHistory> : a vector of approval histories
	 * @throws SpecSysException
	 * @throws Exception
	 */
	private Vector<SpecApprovalHistory> getSpecApprovalHistorySinceLastSubmit(String specid, String specrev) throws SpecSysException, Exception {
		// Approval states 11 and 14 mark the start of the latest submit cycle. Only the history
		// after the latest of them is returned.
		Vector<SpecApprovalHistory> latestDoneApprovals = SpecSysMgr.getInstance().getSpecApprovalHistorySinceLastApprovalState(specid, specrev, 11L, 14L);
		Vector<SpecApprovalHistory> latestDoneApprovalsWithoutPrefix = removePrefixFromHistoryGroupList(latestDoneApprovals);
		return latestDoneApprovalsWithoutPrefix;
	}
	
	
	/**
	 * checks for any spec rev state changes into state "appr by setup" (state id 2)
	 * @param specid						specs id
	 * @return boolean  : true  if there are any such spec rev state changes
	 * 									  false otherwise
	 * @throws SpecSysException
	 * @throws Exception
	 */
	private boolean checkExistingStatechangeInApprBySetup(String specid) throws SpecSysException, Exception {
		// A null revision lets the spec system search all revisions of the spec for a change into
		// state 2.
		Vector<SpecApprovalHistory> lstHist = SpecSysMgr.getInstance().getSpecApprovalRevstateChanges(
				specid ,
				null,
				2L);
		
		return (lstHist.size()>0);
	}

	/**
	 * remove the group prefix from a vector of approval histories
	 * @param vecHistory			vector of spec approval histories
	 * @return vector of spec approval histories without group prefixes
	 */
	private Vector<SpecApprovalHistory> removePrefixFromHistoryGroupList(
			Vector<SpecApprovalHistory> vecHistory) {
		logger.info("removePrefixFromHistoryGroupList vecHistory.size: "+(vecHistory==null?"null":vecHistory.size()));
		// The role names are rewritten in place on the history objects that were passed in. The
		// same vector is returned.
		if(vecHistory == null) return null;
		for( SpecApprovalHistory hst : vecHistory ) {
			Vector<String> result = new Vector<String>();
			for( String rolename : hst.getRolenames() ) {
				result.add( LDAPUtils.removeGroupPrefix(getLDAPMgr(), rolename) );				
			}
			hst.setRolenames(result);
		}
		return vecHistory;
	}

	/**
	 * retrieves a new list of ReviewGroup, containing only such
	 * which are not auto-approved
	 * @param groups
	 * @return
	 */
	private Collection<ReviewGroupResult> removeAutoReviewGroupList(
			Collection<ReviewGroupResult> groups) {
		logger.info("removeAutoReviewGroupList groups: "+groups);
		Collection<ReviewGroupResult> nonAutoApprovedGroups = new ArrayList<ReviewGroupResult>();
		for (ReviewGroupResult agr : groups)
		{
		  if (!agr.isAutoApproved()) nonAutoApprovedGroups.add(agr);
		}
				
		return nonAutoApprovedGroups;
	}
	
	private Collection<ApproverGroupResult> removeAutoApproverGroupList(
			Collection<ApproverGroupResult> groups) {
		logger.info("removeAutoApproverGroupList groups: "+groups);
		Collection<ApproverGroupResult> nonAutoApprovedGroups = new ArrayList<ApproverGroupResult>();
		for (ApproverGroupResult agr : groups)
		{
		  if (!agr.isAutoApproved()) nonAutoApprovedGroups.add(agr);
		}
				
		return nonAutoApprovedGroups;	
	}


	/**
	 * convert(add group-prefix) to Groups of the given list
	 * @param groups passed list of groups
	 * @return the given list with extended group-names
	 */
	private Collection<ReviewGroupResult> convertReviewGroupList(
			Collection<ReviewGroupResult> groups) {
		logger.info("convertReviewGroupList groups: "+groups);
		// The full name is set in place on the same objects, and the same collection is returned.
		for (ReviewGroupResult agr : groups)
		{
		  String nameExisting = agr.getReviewGroupNameExisting();
		  String fullGroupName = LDAPUtils.getFullGroupName(getLDAPMgr(),nameExisting);
		  agr.setReviewGroupNameExisting(fullGroupName);
		}
		return groups;	
	}
	
	private Collection<ApproverGroupResult> convertApproverGroupList(
			Collection<ApproverGroupResult> groups) {
		logger.info("convertApproverGroupList groups: "+groups);
		for (ApproverGroupResult agr : groups)
		{
		  String nameExisting = agr.getApproverGroupNameExisting();
		  String fullGroupName = LDAPUtils.getFullGroupName(getLDAPMgr(),nameExisting);
		  agr.setApproverGroupNameExisting(fullGroupName);
		}
		return groups;	
	}
	
	private Collection<SetupGroupResult> convertSetupGroupList(
			Collection<SetupGroupResult> groups) throws LDAPException {
		logger.info("convertSetupGroupList groups: "+groups);
		for (SetupGroupResult agr : groups)
		{
		  String nameExisting = agr.getSetupGroupNameExisting();
		  String fullGroupName = LDAPUtils.getFullGroupName(getLDAPMgr(),nameExisting);
		  agr.setSetupGroupNameExisting(fullGroupName);
		  // An excluded owner that cannot be found in LDAP is blanked, which turns the buddy check
		  // off for that user. Any other LDAP error is passed on to the caller.
		  if(!Helper.isStrEmpty(agr.getBuddyCheckExcludedOwner())) {
			  try {
			  String s = LDAPUtils.getSingleUserAttributeValue(LDAPMgr.getInstance(), agr.getBuddyCheckExcludedOwner(), "userPrincipalName", agr.getBuddyCheckExcludedOwner());
			  agr.setBuddyCheckExcludedOwner(s);
			  } catch(LDAPException e) {
				  if(e.getExceptionType().equals(LDAPExceptionType.EMPTY_SEARCH_RESULT)) {
					  logger.info("Error getting user data from LDAP, ignore this user for buddycheck:"+agr.getBuddyCheckExcludedOwner(), e);
					  agr.setBuddyCheckExcludedOwner("");
				  } else throw e;
			  }
		  }
		}
		return groups;	
	}

	private Collection<ApproverGroupResult> mergeApproverGroups(
			Collection<ApproverGroupResult> approverGroups) {
		logger.info("mergeApproverGroups approverGroups: "+approverGroups);
		HashMap<String, ApproverGroupResult> result = new HashMap<String, ApproverGroupResult>();
		for (ApproverGroupResult approverGroupResult : approverGroups) {
			String groupName = approverGroupResult.getApproverGroupNameExisting();
			if (result.containsKey(groupName)) {
				ApproverGroupResult groupResult = result.get(groupName);
				groupResult.addModuleComments(approverGroupResult.getModuleComments());
			} else {
			  result.put(groupName, approverGroupResult);
			}
		}
		
		// The order of the result follows the HashMap, not the input order. For duplicate names
		// the first entry seen is the one kept.
		return result.values();
	}
	/**
	 * warn user: forward erf with group name(s) to creator with error 
	 * omit approvals from faulty groups
	 * @param erf										erfspec
	 * @param failedGroupList				failed list of groups
	 * @throws NotificationException
	 */
	protected void notifyFailedGroups(SerializableErfSpec erf, List<GroupResolveError> failedGroupList) throws NotificationException, WFException {
		logger.info("notifyFailedGroups "+MessageFormat.format("erfId = {0}, specId = {1}, specRev = {2}, failedGroupList: {3}", 
				String.valueOf(erf.getErfId()),
				erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECID():"-",
				erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECREV():"-",
				failedGroupList));
		// Every failure is sorted into one of three buckets, and each non-empty bucket sends its
		// own notification. After that this method always throws WFException 110, so an empty list
		// is the only way to continue.
		if (failedGroupList.size() > 0) {
			List<String> missingGroups = new ArrayList<String>();
			List<String> emptyGroups = new ArrayList<String>();
			List<String> otherGroups = new ArrayList<String>();
			for(GroupResolveError groupResolveError:failedGroupList){
				switch(groupResolveError.getExceptionType()){
					case EMPTY_SEARCH_RESULT:
					case GROUP_RESOLVE_FAILED:
						missingGroups.add(groupResolveError.getGroupName());
						break;
					case GROUP_IS_EMPTY:
						emptyGroups.add(groupResolveError.getGroupName());
						break;
					default:
						otherGroups.add(groupResolveError.getGroupName());
				}
			}
			if(missingGroups.size() > 0){
				NotificationMgr.getInstance().notifySetupError("Missing groupname", erf, missingGroups);
			}
			if(emptyGroups.size() > 0){
				NotificationMgr.getInstance().notifySetupError("Empty group", erf, emptyGroups);
			}
			if(otherGroups.size() > 0){
				NotificationMgr.getInstance().notifySetupError(null, erf, otherGroups);
			}
			throw new WFException(110,String.format("Missing approver groups: %s", failedGroupList));
		}
	}
		
	/**
	 * check existing of assigned groups; 
	 * note that this method might be called with the given three lists not being initialized and thus needs to 
	 * ignore these groups in such case
	 * @param reviewGroups		list of review groups to be tested
	 * @param approverGroups		list of approver groups to be tested
	 * @param setupGroups			list of setup groups to be tested
	 * @return List<GroupResolveError>
	 */
	protected List<GroupResolveError> checkGroups(HashSet<ReviewGroupResult> reviewGroups, ArrayList<ApproverGroupResult> approverGroups, HashSet<SetupGroupResult> setupGroups) {
		logger.info("checkGroups approver: "+approverGroups+", setup: "+setupGroups);
		List<GroupResolveError> failedGroupList = new ArrayList<GroupResolveError>();
		List<GroupResultWrapper> groupWrapperList = new ArrayList<GroupResultWrapper>();

		if(reviewGroups != null) {
			for (ReviewGroupResult reviewGroupResult : reviewGroups) {
				groupWrapperList.add(new GroupResultWrapper(reviewGroupResult));
			}
		}
		if(approverGroups != null) {
			for (ApproverGroupResult approverGroupResult : approverGroups) {
				groupWrapperList.add(new GroupResultWrapper(approverGroupResult));
			}
		}
		if(setupGroups != null) {
			for (SetupGroupResult setupGroupResult : setupGroups) {
				groupWrapperList.add(new GroupResultWrapper(setupGroupResult));
			}
		}
		
		for(GroupResultWrapper wrapperObject:groupWrapperList){
			String resolvedGroupName = null;
			String groupName = wrapperObject.getGroupName();
			String resultType = wrapperObject.getResultType();
			
			try {
					resolvedGroupName = LDAPUtils.getADGroup(this.getLDAPMgr(), groupName);
			} catch(LDAPException e) {
				String message = "Resolving " + resultType + " " + groupName;
				switch(e.getExceptionType()){
				case EMPTY_SEARCH_RESULT:
					logger.warn(message + " with LDAP failed: Group not found.", e);
					failedGroupList.add(new GroupResolveError(groupName, e.getExceptionType()));
					continue;
				case GROUP_RESOLVE_FAILED:
					logger.warn(message + " with LDAP failed: "+e.getMessage(), e);
					// For GROUP_RESOLVE_FAILED, the exception message is stored in place of the
					// group name. A notification then shows that message as the group.
					failedGroupList.add(new GroupResolveError(e.getMessage(), e.getExceptionType()));
					continue;
				case GROUP_IS_EMPTY:
					logger.warn(message + " with LDAP failed: No members in group.", e);
					failedGroupList.add(new GroupResolveError(groupName, e.getExceptionType()));
					continue;
				case NON_UNIQUE_RESULT:
					logger.warn(message + " with LDAP failed: Non unique search result. ", e);
					failedGroupList.add(new GroupResolveError(groupName, e.getExceptionType()));					
					continue;
				case NAMING_EXCEPTION:
					logger.error(message + " with LDAP failed: Naming Exception.", e);
					failedGroupList.add(new GroupResolveError(groupName, e.getExceptionType()));					
					continue;
				// An unlisted LDAP error type falls through with a null name, and is recorded
				// below as GROUP_RESOLVE_FAILED.
				default:
					logger.warn(message + " with LDAP failed.", e);
				}
			}

			// A successful resolve writes the AD group name back into the wrapped result object.
			// Later steps depend on this name, such as merging and adding prefixes.
			if(resolvedGroupName != null)
			  try{
				  wrapperObject.setExistingGroupName(resolvedGroupName);
			  }catch(Exception e){
				  failedGroupList.add(new GroupResolveError("Invalid group object for checkup", LDAPExceptionType.INVALID_GROUP_RESULT_OBJECT));
			  }
			else
				failedGroupList.add(new GroupResolveError(groupName, LDAPExceptionType.GROUP_RESOLVE_FAILED));
		}
		
		return failedGroupList;
	}
	
	
	/**
	 * returns the LDAP manager; can be overridden by subclasses
	 */
	protected ILDAPMgr getLDAPMgr() {
		return LDAPMgr.getInstance(); 		
	}
	
	/**
	 * return the role names according to the given action and the user id
	 * this returns all roles/rolenames of the given erf and its spec revision
	 * which the user is allowed to perform
	 * Approval actions are not included, they are available only under the
	 * assigned user wf-tasks.
	 * @param erf
	 * @param action
	 * @param userid
	 * @return an empty vector or a Vector<String>
	 */
	protected Vector<String> getAllowedRolenamesForAction(SerializableErfSpec erf, WFActionsEnum action, String userid) throws LDAPException {
		PFMEventObject po = MonitorTool.beginMeasurement(PFMCLASSNAME, "getAllowedRolenamesForAction", 
				MessageFormat.format("erfid = {0}, action={1}, userid = {2}", 
						String.valueOf(erf.getErfId()),
						action,
						userid));
		logger.info(MessageFormat.format("getAllowedRolenamesForAction, erfid = {0}, specId = {1}, specRev = {2}, action={3}, userid = {4}", 
				String.valueOf(erf.getErfId()),
				erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECID():"-",
				erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECREV():"-",
				action,
				userid));
		Vector<String> result = new Vector<String>();
		List<String> roles = this.getLDAPMgr().getRolesOfUserIds(userid, "%", true);
		List<String> roleslotattach = this.getLDAPMgr().getRolesOfUserIds(userid, "LOTATTACH%", true);
		// The REQUESTOR role counts only when the user owns the erf. An erf with no General
		// section throws a NullPointerException here.
		boolean isReq = roles.contains("REQUESTOR")
				&& (erf.getGeneral().getOwnerId().equals(userid));
		boolean isErfAdm = roles.contains("ERF_ADMIN");
		boolean isLotAttach = roleslotattach.size()>0;

		if(action.equals(WFActionsEnum.SUBMIT) 
				|| action.equals(WFActionsEnum.RESUBMIT)
				|| action.equals(WFActionsEnum.CANCEL)
		) {
			if(isErfAdm) result.add("ERF_ADMIN");
			if(isReq) result.add("REQUESTOR");
		}
		if(action.equals(WFActionsEnum.SUBMITREPAIR)) {
			if(isErfAdm) result.add("ERF_ADMIN");
		}
		if(action.equals(WFActionsEnum.TOTERMINATE)) {
			if(isErfAdm) result.add("ERF_ADMIN");
		}
		if(action.equals(WFActionsEnum.LOTATTACH)) {
			// The names of the LOTATTACH roles are stored in the lot-assign history entry.
			if(isLotAttach) result.addAll(roleslotattach);
		}
		logger.debug("getAllowedRolenamesForAction, result =  "+result);
		MonitorTool.endMeasurement(po);
		return result;
	}


	/**
	 * determine the workflow actions the given user may perform on the given erf
	 * @param erf
	 * @param userid
	 * @return the allowed actions
	 * @throws WFException
	 * @throws LDAPException
	 */
	public ErfSpecWFActionsAllowed getAllowedWFActionsForErf(SerializableErfSpec erf, String userid) throws WFException, LDAPException {
		PFMEventObject po = MonitorTool.beginMeasurement(PFMCLASSNAME, "getAllowedWFActionsForErf", 
				MessageFormat.format("erfid = {0}", 
						String.valueOf(erf.getErfId())));
		logger.info(MessageFormat.format("getAllowedWFActionsForErf, erfid = {0}, specId = {1}, specRev = {2}, userid = {3}",
				String.valueOf(erf.getErfId()),
				erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECID():"-",
				erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECREV():"-",
				userid
				));
		ErfSpecWFActionsAllowed result  = new ErfSpecWFActionsAllowed();
		result.setUserid(userid);
		result.setErfid(erf.getErfId());		
		// special user "USERAUTO": every action is allowed
		if("USERAUTO".equals(userid)){
			for(WFActionsEnum action:WFActionsEnum.values()){
				result.getActionsAllowed().put(action,true);
			}
			return result;
			
		}
		// retrieve role information from LDAP
		List<String> roles = this.getLDAPMgr().getRolesOfUserIds(userid, "%", true);
		List<String> roleslotattach = this.getLDAPMgr().getRolesOfUserIds(userid, "LOTATTACH%", true);
		boolean isNewErf = erf.getErfId()<0;
		boolean isReq = roles.contains("REQUESTOR") 
				 && (isNewErf || (erf.getGeneral().getOwnerId().equals(userid)));
		boolean isErfAdm = roles.contains("ERF_ADMIN");
		boolean isLotAttach = roleslotattach.size()>0;
		
		// new erf?
		if(erf.getSpecSystem()!=null&&!erf.getSpecSystem().hasSpecId() && (isReq||isErfAdm)) {
			result.getActionsAllowed().put(WFActionsEnum.SUBMIT,true);
		}
		// depending on latest or pre, retrieve the present spec state
		String rev = erf.getSpecSystem()==null?null:(erf.getSpecSystem().hasSpecRev()?erf.getSpecSystem().getSPECREV():determinePreRev(erf.getSpecSystem().getSPECID()));
		boolean revIsTheLatest = false;
		boolean specisActive = false;
		if(erf.getSpecSystem()!=null&&erf.getSpecSystem().hasSpecId() && rev != null) {
			SubmitSpecRev sr = null;
			try {
				sr = SpecSysMgr.getInstance().loadSpec(erf.getSpecSystem().getSPECID(), rev);
				revIsTheLatest = checkLatestRev(erf.getSpecSystem().getSPECID(), rev);
				specisActive = "ACTIVE".equals(sr.getSpecState());
			} catch (SpecSysException e1) {
				logger.error(String.format("Erf is unknown specid/rev: %s/%s", erf.getSpecSystem().getSPECID(), rev));
				throw new WFException(111,String.format("Erf is unknown specid/rev: %s/%s", erf.getSpecSystem().getSPECID(), rev));
			}
			result.setCurrentErfState(sr.getSpecRevState());
			// determine the allowed actions according to user roles and current spec revision state
			String specRevStateIDAsString = String.valueOf(sr.getSpecRevStateID());
			// Each action is allowed only when the current state id appears in that action's
			// "|"-separated config list. A missing config key makes the whole check throw.
			for(WFActionsEnum a:WFActionsEnum.values()) {
				Set<String> allowedsrstates = getCfgPropertyList(a.getCfgEntrySRStatesAllowed());
				if(allowedsrstates.contains(specRevStateIDAsString)) {
					if(a.equals(WFActionsEnum.SUBMIT) && (isErfAdm||isReq) && specisActive) result.getActionsAllowed().put(a,true);
					if(a.equals(WFActionsEnum.RESUBMIT) && (isErfAdm||isReq) && specisActive) result.getActionsAllowed().put(a,true);
					if(a.equals(WFActionsEnum.SUBMITREPAIR) && isErfAdm && specisActive) result.getActionsAllowed().put(a,true);
					// Only TOTERMINATE requires the revision to be the latest one.
					if(a.equals(WFActionsEnum.TOTERMINATE) && isErfAdm && revIsTheLatest && specisActive) result.getActionsAllowed().put(a,true);
					if(a.equals(WFActionsEnum.CANCEL) && (isErfAdm||isReq) && specisActive) result.getActionsAllowed().put(a,true);
					if(a.equals(WFActionsEnum.LOTATTACH) && isLotAttach && specisActive) result.getActionsAllowed().put(a,true);
				}
			}		
		}
		logger.debug("getAllowedWFActionsForErf, result: " +result);
		MonitorTool.endMeasurement(po);
		return result;
	}
	

	/**
	 * check whether the spec is in the right state for performing the given action
	 * @param erf
	 * @param action
	 * @param userid
	 * @throws WFException 
	 * @throws LDAPException 
	 */
	public void checkErfBeeingInRightSRState(SerializableErfSpec erf,	WFActionsEnum action, String userid) throws WFException, LDAPException {

		// retrieve and check allowed actions
		ErfSpecWFActionsAllowed allowed = getAllowedWFActionsForErf(erf, userid);
		if(!allowed.isActionAllowed(action)) {
			logger.error(String.format("Erf isnt in right state for this action: %s, current state: %s", action.getActionname(), allowed.getCurrentErfState()));
			throw new WFException(101,String.format("Erf isnt in right state for this action: %s, current state: %s", action.getActionname(), allowed.getCurrentErfState()));	
		}
	}	

	protected String determinePreRev(String specid) {
		String prevrev = null;
		if(specid!=null) {
			List<String> v = SpecSysMgr.getInstance().getSpecRevList(specid); 
			if(v.size()>0) {
				prevrev=v.get(0);
			}
		}
		logger.info("determinePreRev prevrev="+prevrev);
		return prevrev;
	}

	
	/**
	 * determine the module for route operations and areas and set it
	 * @param action			WFActionsEnum, used for logging
	 * @param erf					erfspecification of which the ops and areas are meant
	 * @return
	 * @throws WFException
	 */
	protected SerializableErfSpec determineModule(WFActionsEnum action, SerializableErfSpec erf) throws WFException {
		if(erf==null)return null;
		logger.info(MessageFormat.format("determineModule erfid={0}", String.valueOf(erf.getErfId())));
		String errStr = "";
		// fire calls into SQL to convert/assign incomplete module information.
		// only the result of the last call is logged
		try {
			ErfSqlDataMgr.getInstance().getDBMDSMain().determineModule((erf.getRouteOperations()));

			// Only the result of the second call is kept. Warnings from the route operations call
			// are never logged.
			errStr = ErfSqlDataMgr.getInstance().getDBMDSMain().determineModule(erf.getPDListMgr().getErfAreas());
			
		} catch(Exception e) {
			throw new WFException(105, e.getMessage());
		}
		
		// A non-empty result string is only logged, and does not stop the action.
		if(errStr.length()>0) {
			logger.info("determineModule "+MessageFormat.format(
				"erfId: {0}, specId = {1}, specRev = {2}, action = {3}, msg = {4}",
						erf.getErfId(),
						erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECID():"-",
						erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECREV():"-",
						action,
						errStr
			));			
		}
		return erf;
	}

	
	/**
	 * just transform the erfspec into a spec
	 * @param erf					erfspecification which is to be transformed
	 * @return							the transformed spec as byte[]
	 * @throws WFException  
	 */
	protected byte[] transformErfspec(SerializableErfSpec erf) throws WFException {
		logger.info("transformErfspec "+MessageFormat.format(
				"erfId: {0}, specId = {1}, specRev = {2}", 
						erf.getErfId(),
						erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECID():"-",
						erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECREV():"-"
			));
		PFMEventObject po = MonitorTool.beginMeasurement(PFMCLASSNAME, "transformErfspec", 
				MessageFormat.format("erfid = {0}", 
						String.valueOf(erf.getErfId())));
		byte[] spectext = m_SpectypesTransformMgr.transformErfspec(erf, SPECTYPE);
		// A null transform result throws WFException 103, so an empty spec is never saved. The
		// measurement is not ended in that case.
		if(spectext==null) {
			throw new WFException(103, "Erf tranformation results in empty spec, action not allowed with empty spec.");
		}
		MonitorTool.endMeasurement(po);
		return spectext;
	}
	
	protected String getLatestRev(String specid) {
		List<String> v = SpecSysMgr.getInstance().getSpecRevList(specid);
		// The spec system lists the newest revision first. If the spec has no revisions, this
		// returns null.
		if(v.size()>0)
			return v.get(0);
		else 
			return null;
	}

	protected boolean checkMostEffectiveRev(String specid, String rev) {
		ErfSpecItem i = SpecSysMgr.getInstance().findLatestEffectiveErfSpec(specid);
		if(i!=null && i.getSpecRevision().equals(rev))
			return true;
		else
			return false;
	}

	/**
	 * check if the spec and the rev is the 0..N numbered latest rev
	 * @param specid						specs id
	 * @param rev								specs rev
	 * @return true if the rev is the latest of all revs
	 */
	protected boolean checkLatestRev(String specid, String rev) {
		List<String> i = SpecSysMgr.getInstance().getSpecRevList(specid);
		if(i!=null && i.size() > 0 && i.get(0).equals(rev))
			return true;
		else
			return false;
	}
	
	/**
	 * store the given erfspec using the spec system
	 * @param erf
	 * @param spectext
	 * @param submitcomment
	 * @param submittinguser
	 * @param initialAstateId
	 * @param historyNoReapprovalNeeded
	 * @throws WFException
	 */
	protected void saveErfSpec(SerializableErfSpec erf, 
			byte[] spectext, 
			String submitcomment,
			String submittinguser,
			Integer initialAstateId,
			Vector<SpecApprovalHistory> historyNoReapprovalNeeded
			) throws WFException {
		PFMEventObject po = MonitorTool.beginMeasurement(PFMCLASSNAME, "saveErfSpec", 
				MessageFormat.format("erfid = {0}", 
						String.valueOf(erf.getErfId())));
		logger.info("saveErfSpec "+MessageFormat.format(
				"erfid = {0}, specId = {1}, specRev = {2}", 
						String.valueOf(erf.getErfId()),
						erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECID():"-",
						erf.getSpecSystem()!=null?erf.getSpecSystem().getSPECREV():"-"
				));
		SerializableSpecSystem sss = null;
		try {
			sss = SpecSysMgr.getInstance().saveSpecRev(
				erf.getSpecSystem().hasSpecId()  // do not overwrite existing spec id
					?erf.getSpecSystem().getSPECID()
					:null,
				erf.getGeneral().getErfName(),//  title of the spec
				null, 																			
				SPECTYPE,																		// spectype
				erf.getGeneral().getRequester().userId,			// requestor
				submittinguser, 																// creator
				erf.getGeneral().getSelectedPriorityValue(), 		// priority
				erf.getGeneral().getErfFacility(),						// facility
				submitcomment, 																// submit comment
				null,
				null,
				spectext,																			// spec file, here the transformation is used
				initialAstateId, 																	// initial approval state
				false, 
				null, 
				historyNoReapprovalNeeded);			// approval that doesn't need to be re-approved, used for resubmit
		} catch(Exception e) {
			logger.error("Save in SpecSys Error: "+e.getMessage(), e);
			throw new WFException(104,e.getMessage());
		} finally {
			// Checking in the finally block also catches a call that returned null without
			// throwing. If the try already threw, this second WFException replaces the first one,
			// so the message of the original error is lost.
			if(sss==null) {
				logger.error("Save in SpecSys Error: save spec/rev returned null");
				throw new WFException(104,"Save spec/rev returned null");
			}
		}
		// save relation of spec to erf id
		sss.setErfid(erf.getErfId());
		// The link between the spec and the erf is stored. Note that the spec revision has already
		// been saved in the spec system even if this step fails.
		try {
			ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().save( sss );
		} catch(Exception e) {
			logger.error("", e);
			throw new WFException(116,"Relation of spec to erf id not saved: "+e.getMessage(),e);
		}
		// save specsystem item into erf
		erf.setSpecSystem(sss);
		MonitorTool.endMeasurement(po);
	}
	
	
	/**
	 * build the comment that is stored with the erfspec during communication with the spec system
	 * - this loops through both lists and determines all parties which are meant to approve or review or so
	 * - this is just for documentation and it is not used to further dispatch any informs/msgs
	 * 
	 * @param erf									erf specification
	 * @param approverGroups			list of approving groups
	 * @param reviewGroups				list of reviewing groups
	 * @return												the result as text
	 */
	private String buildDocumentingRuleResults(
			SerializableErfSpec erf,
			Collection<ApproverGroupResult> approverGroups,
			Collection<ReviewGroupResult> reviewGroups
			) {
		StringBuffer result = new StringBuffer();
		ArrayList<String> autoApprovedGroups = new ArrayList<String>();
		
		// add any comments from review groups
		for(ReviewGroupResult rgr:reviewGroups){
			
			if(rgr.isAutoApproved()) autoApprovedGroups.add(rgr.getReviewGroupName());
			else {
				result.append(rgr.getComment());
				result.append("\n");
			}
		}
		
		for(ApproverGroupResult agr:approverGroups){
			if(agr.isAutoApproved()) autoApprovedGroups.add(agr.getApproverGroupName());
			else {
				result.append(MessageFormat.format("Approvalgroup: {0}, reason: {1}", agr.getApproverGroupNameExisting(), agr.getAllCommentsAsString()));
				// The calculated name is shown as well when LDAP resolved it to a different
				// existing group.
				if(!agr.getApproverGroupNameExisting().equals(agr.getApproverGroupName()))
					result.append(MessageFormat.format(", calculated groupname: {0}", agr.getApproverGroupName()));
				result.append("\n");
			}
		}
		
		if(autoApprovedGroups.size()>0) {
			// Example: the list [A, B] becomes "A, B".
			String autoApprovedGroupStr = autoApprovedGroups.toString().replaceAll("\\[", "");
			autoApprovedGroupStr = autoApprovedGroupStr.replaceAll("\\]", "");
			result.append("AutoApproved Groups:"+autoApprovedGroupStr);			
		}
		
		// This note is added when the comment would otherwise be empty, or when there are no
		// approver groups at all, even if review comments are present.
		if(result.length() == 0 || approverGroups.size()==0)
			result.append("No approvalgroups have to approve.");
		return result.toString();
	}
	
}
