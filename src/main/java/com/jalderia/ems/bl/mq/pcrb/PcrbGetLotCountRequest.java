/*
 * Carries the PCRB number whose lot count is requested.
 */
package com.jalderia.ems.bl.mq.pcrb;

public class PcrbGetLotCountRequest {

	private String pcrbNo;

	public String getPcrbNo() {
		return pcrbNo;
	}

	public void setPcrbNo(String pcrbNo) {
		this.pcrbNo = pcrbNo;
	}

}
