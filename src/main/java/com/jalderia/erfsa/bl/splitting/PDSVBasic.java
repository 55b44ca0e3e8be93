/*
 * Holds the comparable data of one process step: name, operation number, tool id, logical recipe,
 * automation type and sort number, with a dummy marker derived from a name prefix.
 * equalsWithoutSortNr compares the five string fields and leaves out both the sort number and the
 * multi number.
 */
package com.jalderia.erfsa.bl.splitting;

import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.SVHelper;

import java.io.Serializable;

/**
 * the basic sv pd data
 *
 */
public class PDSVBasic extends Error implements Serializable{
	private static final long serialVersionUID = -4884190862172305302L;
	
	public static final String PERSPEC = "perSpec";
	public static final String N_A = "N/A";
	
	private String m_sNamePD_SV = "";
	private String m_sOperId_SV = "";
	/**
	 * The defaults match PERSPEC and the AUTO-3 automation type; the field constructor leaves the
	 * automation type at this default.
	 */
	private String m_sEntity = "perSpec"; 
	private String m_sRecipe_SV = ""; 
	private String m_sAutomationType = "AUTO-3"; 
	/**
	 * Stays -1 until a sort number is set.
	 */
	private int m_iSVSortNr = -1;
	protected static final String DUMMYSKIP_PDNAME = "e0000-DUMMYSKIP";
	private String m_pdMultiNumber = "";
	
	public String getNamePD_SV() {
		return m_sNamePD_SV;
	}

	public void setNamePD_SV(String namePD_SV) {
		m_sNamePD_SV = namePD_SV;
	}
	
	/**
	 * Any name that begins with DUMMYSKIP_PDNAME counts, not only an exact match.
	 */
	public boolean isDummy() {
        return getNamePD_SV().startsWith(PDSVBasic.DUMMYSKIP_PDNAME);
    }
	
	public String getOperId_SV() {
		return m_sOperId_SV;
	}
	
	/** add a prefix to the basic operation number part (without module no.)
	 *  			 
	 * @return true if rule is applied
	 */
	public boolean adjustModOpeNo(String modOpeNoPart){
		String opePart = SVHelper.getOperationNo(m_sOperId_SV);
		if(Helper.isStrEmpty(opePart)){
			return false;
		}
		
		m_sOperId_SV = modOpeNoPart + "." + opePart;		
		return true;
	}
	
	public void setOperId_SV(String operId_SV) {
		m_sOperId_SV = operId_SV;
	}


	public String getToolId() {
		return m_sEntity;
	}
	
	public void setToolId(String sEntity) {
		m_sEntity = sEntity;
	}
	
	public String getLogicalRecipeId_SV() {
		return m_sRecipe_SV;
	}
	
	public void setLogicalRecipeId_SV(String logicalRecipeId_SV) {
		m_sRecipe_SV = logicalRecipeId_SV;
	}
	
	public String getAutomationType(){
		return m_sAutomationType;
	}
			
	/**
	 * A null value is stored as UNDEFINED, so equalsWithoutSortNr always has a non-null receiver
	 * for this field.
	 */
	public void setAutomationType(String m_bAutomationType) {
		this.m_sAutomationType = (m_bAutomationType!=null)?m_bAutomationType:"UNDEFINED";		
	}

	public int getSVSortNr(){
		return m_iSVSortNr;
	}

	public void setSVSortNr(int sortNr) {
		m_iSVSortNr = sortNr;
	}
	
	public String getPdMultiNumber() {
		return m_pdMultiNumber;
	}

	public void setPdMultiNumber(String pdMultiNumber) {
		m_pdMultiNumber = pdMultiNumber;
	}

	public PDSVBasic(){		
	}

	public PDSVBasic(String namePD_SV, String operId_SV, String entity,
			String recipe_SV, int sortNr) {
		super();
		this.m_sNamePD_SV = namePD_SV;
		this.m_sOperId_SV = operId_SV;
		this.m_sEntity = entity;
		this.m_sRecipe_SV = recipe_SV;
		this.m_iSVSortNr = sortNr;
	}
	
	/**
	 * Compares whether two PDSVBasics contain the same data. The SVSortNr is not considered.
	 * @param other
	 * @return true if equals otherwise false.
	 */
	public boolean equalsWithoutSortNr(PDSVBasic other){
		if(other==null)
			return false;				
		if(!this.m_sOperId_SV.equals(other.m_sOperId_SV)){
			return false;
		}
		if(!this.m_sNamePD_SV.equals(other.m_sNamePD_SV)){
			return false;
		}		
		if(!this.m_sEntity.equals(other.m_sEntity)){
			return false;
		}
		if(!this.m_sRecipe_SV.equals(other.m_sRecipe_SV)){
			return false;
		}
		if(!this.m_sAutomationType.equals(other.m_sAutomationType)){
			return false;
		}
		return true;
	}
		
	public String toString(){
		StringBuffer sb = new StringBuffer("NamePD_SV=" + m_sNamePD_SV + ", OperId_SV=" + m_sOperId_SV + ", SVSortNr=" + m_iSVSortNr + ", Entity=" + m_sEntity + ", Recipe_SV=" + m_sRecipe_SV + ", AutomationType="+ m_sAutomationType);
		return sb.toString();
	}
}
