// Stand-in for the BRMS connector's start request of a workflow (process definition name, spec,
// requestor, initial state and the review, approver and setup groups).
package com.jalderia.brms.client.interfaces.messaging.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StartWorkflow implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String workflowName;
	private String specId;
	private String specRev;
	private String requestor;
	private String state;
	private List<BasicProcessData> reviewList = new ArrayList<>();
	private List<BasicModuleProcessData> approverList = new ArrayList<>();
	private List<BasicModuleProcessDataSetup> setupList = new ArrayList<>();

	public String getWorkflowName()
	{
		return workflowName;
	}

	public void setWorkflowName(String workflowName)
	{
		this.workflowName = workflowName;
	}

	public String getSpecId()
	{
		return specId;
	}

	public void setSpecId(String specId)
	{
		this.specId = specId;
	}

	public String getSpecRev()
	{
		return specRev;
	}

	public void setSpecRev(String specRev)
	{
		this.specRev = specRev;
	}

	public String getRequestor()
	{
		return requestor;
	}

	public void setRequestor(String requestor)
	{
		this.requestor = requestor;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public List<BasicProcessData> getReviewList()
	{
		return reviewList;
	}

	public void setReviewList(List<BasicProcessData> reviewList)
	{
		this.reviewList = reviewList;
	}

	public List<BasicModuleProcessData> getApproverList()
	{
		return approverList;
	}

	public void setApproverList(List<BasicModuleProcessData> approverList)
	{
		this.approverList = approverList;
	}

	public List<BasicModuleProcessDataSetup> getSetupList()
	{
		return setupList;
	}

	public void setSetupList(List<BasicModuleProcessDataSetup> setupList)
	{
		this.setupList = setupList;
	}

	@Override
	public String toString()
	{
		return "StartWorkflow[" + workflowName + ", " + specId + "/" + specRev + ", requestor=" + requestor + ", state="
				+ state + ", review=" + reviewList + ", approver=" + approverList + ", setup=" + setupList + "]";
	}
}
