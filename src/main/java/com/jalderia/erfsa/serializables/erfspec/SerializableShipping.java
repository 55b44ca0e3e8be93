package com.jalderia.erfsa.serializables.erfspec;

import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;

/**
 * Repesents the Shipping elements of the ERFSA
 * 
 */


public class SerializableShipping implements Serializable{

	private static final long serialVersionUID = 1L;
	private int shipId;
	private String wafers;
	private String instructions;
	private String releasedate;
	private String releasedateType;
	public static final String RELDATETYPE_ABSOLUTE = "Absolute";
	public static final String RELDATETYPE_RELWEEKS = "relativeWeeks";
	public static final String RELDATETYPE_NONE = "None";

	/**
	 * Trimmed wafers and releasedate fields do not feed the hash, so values equal under equals can
	 * hash differently when the wafer strings differ only in whitespace.
	 */
	public int hashCode(){
		return shipId+wafers.hashCode()+(instructions == null ? 0 : instructions.hashCode());
	}

	public boolean equals(Object rhs ) {
		SerializableShipping e = (SerializableShipping) rhs;
		if (e == null) {
			return false;
		}

		if ( (shipId) !=(e.shipId)) {
			return false;
		}
		// Whitespace at either end of the wafer list is ignored.
		if (!wafers.trim().equals(e.wafers.trim())) {
			return false;
		}
		if (!Helper.compareStringNull(instructions, e.instructions, true)) {
			return false;
		}
		// Release date and type are checked only when set on this side; a null here matches any
		// value on the other side, so equality is not symmetric.
		if (this.releasedate != null) {
			if (e.releasedate == null) return false;
				if (!this.releasedate.trim().equals(e.releasedate.trim())) {
					return false;
			}
		}
		if (this.releasedateType != null) {
			if (e.releasedateType == null) return false;
				if (!this.releasedateType.trim().equals(e.releasedateType.trim())) {
					return false;
			}
		}
		return true;
	}

	public SerializableShipping(int id, String waferString, String instr) {
		shipId = id;
		wafers = waferString;
		instructions = instr;
	}

	/**
	 * @return the shipping case id
	 */
	public int getShipId() {
		return shipId;
	}

	/**
	 * @return ,-separated list of customer wafers
	 */
	public String getWafers() {
		return wafers;
	}
	
	/**
	 * @return array of strings containing the wafers, each array cell a wafer
	 */
	public String[] getWafersAsArray()
	{
		return parseWafers(this.wafers);
	}
	
	/**
	 * parses the customer wafer string into an array for easy wafer count
	 * and get capabilities
	 * @param waferString
	 * @return array with one cell per comma-separated wafer
	 */
	private String[] parseWafers(String waferString) 
	{	
		//find # of commas and create an array based on that
		int count = 0;
		String tmpString = "";
		int nextNum = 0;
		
		for(int x =0; x<waferString.length(); x++)
		{
			if(waferString.charAt(x) == ',')
			{
				count++;
			}
		}
		// Commas plus one cells: "W1,W2,W3" has two commas and gives three cells.
		String[] waferArray = new String[count+1];
		for(int x =0; x<waferString.length(); x++)
		{
			char commaCheck = waferString.charAt(x);
			if(commaCheck == ',')
			{
				waferArray[nextNum] = tmpString;
				nextNum ++;
				tmpString = "";
			}
			else
			{
				tmpString = tmpString + waferString.charAt(x);
			}
		}
		waferArray[nextNum] = tmpString;
		return waferArray;
	}

	/**
	 * @return additonal instructions (text)
	 */
	public String getInstructions() {
		return instructions;
	}
	
	/**
	 * @return the releasedate
	 */
	public String getReleasedate() {
		return releasedate;
	}

	/**
	 * @param releasedate the releasedate to set
	 */
	public void setReleasedate(String releasedate) {
		this.releasedate = releasedate;
	}

	/**
	 * @return the releasedateType
	 */
	public String getReleasedateType() {
		return releasedateType;
	}

	/**
	 * @param releasedateType the releasedateType to set
	 */
	public void setReleasedateType(String releasedateType) {
		this.releasedateType = releasedateType;
	}
}
