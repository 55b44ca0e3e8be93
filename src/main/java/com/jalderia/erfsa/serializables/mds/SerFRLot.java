/*
 * Plain mutable holder for one lot's name, state, product spec, main PD, lot and sub-lot types,
 * lot family, operation number and customer, set and read only through getters and setters.
 */
package com.jalderia.erfsa.serializables.mds;

public class SerFRLot {
	private String m_sLotName;
	private String m_sLotState;
	private String m_sProdSpecId;
	private String m_sMainPDID;
	private String m_sLotType;
	private String m_sSubLotType;
	private String m_lotfamilyId;
	private String m_opeNo;
	private String m_customerId;
	
	public String getLotfamilyId() {
		return m_lotfamilyId;
	}
	public void setLotfamilyId(String lotfamilyId) {
		this.m_lotfamilyId = lotfamilyId;
	}
	public SerFRLot(){
		super();
	}
	/**
	 * Joins only name, state, product spec and main PD with single spaces; the other five fields
	 * are not printed, and unset fields show as null.
	 */
	@Override
	public String toString(){
		return m_sLotName + " " + m_sLotState + " " + m_sProdSpecId + " " + m_sMainPDID;
	}
	public String getLotName() {
		return m_sLotName;
	}
	public void setLotName(String lotName) {
		m_sLotName = lotName;
	}
	public String getLotState() {
		return m_sLotState;
	}
	public void setLotState(String lotState) {
		m_sLotState = lotState;
	}
	public String getMainPDID() {
		return m_sMainPDID;
	}
	public void setMainPDID(String mainPDID) {
		m_sMainPDID = mainPDID;
	}
	public String getProdSpecId() {
		return m_sProdSpecId;
	}
	public void setProdSpecId(String prodSpecId) {
		m_sProdSpecId = prodSpecId;
	}
	public String getSubLotType() {
		return m_sSubLotType;
	}
	public void setSubLotType(String subLotType) {
		m_sSubLotType = subLotType;
	}
	public String getLotType() {
		return m_sLotType;
	}
	public void setLotType(String lotType) {
		m_sLotType = lotType;
	}
	/**
	 * @return the operation number
	 */
	public String getOpeNo() {
		return m_opeNo;
	}
	public void setOpeNo(String opeNo) {
		this.m_opeNo = opeNo;
	}
	
	/**
	 * 
	 * @return the customerId
	 */
	public String getCustomerId() {
		return m_customerId;
	}
	public void setCustomerId(String customerId) {
		this.m_customerId = customerId;
	}

}
