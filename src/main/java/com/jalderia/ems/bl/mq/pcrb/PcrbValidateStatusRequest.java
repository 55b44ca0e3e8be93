/*
 * Carries the PCRB number whose approval status is to be checked.
 */
package com.jalderia.ems.bl.mq.pcrb;

public class PcrbValidateStatusRequest {

	private String pcrbNo;

	public String getPcrbNo() {
		return pcrbNo;
	}

	public void setPcrbNo(String pcrbNo) {
		this.pcrbNo = pcrbNo;
	}

}
