package com.jalderia.erfsa.serializables.erfspec;

import java.io.Serializable;

/**
 * LEGACY: we make the contact list a serializable contact list, not a vector of
 * contacts THIS IS LLEGACY UNTIL WE CLEAN UP TO USE SerializableContactList
 * TODO: for compatibility we remove the unnecessary inheritance from class
 * SerializableContact(item) to SerializableItem.
 * 
 * 
 */
public class SerializableContact implements Serializable {
	private static final long serialVersionUID = 1L;

	public int m_iContactID = -1;
	public String m_sModule = "N/A";
	public String m_sContactName = "N/A";
	private boolean m_bIsNew = false;

	/**
	 * Unlike the four-argument constructor, nulls are stored as given here, and hashCode and
	 * equals then throw.
	 */
	public SerializableContact(String sModule, String sContactName, int iContactID) {
		this.m_iContactID = iContactID;
		this.m_sModule = sModule;
		this.m_sContactName = sContactName;
	}

	public boolean isNew() {
		return m_bIsNew;
	}

	public void setNew() {
		m_bIsNew = true;
	}

	public String toString() {
		return ""+m_iContactID+" "+m_sModule+" "+m_sContactName;
	}

	public SerializableContact() {
		;
	}

	public SerializableContact(int iContactID, String sModule, String sContactName, boolean bNew) {
		m_bIsNew=bNew;
		m_iContactID=iContactID;
		if (sModule!=null) m_sModule=sModule;
		if (sContactName!=null) m_sContactName=sContactName;
	}

	public int hashCode() {
		return  m_sModule.hashCode()
		+m_sContactName.hashCode();
	}

	public boolean equals(Object rhs) {
		// Casts without checking type, so other types or null throw rather than return false.
		SerializableContact e=(SerializableContact)rhs;
		// Only module and name decide equality, trimmed; the id and new flag are ignored. hashCode
		// does not trim, so names differing only in spaces are equal but may hash differently.
		if (!(m_sModule.trim()).equals(e.m_sModule.trim())) return false;
		if (!(m_sContactName.trim()).equals(e.m_sContactName.trim())) return false;
		return true;
	}

}
