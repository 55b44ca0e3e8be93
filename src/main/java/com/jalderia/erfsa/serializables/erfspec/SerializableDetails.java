/*
 * Holds a reason and a description, both starting as "N/A". It has a copy constructor that takes
 * both strings from another instance and an equals that compares them field by field.
 */
package com.jalderia.erfsa.serializables.erfspec;

import java.io.Serializable;

/**
 * Details Information.
 * 
 * 
 */
public class SerializableDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	private String m_sReason = "N/A";
	private String m_sDescription="N/A";
	
	public SerializableDetails() {
		;
	}
	
	public SerializableDetails(SerializableDetails rhs) {
		this.m_sReason = rhs.m_sReason;
		this.m_sDescription = rhs.m_sDescription;
	}

	public boolean equals(Object o) {
		if (o instanceof SerializableDetails) {
			SerializableDetails rhs = (SerializableDetails)o;
			// Both strings must match exactly, case included; any other type of object is never
			// equal.
			if (!m_sReason.equals(rhs.m_sReason))
				return false;
			if (!m_sDescription.equals(rhs.m_sDescription))
				return false;
			return true;
		} else {
			return false;
		}
	}
	
	public void setErfReason(String newErfReason) {
		// Stores the value as given, without the null-to-empty mapping used by the request
		// classes.
		m_sReason = newErfReason;
	}

	public String getErfReason() {
		return m_sReason;
	}

	public void setErfDescription(String newErfDescription) {
		m_sDescription = newErfDescription;
	}

	public String getErfDescription() {
		return m_sDescription;
	}

}
