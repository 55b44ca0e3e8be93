/*
 * Gathers relations in a HashMap keyed by each relation's getKey. A relation whose key is already
 * present is merged into the stored one parameter by parameter. Lookups work by key, by required
 * parameters or by logical recipe name. Iteration follows HashMap order, so when several relations
 * qualify, which one a search returns is not fixed.
 */
package com.jalderia.erfsa.bl.splitting;

import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class RecipeRelationLogEqpParList implements Iterable<RecipeRelationLogEqpPar>,Serializable{
	private static final long serialVersionUID = -3138380266790854277L;
	private HashMap<String,RecipeRelationLogEqpPar> elements = new HashMap<String,RecipeRelationLogEqpPar>();

	/**
	 * For a new key the passed object itself is stored, so later changes to it show here. For a
	 * known key only its parameters are merged into the stored relation via insertOrUpdate, and
	 * newElement itself is not kept.
	 */
	public  void insertOrUptdate(RecipeRelationLogEqpPar newElement){
		if(newElement == null)
			return;
		RecipeRelationLogEqpPar existingElem = elements.get(newElement.getKey());
		if(existingElem == null)
			elements.put(newElement.getKey(), newElement);
		else{
			for(RecipeParameter parameter : newElement.getParameterList()){
				existingElem.insertOrUpdate(parameter);
			}
		}
	}

	public  RecipeRelationLogEqpPar getElement(String key){
		return elements.get(key);
	}

	public Set<String>getKeySet(){
		return elements.keySet();
	}

 
	/**
	 * A false flag means that parameter is not required. For example, (true,false) returns the
	 * first relation holding ERSModuleList whatever its recipe-name parameter, and (false,false)
	 * returns any element, or null when the map is empty.
	 */
	public  RecipeRelationLogEqpPar getElement(boolean chamberPara,boolean recipeNamePara){
		RecipeRelationLogEqpPar elem;
		Set<String> keySet = elements.keySet();
		for(String key:keySet){
			elem = elements.get(key);
			if(chamberPara && elem.hasChamberParameter() || !chamberPara)
				if(recipeNamePara && elem.hasRecipeNameParameter() || !recipeNamePara)
					return elem;
		}
		return null;
	}

	public int size() {
		if(elements == null)
			return 0;
		return elements.size();
	}

	/**
	 * Returns false when Helper.isStrEmpty reports logRec as empty. Otherwise a relation must
	 * match the logical name exactly and carry each parameter whose flag is true.
	 */
	public boolean containsLogicalRecipe(String logRec,boolean recipeParaNeeded,boolean chamberParaNeeded){
		if(Helper.isStrEmpty(logRec))
			return false;
		Set<String> keySet = elements.keySet();
		RecipeRelationLogEqpPar elem;
		for(String key:keySet){ 
			elem = elements.get(key);
			if(elem.getLogicalRecipeName().equals(logRec))
				if((!recipeParaNeeded || recipeParaNeeded && elem.hasRecipeNameParameter()) && 
						(!chamberParaNeeded || chamberParaNeeded && elem.hasChamberParameter())){
					return true;
				}
		}
		return false;
	}

	public String toString(){
		StringBuilder sb = new StringBuilder();
		Set<String> keySet = elements.keySet();
		RecipeRelationLogEqpPar elem;
		for(String key:keySet){ 
			elem = elements.get(key);
			sb.append(elem.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Iterates the map's values view, in HashMap order.
	 */
	public Iterator<RecipeRelationLogEqpPar> iterator() {
		return elements.values().iterator();
	}	
}
