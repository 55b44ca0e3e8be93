/*
 * Collects the logical recipe names for a process definition: one default plus three maps keyed by
 * product, product group and technology. The maps are created empty as LinkedHashMaps, so they
 * keep insertion order. There are no setters for them, so callers fill them through the getters,
 * which hand out the live maps.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class PDLogicalRecipes implements Serializable {
	private static final long serialVersionUID = -7660377158233059913L;
	/**
	 * The constructor does not set a default, so this is null until setDefaultLogicalRecipe is
	 * called.
	 */
	private String defaultLogicalRecipe;
	private Map<String, String> logicalRecipeByProduct;
	private Map<String, String> logicalRecipeByProductGroup;
	private Map<String, String> logicalRecipeByTechnology;

	public PDLogicalRecipes() {
		logicalRecipeByProduct = new LinkedHashMap<String, String>();
		logicalRecipeByProductGroup = new LinkedHashMap<String, String>();
		logicalRecipeByTechnology = new LinkedHashMap<String, String>();
	}

	public String getDefaultLogicalRecipe() {
		return defaultLogicalRecipe;
	}

	public void setDefaultLogicalRecipe(final String defaultLogicalRecipe) {
		this.defaultLogicalRecipe = defaultLogicalRecipe;
	}

	/**
	 * Returns the held map itself, so changes the caller makes alter this object; the other two
	 * getters work the same way.
	 */
	public Map<String,String> getLogicalRecipeByProduct(){
		return logicalRecipeByProduct;
	}

	public Map<String,String> getLogicalRecipeByProductGroup(){
		return logicalRecipeByProductGroup;
	}
	public Map<String,String> getLogicalRecipeByTechnology(){
		return logicalRecipeByTechnology;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("defaultLogicalRecipe", defaultLogicalRecipe)
				.append("logicalRecipeByProduct", logicalRecipeByProduct)
				.append("logicalRecipeByProductGroup", logicalRecipeByProductGroup)
				.append("logicalRecipeByTechnology", logicalRecipeByTechnology)
				.toString();
	}
}
