package com.jalderia.erfsa.client.bl.tasks;

import com.jalderia.brms.client.interfaces.messaging.data.ClaimInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.erfsa.client.bl.ErfsaService;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A static helper class for erf task claim and complete service calls to the ERFSA workflow server.  
 *
 */
public class WorkflowCallHelper {
	private static Logger logger = LoggerFactory.getLogger(WorkflowCallHelper.class);
	
	/**
	 * Claim or release an erf task.
	 * 
	 * @param service erfsa service
	 * @param erfTask the erf task to be claimed or released.
	 * @param doClaim true if the task shall be claimed, false if the task shall be released
	 * @param optimisticClaim true if the erf task claim info does not have to be updated immediately after the service call
	 * @throws Exception when the service call fails
	 */
	static void claimTask(ErfsaService service, ErfTask erfTask, boolean doClaim, boolean optimisticClaim) throws Exception {
		long taskId = erfTask.getId();
		String userPrincipalName = service.getSessionUser().getUserPrincipalName();

		// Only a release can act for another user. A claim always uses the session user.
		if (!doClaim && erfTask.getClaimInfo() != null) {
			if (erfTask.getClaimInfo().getClaimUser() != null &&
				!erfTask.getClaimInfo().getClaimUser().equals(userPrincipalName)) {
				// release on behalf of the claiming user when the session user has one of the task groups
				List<String> groupNames = erfTask.getGroupNames();
				
				// If the session user holds any of the task's groups, the release is sent under
				// the claiming user's name instead.
				for (String groupName: groupNames) {
					if (service.getSessionUser().getRoles().contains(groupName)) {
						userPrincipalName = erfTask.getClaimInfo().getClaimUser();
					}
				}
			}			
		}
		
		ClaimInfo claimInfo = null;
		
		try {
			if (doClaim) {
				// A claim is recorded only after the server reports success, and then its claim
				// info is set.
				claimInfo = null;
				String error = service.getServerInterface().claimHumanTask(userPrincipalName,taskId);
				if (error != null) {
					LoggerFactory.getLogger(WorkflowCallHelper.class).error("Autoclaim task failed", error);
					throw new Exception(error);
				} else {
					claimInfo = new ClaimInfo(userPrincipalName, null); 
				}
			} else {
				// The release sets claim info up front so that a failed release leaves the task
				// marked as claimed. A successful release clears it.
				claimInfo = new ClaimInfo(userPrincipalName, null);
				String error = service.getServerInterface().releaseHumanTask(userPrincipalName,taskId);
				if (error != null) {
					LoggerFactory.getLogger(WorkflowCallHelper.class).error("Release task failed", error);
					throw new Exception(error);
				} else {
					claimInfo = null;
				}
			}
		} catch (RemoteException ex) {
			// Only RemoteException is logged here before being rethrown. Server error strings
			// throw a plain Exception without reaching this catch.
			LoggerFactory.getLogger(WorkflowCallHelper.class).error("Remote error on " + (doClaim ? "claim" : "release"), ex);
			throw ex;
		}
		
		// The non-optimistic path reloads the claim info from the server. If the task is not found
		// or the lookup fails, the locally derived claim info is kept, and a lookup failure is
		// logged without being thrown.
		if (!optimisticClaim) {
			try {
				HumanTaskListResult result = service.getServerInterface().getErfTaskListByErf(erfTask.getSpecId(), erfTask.getSpecRev(), true);
				HumanTaskInfo htInfo = null;
				if (result != null) {
					for (HumanTaskInfo localHTInfo: result.getHumanTaskInfo()) {
						if (localHTInfo.getTaskId() == taskId) {
							htInfo = localHTInfo;
							break;
						}
					}
				}
				if (htInfo != null) {
					claimInfo = htInfo.getClaimInfo();
				}
			} catch (Exception ex) {
				LoggerFactory.getLogger(WorkflowCallHelper.class).error("retrieve task details for dialog failed", ex);
			}
		}
		
		erfTask.setClaimInfo(claimInfo);
		
		try {
			// The status follows the claim info. Non-null means CLAIMED and null means AVAILABLE.
			erfTask.setErfStatus(claimInfo != null ? ErfTaskStatus.CLAIMED: ErfTaskStatus.AVAILABLE);
		} catch (Exception ex) {
			LoggerFactory.getLogger(WorkflowCallHelper.class).error("Update erf status based on claim info failed", ex);
			throw ex;
		}
	}
	
	/**
	 * Complete an erf task
	 *  
	 * @param service erfsa service
	 * @param erfTask the erf task to be completed
	 * @param resultState the state to complete the task
	 * @param comment a comment which is stored in the task audit trail
	 * @return true if completion was successful, otherwise false 
	 * @throws Exception when execution of the task failed in workflow
	 */
	static boolean complete(ErfsaService service, ErfTask erfTask, String resultState, String comment) throws Exception {
		boolean success = false;
		// A null result state means the dialog was closed. In that case nothing is sent and the
		// method returns false.
		if (resultState != null) {
			Map<String, String> taskVariables = new HashMap<>();
			taskVariables.put("result", resultState);
			if (comment != null) {
				taskVariables.put("comment", comment);
			}
			logger.debug("Dialog action: " + resultState);
			String userPrincipalName = service.getSessionUser().getUserPrincipalName();
			long taskId = erfTask.getId();
			String error = service.getServerInterface().completeHumanTask(userPrincipalName, taskId, taskVariables);
			// A server error is thrown before the status changes, so the task keeps its previous
			// status.
			if (error != null) {
				throw new Exception(error);
			} else {
				success = true;
			}
			try {
				// A failure to update the local status is only logged, and the method still
				// returns true because the server completion already succeeded.
				erfTask.setErfStatus(ErfTaskStatus.COMPLETED);
			} catch (Exception ex) {
				LoggerFactory.getLogger(WorkflowCallHelper.class).error("Update erf status after complete failed", ex);
			}
			
		} else {
			logger.debug("Dialog action: no action - dialog closed");
		}
		return success;
	}
	
}
