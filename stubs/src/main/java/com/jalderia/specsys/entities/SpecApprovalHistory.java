// Stand-in for the spec system's approval-history entity (maker's SpecSys, not available): one row
// of a spec revision's approval history (who did what in which state, when, for which roles).
package com.jalderia.specsys.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class SpecApprovalHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long histIdx;
	private String specId;
	private String specRev;
	private String userId;
	private String comment;
	private String approvalstate;
	private String specrevstate;
	private Date timestamp;
	private Vector<String> rolenames = new Vector<String>();
	private Long brms_pi_id;

	public Long getHistIdx() {
		return histIdx;
	}

	public void setHistIdx(Long histIdx) {
		this.histIdx = histIdx;
	}

	public String getSpecId() {
		return specId;
	}

	public void setSpecId(String specId) {
		this.specId = specId;
	}

	public String getSpecRev() {
		return specRev;
	}

	public void setSpecRev(String specRev) {
		this.specRev = specRev;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getApprovalstate() {
		return approvalstate;
	}

	public void setApprovalstate(String approvalstate) {
		this.approvalstate = approvalstate;
	}

	public String getSpecrevstate() {
		return specrevstate;
	}

	public void setSpecrevstate(String specrevstate) {
		this.specrevstate = specrevstate;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public Vector<String> getRolenames() {
		return rolenames;
	}

	public void setRolenames(Vector<String> rolenames) {
		this.rolenames = rolenames;
	}

	public Long getBrms_pi_id() {
		return brms_pi_id;
	}

	public void setBrms_pi_id(Long brms_pi_id) {
		this.brms_pi_id = brms_pi_id;
	}

	@Override
	public String toString() {
		return "SpecApprovalHistory[histIdx=" + histIdx + ", spec=" + specId + "/" + specRev + ", approvalstate="
				+ approvalstate + ", specrevstate=" + specrevstate + ", user=" + userId + ", roles=" + rolenames
				+ ", ts=" + timestamp + ", brms_pi_id=" + brms_pi_id + "]";
	}
}
