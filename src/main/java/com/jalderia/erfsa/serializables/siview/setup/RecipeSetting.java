/*
 * Holds the setup of one equipment recipe: equipment, data collection, bin and sample identifiers,
 * and a set of recipe parameters. It is built only through the nested builder, whose constructor
 * requires the equipment recipe and starts an empty insertion-ordered parameter set. Chained
 * setters fill in the rest, and createRecipeSetting passes the builder to the private constructor.
 * The setting keeps the same set object the builder held, so the two share it.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class RecipeSetting implements Serializable {
	
	private static final long serialVersionUID = 8904755088692668077L;
	
	private String equipment;
	private String equipmentRecipe;
	private String dcDefinition;
	private String dcSpec;
	private String binDefinition;
	private String sampleSpec;
	/**
	 * Membership uses object identity, since neither class shown overrides equals or hashCode; two
	 * parameters with the same name can both be present.
	 */
	private Set<RecipeParameter> recipeParameter;
	
	private RecipeSetting(RecipeSettingBuilder builder) {
		this.equipment = builder.equipment;
		this.equipmentRecipe = builder.equipmentRecipe;
		this.dcDefinition = builder.dcDefinition;
		this.dcSpec = builder.dcSpec;
		this.binDefinition = builder.binDefinition;
		this.sampleSpec = builder.sampleSpec;
		// The set is not copied: later changes made through the builder or through
		// getRecipeParameter also appear in this setting.
		this.recipeParameter = builder.recipeParameter;
	}

	public String getEquipment() {
		return equipment;
	}


	public String getEquipmentRecipe() {
		return equipmentRecipe;
	}


	public String getDcDefinition() {
		return dcDefinition;
	}


	public String getDcSpec() {
		return dcSpec;
	}


	public String getBinDefinition() {
		return binDefinition;
	}


	public String getSampleSpec() {
		return sampleSpec;
	}


	/**
	 * Returns the live set, so callers can add or remove parameters directly.
	 */
	public Set<RecipeParameter> getRecipeParameter() {
		return recipeParameter;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("equipment",equipment)
				.append("equipmentRecipe",equipmentRecipe)
				.append("dcDefinition",dcDefinition)
				.append("dcSpec",dcSpec)
				.append("binDefinition",binDefinition)
				.append("sampleSpec",sampleSpec)
				.append("recipeParameter",recipeParameter)
				.toString();
	}

	public static class RecipeSettingBuilder implements Serializable{
		
		private static final long serialVersionUID = 6377309543577313615L;
		private String equipment;
		private String equipmentRecipe;
		private String dcDefinition;
		private String dcSpec;
		private String binDefinition;
		private String sampleSpec;
		private Set<RecipeParameter> recipeParameter;
		
		public RecipeSettingBuilder(String equipmentRecipe) {
			// Starting with an empty LinkedHashSet means a setting built without
			// setRecipeParameter has an empty set rather than null, and its parameters iterate in
			// insertion order.
			this.recipeParameter=new LinkedHashSet<RecipeParameter>();
			this.equipmentRecipe = equipmentRecipe;
		}
		
		public RecipeSettingBuilder setEquipment(String equipment) {
			this.equipment = equipment;
			return this;
		}
		
		public RecipeSettingBuilder setDcDefinition(String dcDefinition) {
			this.dcDefinition = dcDefinition;
			return this;
		}
		public RecipeSettingBuilder setDcSpec(String dcSpec) {
			this.dcSpec = dcSpec;
			return this;
		}
		
		public RecipeSettingBuilder setBinDefinition(String binDefinition) {
			this.binDefinition = binDefinition;
			return this;
		}
		public RecipeSettingBuilder setSampleSpec(String sampleSpec) {
			this.sampleSpec = sampleSpec;
			return this;
		}
		
		/**
		 * Replaces the default set outright; passing null makes getRecipeParameter return null,
		 * and otherwise the given set's own ordering applies.
		 */
		public RecipeSettingBuilder setRecipeParameter(Set<RecipeParameter> recipeParameter) {
			this.recipeParameter = recipeParameter;
			return this;
		}
		
		public RecipeSetting createRecipeSetting(){
			return new RecipeSetting(this);
		}
		
	}

}
