/*
 * Holds three text values about a process definition's recipe: its kind, the logical recipe
 * requested and the logical recipe generated. Every field starts as empty text. The setters store
 * whatever they are given, null included, and toString prints all three in short-prefix style.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class PDMetaData implements Serializable {
	private static final long serialVersionUID = -6058271184119106994L;
	private String kindOfRecipe;
	private String logicalRecipeRequested;
	private String logicalRecipeGenerated;

	/**
	 * Uses empty strings rather than null, so a caller that reads before any set gets text it can
	 * compare.
	 */
	public PDMetaData() {
		super();
		this.kindOfRecipe = "";
		this.logicalRecipeRequested = "";
		this.logicalRecipeGenerated = "";
	}

	public String getKindOfRecipe() {
		return kindOfRecipe;
	}
	public void setKindOfRecipe(final String kindOfRecipe) {
		this.kindOfRecipe = kindOfRecipe;
	}
	public String getLogicalRecipeRequested() {
		return logicalRecipeRequested;
	}
	public void setLogicalRecipeRequested(final String logicalRecipeRequested) {
		this.logicalRecipeRequested = logicalRecipeRequested;
	}
	public String getLogicalRecipeGenerated() {
		return logicalRecipeGenerated;
	}
	public void setLogicalRecipeGenerated(final String logicalRecipeGenerated) {
		this.logicalRecipeGenerated = logicalRecipeGenerated;
	}
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("kindOfRecipe", kindOfRecipe)
				.append("logicalRecipeRequested", logicalRecipeRequested)
				.append("logicalRecipeGenerated", logicalRecipeGenerated)
				.toString();
	}
}
