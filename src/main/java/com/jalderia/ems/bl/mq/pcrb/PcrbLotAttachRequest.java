/*
 * Mutable holder for the PCRB and lot fields of a lot attach call. Each field has a plain getter
 * and setter with no checks, so any field may be null. The lot attach translator reads these
 * fields one by one into the outgoing SOAP payload.
 */
package com.jalderia.ems.bl.mq.pcrb;

public class PcrbLotAttachRequest {
	
	/**
	 * May hold either a full PCRB number or a bare one. The translator tests which form it is
	 * before deciding how to send the number and stage.
	 */
	private String pcrbNo;
	private String stage;
	private String erfNo;
	private String lotId;
	private String lotDevice;
	private String lotCustomer;
	private String lotProcess;
	private String lotType;
	private String lotStatus;
	
	public String getPcrbNo() {
		return pcrbNo;
	}
	
	public void setPcrbNo(String pcrbNo) {
		this.pcrbNo = pcrbNo;
	}
	
	public String getStage() {
		return stage;
	}
	
	public void setStage(String stage) {
		this.stage = stage;
	}
	
	public String getErfNo() {
		return erfNo;
	}
	
	public void setErfNo(String erfNo) {
		this.erfNo = erfNo;
	}
	
	public String getLotId() {
		return lotId;
	}
	
	public void setLotId(String lotId) {
		this.lotId = lotId;
	}
	
	public String getLotDevice() {
		return lotDevice;
	}
	
	public void setLotDevice(String lotDevice) {
		this.lotDevice = lotDevice;
	}
	
	public String getLotCustomer() {
		return lotCustomer;
	}
	
	public void setLotCustomer(String lotCustomer) {
		this.lotCustomer = lotCustomer;
	}
	
	public String getLotProcess() {
		return lotProcess;
	}
	
	public void setLotProcess(String lotProcess) {
		this.lotProcess = lotProcess;
	}
	
	public String getLotType() {
		return lotType;
	}
	
	public void setLotType(String lotType) {
		this.lotType = lotType;
	}
	
	public String getLotStatus() {
		return lotStatus;
	}
	
	public void setLotStatus(String lotStatus) {
		this.lotStatus = lotStatus;
	}
	
}
