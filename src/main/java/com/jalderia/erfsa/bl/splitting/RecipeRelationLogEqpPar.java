/*
 * Holds one relation between a logical recipe, an equipment recipe and an equipment, together with
 * the recipe parameters that apply to it. The constructor can seed one parameter. insertOrUpdate
 * merges further parameters by name. The two has…Parameter checks look for the two fixed parameter
 * names. getParameterList hands out the live field, so adding to that list changes this object.
 */
package com.jalderia.erfsa.bl.splitting;

import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Relation between a logical recipe, an equipment recipe and an equipment,
 * together with its recipe parameters.
 * @see RecipeParameter
 */

public class RecipeRelationLogEqpPar implements Serializable{
	private static final long serialVersionUID = 4869955215179291948L;
	public static final String PARNAME_CHAMBER = "ERSModuleList";
	public static final String PARNAME_RECIPE = "ERSRecipeName";
	private String eqpName ;
	private String eqpRecipeQName;
	private String logicalRecipeName;
	/**
	 * Initialised here and never reassigned, so it is never null; it starts empty unless the
	 * constructor adds the first parameter.
	 */
	private List<RecipeParameter> parameterList = new ArrayList<RecipeParameter>();

	public RecipeRelationLogEqpPar(String eqpName ,String logRec,String eqpRec,String parName,
			String parValue,Boolean useCurrentFlag ){
		this.eqpName = eqpName;
		this.eqpRecipeQName = eqpRec;
		this.logicalRecipeName = logRec;
		// A null parName creates the relation with no parameter at all, and parValue and
		// useCurrentFlag are then ignored.
		if(parName != null)
			parameterList.add(new RecipeParameter.RecipeParameterBuilder().setName(parName).setValue(parValue).setUseCurrentValue(useCurrentFlag).createRecipeParameter());
	}

	public String getEqpRecipeQName(){
		return this.eqpRecipeQName;
	}

	public void setEqpRecipeQName(String eqpRecipeQName ){
		this.eqpRecipeQName = eqpRecipeQName;
	}

	public String getLogicalRecipeName(){
		return this.logicalRecipeName;
	}

	public void setLogicalRecipeName(String logicalRecipeName ){
		this.logicalRecipeName = logicalRecipeName;
	}

	/**
	 * Matching is by exact, case-sensitive name, and entries with a null name are skipped. The
	 * first match is updated in place (value and use-current flag) and the method returns, so a
	 * name added only through here appears once. Example: with ERSRecipeName=A stored, inserting
	 * ERSRecipeName=B leaves one entry with value B. With no match, a fresh parameter is built
	 * from newParam's fields rather than storing newParam itself.
	 */
	public void insertOrUpdate(RecipeParameter newParam){
		if(newParam == null || newParam.getName() == null)
			return;
		for(RecipeParameter parameter : parameterList){
			if(parameter != null && parameter.getName() != null)
				if(newParam.getName().equals(parameter.getName())){
					parameter.setValue(newParam.getValue());
					parameter.setUseCurrentValue(newParam.isUseCurrentValue());
					return;
				}
		}
		parameterList.add(new RecipeParameter.RecipeParameterBuilder().setName(newParam.getName()).setValue(newParam.getValue()).setUseCurrentValue(newParam.isUseCurrentValue()).createRecipeParameter());

	}

	public boolean hasChamberParameter(){
		return containsParameter(PARNAME_CHAMBER);
	}

	public boolean hasRecipeNameParameter(){
		return containsParameter(PARNAME_RECIPE);
	}

	private boolean containsParameter(String name){
		if(name == null)
			return false;
		for(RecipeParameter parameter : parameterList){
			if(name.equals(parameter.getName()))
				return true;
		}
		return false;
	}

	public  String getKey(){
		// Example: logical "L1", equipment recipe "R1", equipment "E1" gives "L1,R1,E1"; a null
		// field shows as "null". The list class uses this string as its map key.
		return	logicalRecipeName + "," + eqpRecipeQName + "," + eqpName;
	}

	/**
	 * Leaves out eqpName, and every parameter, the last one included, is followed by a comma.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("L:");
		sb.append(logicalRecipeName);
		sb.append(",");
		sb.append("E:");
		sb.append(eqpRecipeQName);
		sb.append("\n");
		sb.append("\t");
		for(RecipeParameter parameter : parameterList){
			sb.append(parameter.getName());
			sb.append("=");
			sb.append(parameter.getValue());
			sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * @return the parameterList
	 */
	public List<RecipeParameter> getParameterList() {
		return parameterList;
	}

	/**
	 * @return the eqpName
	 */
	public String getEqpName() {
		return eqpName;
	}

	public void setEqpName(String eqpName) {
		this.eqpName = eqpName;
	}

}
