// Stand-in for the spec system's spec revision transfer object (maker's SpecSys, not available):
// what a client submits to save a spec revision, and what the server returns when one is saved or
// loaded (with ids, revision state and spec state filled in).
package com.jalderia.specsys.serializables;

import java.io.Serializable;

public class SubmitSpecRev implements Serializable {

	private static final long serialVersionUID = 1L;

	private String specId;
	private final String facility;
	private final String specName;
	private final String revDescription;
	private final String specType;
	private final String requester;
	private final String submittingUser;
	private final String priority;
	private final String submitComment;
	private final String parentSpecId;
	private final String parentSpecRev;
	private final int owningApp;
	private final Integer initialApprovalStateId;
	private byte[] content;
	private String specRev;
	private String specRevState;
	private int specRevStateID = -1;
	private String specState;

	public SubmitSpecRev(String specId, String facility, String specName, String revDescription, String specType,
			String requester, String submittingUser, String priority, String submitComment, String parentSpecId,
			String parentSpecRev, int owningApp, Integer initialApprovalStateId) {
		this.specId = specId;
		this.facility = facility;
		this.specName = specName;
		this.revDescription = revDescription;
		this.specType = specType;
		this.requester = requester;
		this.submittingUser = submittingUser;
		this.priority = priority;
		this.submitComment = submitComment;
		this.parentSpecId = parentSpecId;
		this.parentSpecRev = parentSpecRev;
		this.owningApp = owningApp;
		this.initialApprovalStateId = initialApprovalStateId;
	}

	public String getSpecId() {
		return specId;
	}

	public void setSpecId(String specId) {
		this.specId = specId;
	}

	public String getFacility() {
		return facility;
	}

	public String getSpecName() {
		return specName;
	}

	public String getRevDescription() {
		return revDescription;
	}

	public String getSpecType() {
		return specType;
	}

	public String getRequester() {
		return requester;
	}

	public String getSubmittingUser() {
		return submittingUser;
	}

	public String getPriority() {
		return priority;
	}

	public String getSubmitComment() {
		return submitComment;
	}

	public String getParentSpecId() {
		return parentSpecId;
	}

	public String getParentSpecRev() {
		return parentSpecRev;
	}

	public int getOwningApp() {
		return owningApp;
	}

	public Integer getInitialApprovalStateId() {
		return initialApprovalStateId;
	}

	public byte[] getContentAsByteArr() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getSpecRev() {
		return specRev;
	}

	public void setSpecRev(String specRev) {
		this.specRev = specRev;
	}

	/** @return the name of the revision's state */
	public String getSpecRevState() {
		return specRevState;
	}

	public void setSpecRevState(String specRevState) {
		this.specRevState = specRevState;
	}

	public int getSpecRevStateID() {
		return specRevStateID;
	}

	public void setSpecRevStateID(int specRevStateID) {
		this.specRevStateID = specRevStateID;
	}

	/** @return the name of the spec's state (ACTIVE, TERMINATED) */
	public String getSpecState() {
		return specState;
	}

	public void setSpecState(String specState) {
		this.specState = specState;
	}
}
