/*
 * Carries the data for one process hold: main PD ID, operation number, user ID, reason code and
 * claim memo. Instances come only from the static create method, because the constructor is
 * private. create starts from empty-string defaults and overwrites all five fields with its
 * arguments, nulls included. The setters allow later changes.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ProcessHoldVO implements Serializable {
	private static final long serialVersionUID = -7974628414978923651L;
	private String mainPDID;
	private String opeNo;
	private String userId;
	private String reasonCode;
	private String claimMemo;

	public static ProcessHoldVO create(final String mainPDID, final String opeNo,
			final String userId, final String reasonCode, final String claimMemo) {
		final ProcessHoldVO ph = new ProcessHoldVO();
		ph.mainPDID = mainPDID;
		ph.opeNo = opeNo;
		ph.userId = userId;
		ph.reasonCode = reasonCode;
		ph.claimMemo = claimMemo;
		return ph;
	}

	/**
	 * Private so that construction goes through create, which replaces all of these empty
	 * defaults.
	 */
	private ProcessHoldVO(){
		mainPDID = "";
		opeNo = "";
		userId = "";
		reasonCode = "";
		claimMemo = "";
	}

	public String getMainPDID() {
		return mainPDID;
	}
	public void setMainPDID(final String mainPDID) {
		this.mainPDID = mainPDID;
	}
	public String getOpeNo() {
		return opeNo;
	}
	public void setOpeNo(final String opeNo) {
		this.opeNo = opeNo;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(final String userId) {
		this.userId = userId;
	}
	public String getReasonCode() {
		return reasonCode;
	}
	public void setReasonCode(final String reasonCode) {
		this.reasonCode = reasonCode;
	}
	public String getClaimMemo() {
		return claimMemo;
	}
	public void setClaimMemo(final String claimMemo) {
		this.claimMemo = claimMemo;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("mainPDID", mainPDID)
				.append("opeNo", opeNo)
				.append("userId", userId)
				.append("reasonCode", reasonCode)
				.append("claimMemo", claimMemo)
				.toString();
	}

}
