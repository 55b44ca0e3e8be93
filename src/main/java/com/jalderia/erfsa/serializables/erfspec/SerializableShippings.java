/*
 * Wraps a record string, a shipping id, a hold note and a vector of shipping cases, and derives
 * release-date text from the case whose ship id is 4. getReleaseDateStr and getReleaseDate both
 * find that case through getSHIPONLYAFTERADDREL. The first of them adds a plus sign and a week
 * unit when the date type is relative weeks.
 */
package com.jalderia.erfsa.serializables.erfspec;

import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.Vector;

/**
 * Shipping information record.
 *
 */
public class SerializableShippings implements Serializable {

	private static final long serialVersionUID = 1888611592722830754L;

	private static final String PLUS = "+";
	private static final String WEEKS = "weeks";
	private static final String WEEK = "week";
	

	// Excel Record
	private String m_sShippingRec = "";
	
	// Shipping case id
	private int m_iShippingId = 99;

	// Own shipping instruction
	private String m_sShipHoldInfo = "";

	// Shipping cases with wafer lists and instructions
	private Vector<SerializableShipping> m_vecShipInfo = new Vector<SerializableShipping>();

	public SerializableShippings(){}

	public SerializableShippings(SerializableShippings rhs) {
		super();
		m_sShippingRec = rhs.m_sShippingRec;
		m_iShippingId = rhs.m_iShippingId;
		m_sShipHoldInfo = rhs.m_sShipHoldInfo;
		// The vector is copied, so adding or removing cases does not affect rhs; the case objects
		// themselves are shared.
		m_vecShipInfo = rhs.m_vecShipInfo == null ? null : new Vector<SerializableShipping>(rhs.m_vecShipInfo);
	}
	
	

	/**
	 * Case vectors are compared element by element, in order, using SerializableShipping.equals.
	 */
	public boolean equals(Object o) {
		if (o instanceof SerializableShippings) {
			SerializableShippings rhs = (SerializableShippings) o;
			
			if (!m_sShippingRec.equals(rhs.m_sShippingRec)) {
				return false;
			}
			if (!(m_iShippingId == rhs.m_iShippingId)) {
				return false;
			}
			
			if (!m_sShipHoldInfo.equals(rhs.m_sShipHoldInfo)) {
				return false;
			}
			
			if (!m_vecShipInfo.equals(rhs.m_vecShipInfo)) {
				return false;
			}
									
		} else {
			return false;
		}
		
		return true;
	}
	
	

	/**
	 * Returns the live vector, so changes made by the caller change this object; the setter
	 * likewise stores the given reference as is.
	 */
	public Vector<SerializableShipping> getShippingVector(){
		return m_vecShipInfo;
	}
	
	public void setShippingVector(Vector<SerializableShipping> ship)
	{
		m_vecShipInfo = ship;
	}
	
	public SerializableShipping getSHIPONLYAFTERADDREL()
	{
		if (m_vecShipInfo==null)
		{
			return null;
		}
		
		// Null entries are skipped, and the first case with id 4 wins.
		for (int i = 0; i < m_vecShipInfo.size(); i++)
		{
			if (m_vecShipInfo.get(i)!= null && m_vecShipInfo.get(i).getShipId() == 4){
				return m_vecShipInfo.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the release date of shipping case 4 (=ship only after additional release)
	 */
	public String getReleaseDateStr()
	{
		String res = "";
		SerializableShipping elem = getSHIPONLYAFTERADDREL();
		
		if (elem == null) return res;
		
		res = elem.getReleasedate();
		
		// An empty or missing date, as Helper.isStrEmpty judges it, is returned unchanged without
		// its type being checked.
		if (Helper.isStrEmpty(res)) return res;
		
		// Example: a relative date of "3" becomes "+3weeks" and "1" becomes "+1week". A
		// non-numeric value makes Integer.parseInt throw NumberFormatException. Absolute dates are
		// returned as stored.
		if (elem.getReleasedateType().equals(SerializableShipping.RELDATETYPE_RELWEEKS))
		{
			if (Integer.parseInt(res) > 1){
				res = PLUS.concat(res).concat(WEEKS);
			} else {
				res = PLUS.concat(res).concat(WEEK);
			}
		}
		
		return res;
	}
	
	/**
	 * Same lookup as getReleaseDateStr, but returns the raw stored date, or "" when there is no
	 * case 4.
	 */
	public String getReleaseDate()
	{
		String res = "";
		SerializableShipping elem = getSHIPONLYAFTERADDREL();
		
		if (elem== null) return res;
		
		res = elem.getReleasedate();
	
		return res;
	}
	
}
