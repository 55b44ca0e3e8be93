/*
 * Immutable holder of a lot id, main PD id and operation number, with a readable toString.
 */
package com.jalderia.erfsa.serializables.mds;

public class LotFlowReturnposition {

	private String lotId;
	private String mainPDId;
	private String opeNo;
	
	public LotFlowReturnposition(String lotId, String mainPDId, String opeNo) {
		this.lotId = lotId;
		this.mainPDId = mainPDId;
		this.opeNo = opeNo;
	}

	public String getLotId() {
		return lotId;
	}

	public String getMainPDId() {
		return mainPDId;
	}

	public String getOpeNo() {
		return opeNo;
	}
	
	@Override
	public String toString() {
		// For example: "LotFlowReturnposition[lotId=L1, mainPDId=M1, opeNo=100]".
		return String.format("%s[lotId=%s, mainPDId=%s, opeNo=%s]", getClass().getSimpleName(), lotId, mainPDId,
				opeNo);
	}
}
