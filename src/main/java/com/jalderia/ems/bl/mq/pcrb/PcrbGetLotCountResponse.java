package com.jalderia.ems.bl.mq.pcrb;

/**
 * Response of the PCRB system with the number of lots that may still be attached to a PCRB.
 */
public class PcrbGetLotCountResponse {

	/**
	 * The int default of 0 remains when this is never set, so 0 alone cannot tell an unset count
	 * from no lots.
	 */
	private int lotCount;

	private boolean pcrbNumberInvalid;

	private String errorMessage;

	public int getLotCount() {
		return lotCount;
	}

	public void setLotCount(int lotCount) {
		this.lotCount = lotCount;
	}

	public boolean isPcrbNumberInvalid() {
		return pcrbNumberInvalid;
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
		return "PcrbGetLotCountResponse [lotCount=" + lotCount + ", pcrbNumberInvalid=" + pcrbNumberInvalid
				+ ", errorMessage=" + errorMessage + "]";
	}
}
