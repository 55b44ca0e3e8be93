package com.jalderia.ems.bl.mq.pcrb;

/**
 * Response of the PCRB system with the approval status of a PCRB.
 */
public class PcrbValidateStatusResponse {

	/**
	 * This is null until set, so getStatus may return null.
	 */
	private PcrbApprovalStatus status;

	private String message;

	public PcrbApprovalStatus getStatus() {
		return status;
	}

	public void setStatus(PcrbApprovalStatus status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Used for logs. Unset fields print as null.
	 */
	@Override
	public String toString() {
		return "PcrbValidateStatusResponse [status=" + status + ", message=" + message + "]";
	}
}
