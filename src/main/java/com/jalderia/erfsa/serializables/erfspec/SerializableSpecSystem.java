/*
 * Holds a request id, a spec id and revision, and an optional process instance id. It offers
 * presence checks and a combined "id/revision" display form.
 */
package com.jalderia.erfsa.serializables.erfspec;

import java.io.Serializable;

/**
 * Container for a ERF Specification Systems elements.
 * 
 */
public class SerializableSpecSystem implements Serializable {

	private static final long serialVersionUID = 1L;
	private int m_iErfid;
	private String m_sSPECID;
	private String m_sSPECREV;

	private Long processInstanceId;

	/**
	 * Unset fields print as null.
	 */
	public String toString() {
		return m_iErfid + " " + m_sSPECID + " " + m_sSPECREV + " " + processInstanceId;
	}

	public SerializableSpecSystem()
	{
	}
	
	/**
	 * Copies the three constructor fields only; processInstanceId is left null in the new object.
	 */
	public SerializableSpecSystem(SerializableSpecSystem rhs) {
		super();
		m_iErfid = rhs.m_iErfid;
		m_sSPECID = rhs.m_sSPECID;
		m_sSPECREV = rhs.m_sSPECREV;
	}
	
	
	public SerializableSpecSystem(int iErfid, String sSPECID, String sSPECREV)
	{
		this.m_iErfid = iErfid;
		this.m_sSPECID = sSPECID;
		this.m_sSPECREV = sSPECREV;
	}
	
	/**
	 * True for any non-null, non-empty id, including one made only of whitespace.
	 */
	public boolean hasSpecId(){
		return (this.m_sSPECID != null && this.m_sSPECID.length()>0);
	}
	
	public boolean hasSpecRev(){
		return (this.m_sSPECREV != null && this.m_sSPECREV.length()>0);
	}

	public int getErfid() {
		return this.m_iErfid;
	}

	public void setErfid(int m_iErfid) {
		this.m_iErfid = m_iErfid;
	}

	public String getSPECID() {
		return this.m_sSPECID;
	}

	public void setSPECID(String m_sSPECID) {
		this.m_sSPECID = m_sSPECID;
	}

	public String getSPECREV() {
		return this.m_sSPECREV;
	}

	public void setSPECREV(String m_sSPECREV) {
		this.m_sSPECREV = m_sSPECREV;
	}

	public Long getProcessInstanceId() {
		return this.processInstanceId;
	}

	public void setProcessInstanceId(Long processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	/**
	 * Examples: id "S1" with revision "B" gives "S1/B". With a null or empty revision it gives
	 * "S1". A missing id gives "" whatever the revision.
	 */
	public String getSpecIdFormatted() {
		if ((m_sSPECID == null) || (m_sSPECID.isEmpty())) {
			return "";
		}
		if ((m_sSPECREV == null) || (m_sSPECREV.isEmpty())) {
			return this.m_sSPECID;
		}
		return String.format("%s/%s", m_sSPECID, m_sSPECREV);
	}
}
