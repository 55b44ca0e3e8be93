// Stand-in for the SiView setup-manager proxy data struct BrProcessDefinitionInfo__140 (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrProcessDefinitionInfo__140 implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectIdentifier_struct defaultLogicalRecipe;
	private String defaultLogicalRecipeId;
	private String defaultLogicalRecipeVersion;
	private ObjectIdentifier_struct department;
	private String description;
	private boolean equipmentDIDefinitionFlag;
	private ObjectIdentifier_struct[] equipments;
	private ObjectIdentifier_struct fpcCategory;
	private String identifier;
	private String pdType;
	private boolean pdiDefinitionFlag;
	private String processDefinitionId;
	private String processDefinitionName;
	private double standardProcessTime;
	private int standardWPH;
	private double standardWaitTime;
	private UserDataSet_struct[] userDataSets;
	private String version;
	private boolean whiteDefinitionFlag;

	public ObjectIdentifier_struct getDefaultLogicalRecipe() {
		return defaultLogicalRecipe;
	}

	public void setDefaultLogicalRecipe(ObjectIdentifier_struct defaultLogicalRecipe) {
		this.defaultLogicalRecipe = defaultLogicalRecipe;
	}

	public String getDefaultLogicalRecipeId() {
		return defaultLogicalRecipeId;
	}

	public void setDefaultLogicalRecipeId(String defaultLogicalRecipeId) {
		this.defaultLogicalRecipeId = defaultLogicalRecipeId;
	}

	public String getDefaultLogicalRecipeVersion() {
		return defaultLogicalRecipeVersion;
	}

	public void setDefaultLogicalRecipeVersion(String defaultLogicalRecipeVersion) {
		this.defaultLogicalRecipeVersion = defaultLogicalRecipeVersion;
	}

	public ObjectIdentifier_struct getDepartment() {
		return department;
	}

	public void setDepartment(ObjectIdentifier_struct department) {
		this.department = department;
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

	public ObjectIdentifier_struct[] getEquipments() {
		return equipments;
	}

	public void setEquipments(ObjectIdentifier_struct[] equipments) {
		this.equipments = equipments;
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

	public String getPdType() {
		return pdType;
	}

	public void setPdType(String pdType) {
		this.pdType = pdType;
	}

	public boolean isPdiDefinitionFlag() {
		return pdiDefinitionFlag;
	}

	public void setPdiDefinitionFlag(boolean pdiDefinitionFlag) {
		this.pdiDefinitionFlag = pdiDefinitionFlag;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getProcessDefinitionName() {
		return processDefinitionName;
	}

	public void setProcessDefinitionName(String processDefinitionName) {
		this.processDefinitionName = processDefinitionName;
	}

	public double getStandardProcessTime() {
		return standardProcessTime;
	}

	public void setStandardProcessTime(double standardProcessTime) {
		this.standardProcessTime = standardProcessTime;
	}

	public int getStandardWPH() {
		return standardWPH;
	}

	public void setStandardWPH(int standardWPH) {
		this.standardWPH = standardWPH;
	}

	public double getStandardWaitTime() {
		return standardWaitTime;
	}

	public void setStandardWaitTime(double standardWaitTime) {
		this.standardWaitTime = standardWaitTime;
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

	public boolean isWhiteDefinitionFlag() {
		return whiteDefinitionFlag;
	}

	public void setWhiteDefinitionFlag(boolean whiteDefinitionFlag) {
		this.whiteDefinitionFlag = whiteDefinitionFlag;
	}
}
