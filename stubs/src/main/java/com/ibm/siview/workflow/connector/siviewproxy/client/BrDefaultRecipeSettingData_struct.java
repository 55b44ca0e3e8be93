// Stand-in for the SiView setup-manager proxy data struct BrDefaultRecipeSettingData_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrDefaultRecipeSettingData_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectIdentifier_struct binDefinition;
	private ObjectIdentifier_struct dcDefinition;
	private ObjectIdentifier_struct dcSpec;
	private ObjectIdentifier_struct[] fixtureGroups;
	private BrProcessResourceStateSettingData_struct[] processResourceStateSettings;
	private BrProcessResourceStateData_struct[] processResourceStates;
	private ObjectIdentifier_struct recipe;
	private BrRecipeParameterData_struct[] recipeParameters;
	private ObjectIdentifier_struct sampleSpec;

	public ObjectIdentifier_struct getBinDefinition() {
		return binDefinition;
	}

	public void setBinDefinition(ObjectIdentifier_struct binDefinition) {
		this.binDefinition = binDefinition;
	}

	public ObjectIdentifier_struct getDcDefinition() {
		return dcDefinition;
	}

	public void setDcDefinition(ObjectIdentifier_struct dcDefinition) {
		this.dcDefinition = dcDefinition;
	}

	public ObjectIdentifier_struct getDcSpec() {
		return dcSpec;
	}

	public void setDcSpec(ObjectIdentifier_struct dcSpec) {
		this.dcSpec = dcSpec;
	}

	public ObjectIdentifier_struct[] getFixtureGroups() {
		return fixtureGroups;
	}

	public void setFixtureGroups(ObjectIdentifier_struct[] fixtureGroups) {
		this.fixtureGroups = fixtureGroups;
	}

	public BrProcessResourceStateSettingData_struct[] getProcessResourceStateSettings() {
		return processResourceStateSettings;
	}

	public void setProcessResourceStateSettings(BrProcessResourceStateSettingData_struct[] processResourceStateSettings) {
		this.processResourceStateSettings = processResourceStateSettings;
	}

	public BrProcessResourceStateData_struct[] getProcessResourceStates() {
		return processResourceStates;
	}

	public void setProcessResourceStates(BrProcessResourceStateData_struct[] processResourceStates) {
		this.processResourceStates = processResourceStates;
	}

	public ObjectIdentifier_struct getRecipe() {
		return recipe;
	}

	public void setRecipe(ObjectIdentifier_struct recipe) {
		this.recipe = recipe;
	}

	public BrRecipeParameterData_struct[] getRecipeParameters() {
		return recipeParameters;
	}

	public void setRecipeParameters(BrRecipeParameterData_struct[] recipeParameters) {
		this.recipeParameters = recipeParameters;
	}

	public ObjectIdentifier_struct getSampleSpec() {
		return sampleSpec;
	}

	public void setSampleSpec(ObjectIdentifier_struct sampleSpec) {
		this.sampleSpec = sampleSpec;
	}
}
