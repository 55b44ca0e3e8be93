package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.specsys.serializables.VecSpecApprovalHistory;

/**
 * Helper to hold the data of the WorkflowActivity Table at all
 */
class WfActivityListTableData {
	private ErfSpecShort currentErf;
	private VecSpecApprovalHistory appHist;
	private HumanTaskListResult tasklist;

	public WfActivityListTableData(ErfSpecShort erfSpec, VecSpecApprovalHistory appHist,
			HumanTaskListResult tasklist) {
		this.currentErf = erfSpec;
		this.appHist = appHist;
		this.tasklist = tasklist;
	}

	/**
	 * @return the appHist
	 */
	public VecSpecApprovalHistory getApprovalHistory() {
		return appHist;
	}

	/**
	 * @return the currentErf
	 */
	public ErfSpecShort getCurrentErf() {
		return currentErf;
	}

	/**
	 * @return the tasklist
	 */
	public HumanTaskListResult getTasklist() {
		return tasklist;
	}

}
