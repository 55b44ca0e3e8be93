// Stand-in for the SiView setup-manager proxy data struct BrEquipmentSpecificRecipeSettingData_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrEquipmentSpecificRecipeSettingData_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectIdentifier_struct dcSpec;
	private ObjectIdentifier_struct equipment;
	private BrProcessResourceStateSettingData_struct[] processResourceStateSettings;
	private BrProcessResourceStateData_struct[] processResourceStates;
	private ObjectIdentifier_struct recipe;
	private BrRecipeParameterData_struct[] recipeParameters;

	public ObjectIdentifier_struct getDcSpec() {
		return dcSpec;
	}

	public void setDcSpec(ObjectIdentifier_struct dcSpec) {
		this.dcSpec = dcSpec;
	}

	public ObjectIdentifier_struct getEquipment() {
		return equipment;
	}

	public void setEquipment(ObjectIdentifier_struct equipment) {
		this.equipment = equipment;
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
}
