// Stand-in for the SiView setup-manager proxy data struct BrLogicalRecipeInfo__140 (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrLogicalRecipeInfo__140 implements Serializable {
	private static final long serialVersionUID = 1L;

	private BrDefaultRecipeSettingData_struct[] defaultRecipeSettings;
	private String description;
	private boolean equipmentDIDefinitionFlag;
	private BrEquipmentSpecificRecipeSettingData_struct[] equipmentSpecificRecipeSettings;
	private ObjectIdentifier_struct fpcCategory;
	private String identifier;
	private String logicalRecipeId;
	private boolean monitorHoldFlag;
	private ObjectIdentifier_struct monitorProduct;
	private boolean multipleChamberSupportFlag;
	private String recipeType;
	private String subLotType;
	private ObjectIdentifier_struct testType;
	private UserDataSet_struct[] userDataSets;
	private String version;
	private String waferSamplingAttribute;
	private String waferSamplingPolicyName;
	private boolean whiteDefinitionFlag;

	public BrDefaultRecipeSettingData_struct[] getDefaultRecipeSettings() {
		return defaultRecipeSettings;
	}

	public void setDefaultRecipeSettings(BrDefaultRecipeSettingData_struct[] defaultRecipeSettings) {
		this.defaultRecipeSettings = defaultRecipeSettings;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEquipmentDIDefinitionFlag() {
		return equipmentDIDefinitionFlag;
	}

	public void setEquipmentDIDefinitionFlag(boolean equipmentDIDefinitionFlag) {
		this.equipmentDIDefinitionFlag = equipmentDIDefinitionFlag;
	}

	public BrEquipmentSpecificRecipeSettingData_struct[] getEquipmentSpecificRecipeSettings() {
		return equipmentSpecificRecipeSettings;
	}

	public void setEquipmentSpecificRecipeSettings(BrEquipmentSpecificRecipeSettingData_struct[] equipmentSpecificRecipeSettings) {
		this.equipmentSpecificRecipeSettings = equipmentSpecificRecipeSettings;
	}

	public ObjectIdentifier_struct getFpcCategory() {
		return fpcCategory;
	}

	public void setFpcCategory(ObjectIdentifier_struct fpcCategory) {
		this.fpcCategory = fpcCategory;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getLogicalRecipeId() {
		return logicalRecipeId;
	}

	public void setLogicalRecipeId(String logicalRecipeId) {
		this.logicalRecipeId = logicalRecipeId;
	}

	public boolean isMonitorHoldFlag() {
		return monitorHoldFlag;
	}

	public void setMonitorHoldFlag(boolean monitorHoldFlag) {
		this.monitorHoldFlag = monitorHoldFlag;
	}

	public ObjectIdentifier_struct getMonitorProduct() {
		return monitorProduct;
	}

	public void setMonitorProduct(ObjectIdentifier_struct monitorProduct) {
		this.monitorProduct = monitorProduct;
	}

	public boolean isMultipleChamberSupportFlag() {
		return multipleChamberSupportFlag;
	}

	public void setMultipleChamberSupportFlag(boolean multipleChamberSupportFlag) {
		this.multipleChamberSupportFlag = multipleChamberSupportFlag;
	}

	public String getRecipeType() {
		return recipeType;
	}

	public void setRecipeType(String recipeType) {
		this.recipeType = recipeType;
	}

	public String getSubLotType() {
		return subLotType;
	}

	public void setSubLotType(String subLotType) {
		this.subLotType = subLotType;
	}

	public ObjectIdentifier_struct getTestType() {
		return testType;
	}

	public void setTestType(ObjectIdentifier_struct testType) {
		this.testType = testType;
	}

	public UserDataSet_struct[] getUserDataSets() {
		return userDataSets;
	}

	public void setUserDataSets(UserDataSet_struct[] userDataSets) {
		this.userDataSets = userDataSets;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getWaferSamplingAttribute() {
		return waferSamplingAttribute;
	}

	public void setWaferSamplingAttribute(String waferSamplingAttribute) {
		this.waferSamplingAttribute = waferSamplingAttribute;
	}

	public String getWaferSamplingPolicyName() {
		return waferSamplingPolicyName;
	}

	public void setWaferSamplingPolicyName(String waferSamplingPolicyName) {
		this.waferSamplingPolicyName = waferSamplingPolicyName;
	}

	public boolean isWhiteDefinitionFlag() {
		return whiteDefinitionFlag;
	}

	public void setWhiteDefinitionFlag(boolean whiteDefinitionFlag) {
		this.whiteDefinitionFlag = whiteDefinitionFlag;
	}
}
