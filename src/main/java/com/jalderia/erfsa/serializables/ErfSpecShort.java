/*
 * Carries a compact summary of one ERF for lists: identity, people, spec, lot and state fields,
 * each with a plain getter and setter. Fields start as empty strings, zero, one requested lot and
 * the construction time, so the getters return non-null values unless a caller sets null. A few
 * accessors derive values: the summary is cut to 25 characters, the spec id and revision are
 * joined, and a remaining lot count is computed from three counters. The static sortErfs orders a
 * list of these in place by ID.
 */
package com.jalderia.erfsa.serializables;

import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.SortOrder;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ErfSpecShort implements Serializable
{
	private static final long serialVersionUID = 5624730136476080246L;
	
	private int ID = 0;
    private String FACILITY = "";
    private String NAME = "";
	private String VERSION = "";
    private String REQUESTORID = "";
    private String OWNERID = "";
    private String SUMMARY  = "";
    /**
     * CREATE_DATE and LAST_CHANGE default to the moment the object is built. Their setters and
     * getters store and return the same Date instance rather than copies.
     */
    private Date CREATE_DATE = new Date();
    private String SPECID = "";
    private String SPECREV = "";
    private String PRIORITY = "";
    private int ATTACHEDCOUNT = 0;
	/**
	 * Only written by its setter and read by getREMAININGCOUNT, where it is added to the remaining
	 * count.
	 */
	private int restrictedSLTTolerance = 0;
    private String ERF_TYPE = "";
    private String LOTTYPE = "";
    private String SUBLOTTYPE = "";
    private String PRODUCT = "";
    private String REASON = "";
    private String PRIMARYROUTE = "";
    private String SPEC_TYPE = "";
    private Date LAST_CHANGE = new Date();
    private String REQUEST_COMMENTFOREXEC = "";
    /**
     * Defaults to one requested lot, so a fresh object with no attached lots has a remaining count
     * of 1.
     */
    private int REQUEST_LOTCOUNT = 1;
    private String PPCD = "";
    private String PPCD_LEVEL = "";
    private String CTADDER = "";
    private String PRF = "";
    private String ERFSTATE = "";
    
    /**
     * Prints only a subset of the fields. OWNERID appears under the label EDITORID, and
     * CREATE_DATE is formatted through Helper.sortableDateTime.
     */
    public String toString()
    {
        return "ID = " + ID + 
            " FACILITY = " + FACILITY + 
            " NAME = " + NAME + 
            " VERSION = " + VERSION + 
            " REQUESTORID = " + REQUESTORID + 
            " EDITORID = " + OWNERID + 
            " SUMMARY = " + SUMMARY +
            " CREATE_DATE = " + Helper.sortableDateTime(CREATE_DATE) +
            " SPECID = " + SPECID +
            " SPECREV = " + SPECREV +
            " PRIORITY = " + PRIORITY +
            " REQUEST_LOTCOUNT = " + REQUEST_LOTCOUNT +
            " ATTACHEDCOUNT = " + ATTACHEDCOUNT +
            " SUBLOTTYPE = " + SUBLOTTYPE +
            " ERFSTATE = " + ERFSTATE;
    }
    
    public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getFACILITY() {
		return FACILITY;
	}

	public void setFACILITY(String fACILITY) {
		FACILITY = fACILITY;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getVERSION() {
		return VERSION;
	}

	public void setVERSION(String vERSION) {
		VERSION = vERSION;
	}

	public String getREQUESTORID() {
		return REQUESTORID;
	}

	public void setREQUESTORID(String rEQUESTORID) {
		REQUESTORID = rEQUESTORID;
	}

	public String getOWNERID() {
		return OWNERID;
	}

	public void setOWNERID(String oWNERID) {
		OWNERID = oWNERID;
	}

	public Date getCREATE_DATE() {
		return CREATE_DATE;
	}

	public void setCREATE_DATE(Date cREATE_DATE) {
		CREATE_DATE = cREATE_DATE;
	}

	public String getSPECID() {
		return SPECID;
	}

	public void setSPECID(String sPECID) {
		SPECID = sPECID;
	}

	public String getSPECREV() {
		return SPECREV;
	}

	public void setSPECREV(String sPECREV) {
		SPECREV = sPECREV;
	}

	public String getPRIORITY() {
		return PRIORITY;
	}

	public void setPRIORITY(String pRIORITY) {
		PRIORITY = pRIORITY;
	}

	public int getATTACHEDCOUNT() {
		return ATTACHEDCOUNT;
	}

	public void setATTACHEDCOUNT(int aTTACHEDCOUNT) {
		ATTACHEDCOUNT = aTTACHEDCOUNT;
	}
	
	public void setRestrictedSLTTolerance(int restrictedSLTTolerance) {
		this.restrictedSLTTolerance = restrictedSLTTolerance;
	}

	public String getERF_TYPE() {
		return ERF_TYPE;
	}

	public void setERF_TYPE(String eRF_TYPE) {
		ERF_TYPE = eRF_TYPE;
	}

	public String getLOTTYPE() {
		return LOTTYPE;
	}

	public void setLOTTYPE(String lOTTYPE) {
		LOTTYPE = lOTTYPE;
	}

	public String getSUBLOTTYPE() {
		return SUBLOTTYPE;
	}

	public void setSUBLOTTYPE(String sUBLOTTYPE) {
		SUBLOTTYPE = sUBLOTTYPE;
	}

	public String getPRODUCT() {
		return PRODUCT;
	}

	public void setPRODUCT(String pRODUCT) {
		PRODUCT = pRODUCT;
	}

	public String getREASON() {
		return REASON;
	}

	public void setREASON(String rEASON) {
		REASON = rEASON;
	}

	public String getPRIMARYROUTE() {
		return PRIMARYROUTE;
	}

	public void setPRIMARYROUTE(String pRIMARYROUTE) {
		PRIMARYROUTE = pRIMARYROUTE;
	}

	public String getSPEC_TYPE() {
		return SPEC_TYPE;
	}

	public void setSPEC_TYPE(String sPEC_TYPE) {
		SPEC_TYPE = sPEC_TYPE;
	}

	public Date getLAST_CHANGE() {
		return LAST_CHANGE;
	}

	public void setLAST_CHANGE(Date lAST_CHANGE) {
		LAST_CHANGE = lAST_CHANGE;
	}

	public String getREQUEST_COMMENTFOREXEC() {
		return REQUEST_COMMENTFOREXEC;
	}

	public void setREQUEST_COMMENTFOREXEC(String rEQUEST_COMMENTFOREXEC) {
		REQUEST_COMMENTFOREXEC = rEQUEST_COMMENTFOREXEC;
	}

	public int getREQUEST_LOTCOUNT() {
		return REQUEST_LOTCOUNT;
	}

	public void setREQUEST_LOTCOUNT(int rEQUEST_LOTCOUNT) {
		REQUEST_LOTCOUNT = rEQUEST_LOTCOUNT;
	}

	public String getPPCD() {
		return PPCD;
	}

	public void setPPCD(String pPCD) {
		PPCD = pPCD;
	}

	public String getPPCD_LEVEL() {
		return PPCD_LEVEL;
	}

	public void setPPCD_LEVEL(String pPCD_LEVEL) {
		PPCD_LEVEL = pPCD_LEVEL;
	}

	public String getCTADDER() {
		return CTADDER;
	}

	public void setCTADDER(String cTADDER) {
		CTADDER = cTADDER;
	}

	public String getPRF() {
		return PRF;
	}

	public void setPRF(String pRF) {
		PRF = pRF;
	}

	public String getERFSTATE() {
		return ERFSTATE;
	}

	public void setERFSTATE(String eRFSTATE) {
		ERFSTATE = eRFSTATE;
	}

	public String getSUMMARY() {
		return SUMMARY;
	}

	/**
	 * Keeps at most the first 25 characters and maps null to the empty string, so SUMMARY is never
	 * null. For example, a 30-character text is stored as its first 25 characters.
	 */
	public void setSUMMARY(String s) {
		if (s != null)
        {
            if ( s.length() > 25)
                SUMMARY = s.substring(0,25);
            else
                SUMMARY = s;
        }
        else
            SUMMARY = "";
	}

	/**
	 * Joins the non-empty parts, putting a slash before the revision. SPECID "A1" with SPECREV "3"
	 * gives "A1/3"; SPECREV alone gives "/3"; both empty give "". Both fields must be non-null,
	 * since their setters store whatever they get and length() is called on each.
	 */
	public String getSPECID_REV() {
		String s = "";
        if (SPECID.length() > 0) s += SPECID;
        if (SPECREV.length() > 0) s += "/" + SPECREV;
        return s;
	}

	/**
	 * Requested lots minus attached lots plus the tolerance: 5 requested, 3 attached and a
	 * tolerance of 1 give 3. The result goes negative when attached lots exceed the sum of the
	 * other two.
	 */
	public int getREMAININGCOUNT() {
		return this.REQUEST_LOTCOUNT - this.ATTACHEDCOUNT + this.restrictedSLTTolerance;
	}

	/**
	 * Sorts the given list in place by ID, ascending or descending; any other order value,
	 * including null, leaves the list as it is. Collections.sort is stable, so ERFs with equal IDs
	 * keep their relative order.
	 */
	public static void sortErfs(List<ErfSpecShort> erfs, final SortOrder order) {
    	if( order == SortOrder.ASCENDING ) {
    		Collections.sort(erfs, new Comparator<ErfSpecShort>() {
				@Override
				public int compare(ErfSpecShort o1, ErfSpecShort o2) {
					return o1.getID() - o2.getID();
				}
			});
    	} else if( order == SortOrder.DESCENDING ) {
    		Collections.sort(erfs, new Comparator<ErfSpecShort>() {
				@Override
				public int compare(ErfSpecShort o1, ErfSpecShort o2) {
					return o2.getID() - o1.getID();
				}
			});
    	}
    }
}
