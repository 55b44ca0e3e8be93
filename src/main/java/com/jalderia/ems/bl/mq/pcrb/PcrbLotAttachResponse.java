package com.jalderia.ems.bl.mq.pcrb;

/**
 * Response of the PCRB system to a lot attachment, with the number of lots still allowed afterwards.
 */
public class PcrbLotAttachResponse {

	/**
	 * This is the count left after the attachment. It stays at the int default 0 if never set,
	 * which reads the same as none left.
	 */
	private int remainingLotCount;

	private boolean pcrbNumberInvalid;

	private String errorMessage;

	public int getRemainingLotCount() {
		return remainingLotCount;
	}

	public void setRemainingLotCount(int remainingLotCount) {
		this.remainingLotCount = remainingLotCount;
	}

	public void setPcrbNumberInvalid(boolean pcrbNumberInvalid) {
		this.pcrbNumberInvalid = pcrbNumberInvalid;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Used for logs. Unset fields print as 0, false or null.
	 */
	@Override
	public String toString() {
		return "PcrbLotAttachResponse [remainingLotCount=" + remainingLotCount + ", pcrbNumberInvalid="
				+ pcrbNumberInvalid + ", errorMessage=" + errorMessage + "]";
	}
}
