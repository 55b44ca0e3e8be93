/*
 * Extends a step with a link to the EMS step it matched and decides, field by field, how far the
 * two differ. compare links the EMS step only when the names are equal and normalises the logical
 * recipe. It then passes unless a differ check reports ERROR; a WARNING does not fail it.
 * updateEmsPD later writes the name and operation number back through that link, so it depends on
 * compare having run.
 */
package com.jalderia.erfsa.bl.splitting;

import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * handling the SV pd data 
 *
 */
public class PDSV_MM extends PDSVBasic implements Serializable{
	private static final String MISSING = "A-MISSING";
	/**
	 * Null while unmatched; every differ check then reports NONE, so an unlinked step never counts
	 * as different.
	 */
	PD m_pdEMS = null;
	
	public PDSV_MM(String namePD_SV, String operId_SV, String entity, String recipe_SV, int sortNr){
		super(namePD_SV,operId_SV,entity,recipe_SV,sortNr);
	}
	
	public void setRef2EMS_PD(PD pdEMS){
		m_pdEMS = pdEMS;
	}
	
	public boolean hasRef2EMS_PD(){
		return m_pdEMS != null;
	}
	
	/**
	 * A null EMS step or a different name clears the link and returns false.
	 */
	public boolean compare(PD other) throws MissingLocicalRecipeException{		
		if(other == null){
			m_pdEMS = null;
			return false;
		}
		if(this.getNamePD_SV().equals(other.getNamePD_SV())){
			//same name 
			setRef(other);
			return (differNamePD()!=DifferLevel.ERROR)&&
				   (differOperNo()!=DifferLevel.ERROR)&&
				   (differRecipe()!=DifferLevel.ERROR)&&
				   (differToolId()!=DifferLevel.ERROR)&&
				   (differAutomationType()!=DifferLevel.ERROR);
		}
		else{
			//other name differ
			m_pdEMS = null;
			return false;
		}
		
	}

	/**
	 * The link is set before the recipe check, so it stays even when the exception is thrown. For
	 * an EMS step with a standard recipe, a null logical recipe becomes empty and raises the
	 * exception with the EMS step's name. A recipe that starts with A-MISSING, in any letter case,
	 * becomes PERSPEC.
	 */
	private void setRef(PD other) throws MissingLocicalRecipeException {
		m_pdEMS = other;
		
		String l_logicalRecipeID_SV = getLogicalRecipeId_SV();
		if(other.hasStandardRecipe()){
			if(l_logicalRecipeID_SV == null){
				setLogicalRecipeId_SV("");
				throw new MissingLocicalRecipeException(other.getNamePD());
			}
			
			if(getLogicalRecipeId_SV().toUpperCase().startsWith(MISSING)){				
				setLogicalRecipeId_SV(PERSPEC);
			}
		}
	}

	public DifferLevel differNamePD(){
		if(m_pdEMS != null){
			if(!getNamePD_SV().equals(m_pdEMS.getNamePD_SV())){
				return DifferLevel.ERROR;
			}
		}
		
		return DifferLevel.NONE;		
	}
	
	/**
	 * Processed standard steps never count as a recipe difference. Standard tool-recipe steps are
	 * checked against the EMS recipe chosen by context; all others are checked against the EMS
	 * logical recipe.
	 */
	public DifferLevel differRecipe(){
		if(m_pdEMS == null){
			return DifferLevel.NONE;
		}
		if(m_pdEMS.isProcessedStandard()){
			return DifferLevel.NONE;
		}
		if(m_pdEMS.isStandard_ToolRecipe()){
			//check if the logical recipes differ
			if(!this.getLogicalRecipeId_SV().equals(m_pdEMS.getLogicalRecipeByContext())){
				return DifferLevel.ERROR;
			}				
		}else{		
			if(!getLogicalRecipeId_SV().equals(m_pdEMS.getLogicalRecipeId_SV()))
				return DifferLevel.ERROR;
		}
		
		return DifferLevel.NONE;	
	}
	
	public DifferLevel differOperNo(){
		if(m_pdEMS == null){
			return DifferLevel.NONE;
		}
		if(!getOperId_SV().equals(m_pdEMS.getOperId_SV()))
			return DifferLevel.ERROR;
		
		return DifferLevel.NONE;	
	}
	
	/**
	 * EMS AUTO-3 fails only against an own NO AUTO-3. EMS NO AUTO-3 passes only against an own NO
	 * AUTO-3. Any other EMS value gives WARNING whatever the own value is.
	 */
	public DifferLevel differAutomationType(){
		//processed standard PDs skip the test
		if(m_pdEMS == null || m_pdEMS.isProcessedStandard()){
			return DifferLevel.NONE;
		}		
		if(m_pdEMS.getAutomationType().equals("AUTO-3")){
			if(this.getAutomationType().equals("AUTO-3")){
				return DifferLevel.NONE;
			}else{
				if(this.getAutomationType().equals("NO AUTO-3")){
					return DifferLevel.ERROR;
				}
				else{
					return DifferLevel.NONE;
				}
			}
		}
		else{
			if(m_pdEMS.getAutomationType().equals("NO AUTO-3")){
				if(this.getAutomationType().equals("AUTO-3")){
					return DifferLevel.ERROR;
				}
				else if(this.getAutomationType().equals("NO AUTO-3")){
					return DifferLevel.NONE;
				}else{
					return DifferLevel.ERROR;
				}
			}
			else{
				//all other cases only give a warning
				if(this.getAutomationType().equals("AUTO-3")){
					return DifferLevel.WARNING;
				}
				else{
					if(this.getAutomationType().equals("NO AUTO-3")){
						return DifferLevel.WARNING;
					}
					else{
						return DifferLevel.WARNING;
					}
				}
			}
		}
	}
	
	/**
	 * Standard tool ids are skipped. Tool lists are split on commas and whitespace, so "T1, T2"
	 * gives T1 and T2.
	 */
	public DifferLevel differToolId(){		
		if(m_pdEMS == null){
			return DifferLevel.NONE;
		}
		
		if(m_pdEMS.isStandard_ToolId()){
			return DifferLevel.NONE;
		}
		
		String otherStr = m_pdEMS.getToolId();		
		String SiViewStr = getToolId();
		
		if(SiViewStr == null)
			SiViewStr = "";
		
		// An empty tool list on only one side is an ERROR.
		if((Helper.isStrEmpty(otherStr) && !Helper.isStrEmpty(this.getToolId())) || 
		   (Helper.isStrEmpty(SiViewStr) && !Helper.isStrEmpty(otherStr))){
			return DifferLevel.ERROR;
		}
		
		StringTokenizer stOther = new StringTokenizer(otherStr, ", \t\n\r\f");
		StringTokenizer stThis = new StringTokenizer(SiViewStr, ", \t\n\r\f");
		
		//get the values
		String[] arrOther = new String[stOther.countTokens()];
		String[] arrThis = new String[stThis.countTokens()];
		
		for(int i = 0; i < arrThis.length; i++) {
			arrThis[i] = stThis.nextToken();			
		}
		
		for(int i = 0; i < arrOther.length; i++) {
			arrOther[i] = stOther.nextToken();			
		}
		
		// For a tool group, every own tool must start with the group name, and an empty own list
		// fails.
		if(m_pdEMS.isToolGroup()){
			String group = m_pdEMS.getToolGroup();
			if(Helper.isListEmpty(arrThis)){
				return DifferLevel.ERROR;
			}
			for(int i = 0; i < arrThis.length; i++){
				if(!arrThis[i].startsWith(group)){
					return DifferLevel.ERROR;
				}
			}
			return DifferLevel.NONE;
		}

		if(stOther.countTokens()!=stThis.countTokens()){
			return DifferLevel.ERROR;
		}		
		if(stOther.countTokens()==1){
			//single tool id: compare the strings directly
			if(otherStr.equals(SiViewStr)){
				return DifferLevel.NONE;
			}
			return DifferLevel.ERROR;
		}
		
		// ERROR when either direction's difference has a non-null first element.
		String[] reDiff = Helper.arrayDiff(arrOther, arrThis);
		String[] liDiff = Helper.arrayDiff(arrThis, arrOther);
		
		if(((reDiff!=null) && (reDiff.length>0) && (reDiff[0]!=null)) ||
		   ((liDiff!=null) && (liDiff.length>0) && (liDiff[0]!=null))){
			return DifferLevel.ERROR;
		}		
		
		return DifferLevel.NONE;
	}

	/**
	 * @return the m_pdEMS
	 */
	public PD getRef2EMS_PD() {
		return m_pdEMS;
	}

	/**
	 * The name is checked before the operation number. Each write happens only when its differ
	 * check is not NONE, and the flag is threaded through both, so either write makes the result
	 * true.
	 */
	public boolean updateEmsPD() {
		boolean updated = false;
		
		//update name		
		updated = updateNamePD(updated);
		
		//update oper no.
		updated = updateOperNo(updated);
		
		return updated;
	}	
	
	private boolean updateNamePD(boolean updated) {
		if(differNamePD() != DifferLevel.NONE){
			m_pdEMS.setNamePD_SV(getNamePD_SV());
			updated = true;
		}
		
		return updated;
	}
	
	private boolean updateOperNo(boolean updated) {
		//update oper no.
		if(differOperNo() != DifferLevel.NONE){
			m_pdEMS.setOperId_SV(getOperId_SV());
			updated = true;
		}
		
		return updated;
	}

	@SuppressWarnings("unused")
	private boolean updateRecipe(boolean updated) {
		if(differRecipe() != DifferLevel.NONE){
			if(!getLogicalRecipeId_SV().toUpperCase().startsWith(MISSING)){
				m_pdEMS.setLogicalRecipeId_SV(getLogicalRecipeId_SV());
				updated = true;	
			}			
		}
		
		return updated;
	}

	@SuppressWarnings("unused")
	private boolean updateAutomationType(boolean updated) {
		//update automationtype
		if(differAutomationType() != DifferLevel.NONE){
			if(getAutomationType().equals("AUTO-3"))
				m_pdEMS.setAutomationType("AUTO-3");
			else
				m_pdEMS.setAutomationType("NO AUTO-3");
			updated = true;	
		}
		
		return updated;
	}

	/**
	 * Builds a comma-separated list; appending T2 to T1 gives T1,T2.
	 */
	public void appendToolId(String nextToolId) {
		if(Helper.isStrEmpty(getToolId())){
			//set first tool id
			setToolId(nextToolId);
		}else{
			//append next tool id
			setToolId(getToolId() + "," + nextToolId);
		}		
	}
}
