/*
 * A serializable pair of a module and a PD type, set through the constructor or the setters;
 * toString joins them with one space, so module "M1" and type "T" give "M1 T".
 */
package com.jalderia.erfsa.serializables.mds;

import java.io.Serializable;

public class SerFVPD  implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String m_sPDType = "";
	private String m_sModule = "";
	
	public SerFVPD (String psModule, String psPDType)
	{
		m_sModule = psModule;
		m_sPDType = psPDType;
	}
	
	public String toString ()
	{
		return m_sModule + " " + m_sPDType;
	}

	public String getModule() {
		return m_sModule;
	}

	public void setModule(String m_sModule) {
		this.m_sModule = m_sModule;
	}
	
	public String getPDType() {
		return m_sPDType;
	}

	public void setPDType(String m_sPDType) {
		this.m_sPDType = m_sPDType;
	}
	
	
}
