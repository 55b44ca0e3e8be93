package com.jalderia.erfsa.serializables.ei;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/* The class is an immutable wrapper for an EI Recipe List
 * SOAP response
 * It is deep cloned when serialize
 * It should be casted to 'EIRecipeList' when deserialize
 * 
 * This class is immutable:
 * It can be constructed by ONLY using Builder pattern which ensures highest level of class integrity! 
 * 
 * 
 */
public class EIRecipeList implements Serializable{	
	private static final long serialVersionUID = 1732805288495482947L;

	private String entity;
	private List<String> recipeList;
	private String errorMessage;
	/**
	 * Stamped when the object is constructed, not when the response was received.
	 */
	private Date createTime = new Date();
	

	//Return the entity name
	public String getEntity() { return entity; }
	
	//Return the recipe name list
	public List<String> getRecipeList() { return recipeList; }

	//Return error message
	public String getErrorMessage() { return errorMessage; }
		
	// returns true if there is an error.
	public boolean hasError() {
		// An empty message still counts as an error; only null means success.
		return (errorMessage != null);
	}
	
	public Date getCreateTime() { 
		return createTime;
	}
	
	/**
	 * The recipe list is wrapped, not copied, so changes to the list passed to the builder remain
	 * visible. A null list makes Collections.unmodifiableList throw, so recipeList must be set
	 * before build().
	 */
	private EIRecipeList(Builder builder) {
		this.entity = builder.entity;
		this.recipeList = Collections.unmodifiableList(builder.recipeList);
		this.errorMessage = builder.errorMessage;
	}
	
	public static class Builder {
		//Required
		private String entity;
		private List<String> recipeList;
		
		//Optional
		private String errorMessage;

		//builder is contructed with REQUIRED parameter(s)
		public Builder(String entityName) {
			this.entity = entityName;
		}
		
		/**
		 * Required in practice: build() fails if this is never called.
		 */
		public Builder recipeList(List<String> value) {
			this.recipeList = value;
			return this;
		}

		public Builder errorMessage(String value) {
			this.errorMessage = value;
			return this;
		}
		
		//The final build step which is called with build() method on builder, it creates the final object (object will be immutable).
		public EIRecipeList build() {
			return new EIRecipeList(this);
		}
	}

}
