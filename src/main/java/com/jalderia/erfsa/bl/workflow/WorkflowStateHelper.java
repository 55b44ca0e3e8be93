/*
 * Maps a fixed set of workflow task outcome keys to state labels and throws on any other key.
 */
package com.jalderia.erfsa.bl.workflow;

public class WorkflowStateHelper {
	
	public static String getWorkflowTaskStates(String key) throws RuntimeException{
		String value = null;
		// Matching is exact and case-sensitive. Calling equals on the literal lets a null key fall
		// through every branch instead of throwing NullPointerException.
		if("EFSA.WF.Task.Review.Approve.State".equals(key)){
			value = "APPROVED";
		}
		else if("EFSA.WF.Task.Review.Reject.State".equals(key)){
			value = "DISAPPROVED";
		}
		else if("EFSA.WF.Task.ModuleApprove.Approve.State".equals(key)){
			value = "APPROVED";
		}
		else if("EFSA.WF.Task.ModuleApprove.Reject.State".equals(key)){
			value = "DISAPPROVED";
		}
		else if("EFSA.WF.Task.SetupExecute.SetupDone.State".equals(key)){
			value = "APPROVED";
		}
		else if("EFSA.WF.Task.SetupExecute.Reject.State".equals(key)){
			value = "DISAPPROVED";
		}
		else if("EFSA.WF.Task.SetupBuddyCheck.Approve.State".equals(key)){
			value = "APPROVED";
		}
		else if("EFSA.WF.Task.SetupBuddyCheck.Reject.State".equals(key)){
			value = "DISAPPROVED";
		}
		else if("EFSA.WF.Task.CleanupCancel.CleanupDone.State".equals(key)){
			value = "CLEANUP DONE";
		}
		else if("EFSA.WF.Task.CleanupTerminate.CleanupDone.State".equals(key)){
			value = "TERMINATION DONE";
		}
		
		// Unknown and null keys end here, so a caller gets either a label or this unchecked
		// exception, never null.
		if(value==null){
			throw new RuntimeException("Missing configuration values: State values of workflow tasks.");
		}
		
		return value;		
	}

}
