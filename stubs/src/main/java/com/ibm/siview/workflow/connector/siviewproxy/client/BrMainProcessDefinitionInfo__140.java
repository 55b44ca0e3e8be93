// Stand-in for the SiView setup-manager proxy data struct BrMainProcessDefinitionInfo__140 (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrMainProcessDefinitionInfo__140 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String description;
	private boolean dynamicRouteFlag;
	private ObjectIdentifier_struct endBank;
	private BrEnumExpandFlag expandFlag;
	private String identifier;
	private ObjectIdentifier_struct mainDIGroup;
	private String mainProcessDefinitionId;
	private ObjectIdentifier_struct mainProcessDefinitionOwner;
	private String mainProcessDefinitionType;
	private BrPOSData__140[] mainProcessOperations;
	private ObjectIdentifier_struct mfgLayer;
	private BrModuleProcessDefinitionData_struct[] moduleProcessDefinitions;
	private boolean monitorRouteFlag;
	private String processFlowType;
	private com.ibm.siview.workflow.corba.AnyWrapper siClassInfo;
	private ObjectIdentifier_struct startBank;
	private UserDataSet_struct[] userDataSets;
	private String version;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDynamicRouteFlag() {
		return dynamicRouteFlag;
	}

	public void setDynamicRouteFlag(boolean dynamicRouteFlag) {
		this.dynamicRouteFlag = dynamicRouteFlag;
	}

	public ObjectIdentifier_struct getEndBank() {
		return endBank;
	}

	public void setEndBank(ObjectIdentifier_struct endBank) {
		this.endBank = endBank;
	}

	public BrEnumExpandFlag getExpandFlag() {
		return expandFlag;
	}

	public void setExpandFlag(BrEnumExpandFlag expandFlag) {
		this.expandFlag = expandFlag;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public ObjectIdentifier_struct getMainDIGroup() {
		return mainDIGroup;
	}

	public void setMainDIGroup(ObjectIdentifier_struct mainDIGroup) {
		this.mainDIGroup = mainDIGroup;
	}

	public String getMainProcessDefinitionId() {
		return mainProcessDefinitionId;
	}

	public void setMainProcessDefinitionId(String mainProcessDefinitionId) {
		this.mainProcessDefinitionId = mainProcessDefinitionId;
	}

	public ObjectIdentifier_struct getMainProcessDefinitionOwner() {
		return mainProcessDefinitionOwner;
	}

	public void setMainProcessDefinitionOwner(ObjectIdentifier_struct mainProcessDefinitionOwner) {
		this.mainProcessDefinitionOwner = mainProcessDefinitionOwner;
	}

	public String getMainProcessDefinitionType() {
		return mainProcessDefinitionType;
	}

	public void setMainProcessDefinitionType(String mainProcessDefinitionType) {
		this.mainProcessDefinitionType = mainProcessDefinitionType;
	}

	public BrPOSData__140[] getMainProcessOperations() {
		return mainProcessOperations;
	}

	public void setMainProcessOperations(BrPOSData__140[] mainProcessOperations) {
		this.mainProcessOperations = mainProcessOperations;
	}

	public ObjectIdentifier_struct getMfgLayer() {
		return mfgLayer;
	}

	public void setMfgLayer(ObjectIdentifier_struct mfgLayer) {
		this.mfgLayer = mfgLayer;
	}

	public BrModuleProcessDefinitionData_struct[] getModuleProcessDefinitions() {
		return moduleProcessDefinitions;
	}

	public void setModuleProcessDefinitions(BrModuleProcessDefinitionData_struct[] moduleProcessDefinitions) {
		this.moduleProcessDefinitions = moduleProcessDefinitions;
	}

	public boolean isMonitorRouteFlag() {
		return monitorRouteFlag;
	}

	public void setMonitorRouteFlag(boolean monitorRouteFlag) {
		this.monitorRouteFlag = monitorRouteFlag;
	}

	public String getProcessFlowType() {
		return processFlowType;
	}

	public void setProcessFlowType(String processFlowType) {
		this.processFlowType = processFlowType;
	}

	public com.ibm.siview.workflow.corba.AnyWrapper getSiClassInfo() {
		return siClassInfo;
	}

	public void setSiClassInfo(com.ibm.siview.workflow.corba.AnyWrapper siClassInfo) {
		this.siClassInfo = siClassInfo;
	}

	public ObjectIdentifier_struct getStartBank() {
		return startBank;
	}

	public void setStartBank(ObjectIdentifier_struct startBank) {
		this.startBank = startBank;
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
}
