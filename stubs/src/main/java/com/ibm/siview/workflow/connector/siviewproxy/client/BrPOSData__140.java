// Stand-in for the SiView setup-manager proxy data struct BrPOSData__140 (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrPOSData__140 implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean autoBankInRequiredFlag;
	private ObjectIdentifier_struct carrierCategory;
	private BrCorrespondingOperation__101[] correspondingOperations;
	private BrDefaultDeltaDCSpecData_struct[] defaultDeltaDCSpecs;
	private ObjectIdentifier_struct defaultMeasDCSpec;
	private int defaultProcessLagTime;
	private int defaultProcessLimit;
	private int defaultReworkLimit;
	private ObjectIdentifier_struct defaultTestSpec;
	private BrDefaultTimeRestrictionData_struct[] defaultTimeRestrictions;
	private BrDeltaDCDefinitionData_struct[] deltaDCDefinitions;
	private BrDeltaDCSpecData_struct[] deltaDCSpecs;
	private BrDeltaDCSpecDataByProductGroup_struct[] deltaDCSpecsByProductGroup;
	private BrDeltaDCSpecDataByTechnology_struct[] deltaDCSpecsByTechnology;
	private boolean endOfMonitorRelationFlag;
	private BrEquipmentMonitorSectionData_struct[] equipmentMonitorSections;
	private BrFlowBatchControlData__101 flowBatchControl;
	private BrMeasDCSpecData_struct[] measDCSpecs;
	private BrMeasDCSpecDataByProductGroup_struct[] measDCSpecsByProductGroup;
	private BrMeasDCSpecDataByTechnology_struct[] measDCSpecsByTechnology;
	private String moduleNumber;
	private ObjectIdentifier_struct moduleProcessDefinition;
	private ObjectIdentifier_struct moduleProcessDefinitionInChangeNotice;
	private boolean monitorGroupReleaseFlag;
	private String operationNumber;
	private boolean pdiDefinitionFlag;
	private ObjectIdentifier_struct photoLayer;
	private BrPilotWaferProcessControlData_struct pilotWaferProcessControl;
	private ObjectIdentifier_struct postScript;
	private ObjectIdentifier_struct[] postScripts;
	private ObjectIdentifier_struct pre1Script;
	private ObjectIdentifier_struct[] pre1Scripts;
	private ObjectIdentifier_struct pre2Script;
	private ObjectIdentifier_struct[] pre2Scripts;
	private ObjectIdentifier_struct processDefinition;
	private BrProcessLagTimeData_struct[] processLagTimes;
	private BrProcessLagTimeDataByProductGroup_struct[] processLagTimesByProductGroup;
	private BrProcessLagTimeDataByTechnology_struct[] processLagTimesByTechnology;
	private BrProcessLimitData_struct[] processLimits;
	private BrProcessLimitDataByProductGroup_struct[] processLimitsByProductGroup;
	private BrProcessLimitDataByTechnology_struct[] processLimitsByTechnology;
	private String recycleSamplingOperationNumber;
	private String[] responsibleOperationNumbers;
	private BrReworkLimitData_struct[] reworkLimits;
	private BrReworkLimitDataByProductGroup_struct[] reworkLimitsByProductGroup;
	private BrReworkLimitDataByTechnology_struct[] reworkLimitsByTechnology;
	private BrSubFlowData_struct[] reworkProcessDefinitions;
	private ObjectIdentifier_struct stage;
	private BrSubFlowData_struct[] subProcessDefinitions;
	private BrTestSpecData_struct[] testSpecs;
	private BrTestSpecDataByProductGroup_struct[] testSpecsByProductGroup;
	private BrTestSpecDataByTechnology_struct[] testSpecsByTechnology;
	private BrTimeRestrictionData_struct[] timeRestrictions;
	private BrTimeRestrictionDataByProductGroup_struct[] timeRestrictionsByProductGroup;
	private BrTimeRestrictionDataByTechnology_struct[] timeRestrictionsByTechnology;
	private UserDataSet_struct[] userDataSets;

	public boolean isAutoBankInRequiredFlag() {
		return autoBankInRequiredFlag;
	}

	public void setAutoBankInRequiredFlag(boolean autoBankInRequiredFlag) {
		this.autoBankInRequiredFlag = autoBankInRequiredFlag;
	}

	public ObjectIdentifier_struct getCarrierCategory() {
		return carrierCategory;
	}

	public void setCarrierCategory(ObjectIdentifier_struct carrierCategory) {
		this.carrierCategory = carrierCategory;
	}

	public BrCorrespondingOperation__101[] getCorrespondingOperations() {
		return correspondingOperations;
	}

	public void setCorrespondingOperations(BrCorrespondingOperation__101[] correspondingOperations) {
		this.correspondingOperations = correspondingOperations;
	}

	public BrDefaultDeltaDCSpecData_struct[] getDefaultDeltaDCSpecs() {
		return defaultDeltaDCSpecs;
	}

	public void setDefaultDeltaDCSpecs(BrDefaultDeltaDCSpecData_struct[] defaultDeltaDCSpecs) {
		this.defaultDeltaDCSpecs = defaultDeltaDCSpecs;
	}

	public ObjectIdentifier_struct getDefaultMeasDCSpec() {
		return defaultMeasDCSpec;
	}

	public void setDefaultMeasDCSpec(ObjectIdentifier_struct defaultMeasDCSpec) {
		this.defaultMeasDCSpec = defaultMeasDCSpec;
	}

	public int getDefaultProcessLagTime() {
		return defaultProcessLagTime;
	}

	public void setDefaultProcessLagTime(int defaultProcessLagTime) {
		this.defaultProcessLagTime = defaultProcessLagTime;
	}

	public int getDefaultProcessLimit() {
		return defaultProcessLimit;
	}

	public void setDefaultProcessLimit(int defaultProcessLimit) {
		this.defaultProcessLimit = defaultProcessLimit;
	}

	public int getDefaultReworkLimit() {
		return defaultReworkLimit;
	}

	public void setDefaultReworkLimit(int defaultReworkLimit) {
		this.defaultReworkLimit = defaultReworkLimit;
	}

	public ObjectIdentifier_struct getDefaultTestSpec() {
		return defaultTestSpec;
	}

	public void setDefaultTestSpec(ObjectIdentifier_struct defaultTestSpec) {
		this.defaultTestSpec = defaultTestSpec;
	}

	public BrDefaultTimeRestrictionData_struct[] getDefaultTimeRestrictions() {
		return defaultTimeRestrictions;
	}

	public void setDefaultTimeRestrictions(BrDefaultTimeRestrictionData_struct[] defaultTimeRestrictions) {
		this.defaultTimeRestrictions = defaultTimeRestrictions;
	}

	public BrDeltaDCDefinitionData_struct[] getDeltaDCDefinitions() {
		return deltaDCDefinitions;
	}

	public void setDeltaDCDefinitions(BrDeltaDCDefinitionData_struct[] deltaDCDefinitions) {
		this.deltaDCDefinitions = deltaDCDefinitions;
	}

	public BrDeltaDCSpecData_struct[] getDeltaDCSpecs() {
		return deltaDCSpecs;
	}

	public void setDeltaDCSpecs(BrDeltaDCSpecData_struct[] deltaDCSpecs) {
		this.deltaDCSpecs = deltaDCSpecs;
	}

	public BrDeltaDCSpecDataByProductGroup_struct[] getDeltaDCSpecsByProductGroup() {
		return deltaDCSpecsByProductGroup;
	}

	public void setDeltaDCSpecsByProductGroup(BrDeltaDCSpecDataByProductGroup_struct[] deltaDCSpecsByProductGroup) {
		this.deltaDCSpecsByProductGroup = deltaDCSpecsByProductGroup;
	}

	public BrDeltaDCSpecDataByTechnology_struct[] getDeltaDCSpecsByTechnology() {
		return deltaDCSpecsByTechnology;
	}

	public void setDeltaDCSpecsByTechnology(BrDeltaDCSpecDataByTechnology_struct[] deltaDCSpecsByTechnology) {
		this.deltaDCSpecsByTechnology = deltaDCSpecsByTechnology;
	}

	public boolean isEndOfMonitorRelationFlag() {
		return endOfMonitorRelationFlag;
	}

	public void setEndOfMonitorRelationFlag(boolean endOfMonitorRelationFlag) {
		this.endOfMonitorRelationFlag = endOfMonitorRelationFlag;
	}

	public BrEquipmentMonitorSectionData_struct[] getEquipmentMonitorSections() {
		return equipmentMonitorSections;
	}

	public void setEquipmentMonitorSections(BrEquipmentMonitorSectionData_struct[] equipmentMonitorSections) {
		this.equipmentMonitorSections = equipmentMonitorSections;
	}

	public BrFlowBatchControlData__101 getFlowBatchControl() {
		return flowBatchControl;
	}

	public void setFlowBatchControl(BrFlowBatchControlData__101 flowBatchControl) {
		this.flowBatchControl = flowBatchControl;
	}

	public BrMeasDCSpecData_struct[] getMeasDCSpecs() {
		return measDCSpecs;
	}

	public void setMeasDCSpecs(BrMeasDCSpecData_struct[] measDCSpecs) {
		this.measDCSpecs = measDCSpecs;
	}

	public BrMeasDCSpecDataByProductGroup_struct[] getMeasDCSpecsByProductGroup() {
		return measDCSpecsByProductGroup;
	}

	public void setMeasDCSpecsByProductGroup(BrMeasDCSpecDataByProductGroup_struct[] measDCSpecsByProductGroup) {
		this.measDCSpecsByProductGroup = measDCSpecsByProductGroup;
	}

	public BrMeasDCSpecDataByTechnology_struct[] getMeasDCSpecsByTechnology() {
		return measDCSpecsByTechnology;
	}

	public void setMeasDCSpecsByTechnology(BrMeasDCSpecDataByTechnology_struct[] measDCSpecsByTechnology) {
		this.measDCSpecsByTechnology = measDCSpecsByTechnology;
	}

	public String getModuleNumber() {
		return moduleNumber;
	}

	public void setModuleNumber(String moduleNumber) {
		this.moduleNumber = moduleNumber;
	}

	public ObjectIdentifier_struct getModuleProcessDefinition() {
		return moduleProcessDefinition;
	}

	public void setModuleProcessDefinition(ObjectIdentifier_struct moduleProcessDefinition) {
		this.moduleProcessDefinition = moduleProcessDefinition;
	}

	public ObjectIdentifier_struct getModuleProcessDefinitionInChangeNotice() {
		return moduleProcessDefinitionInChangeNotice;
	}

	public void setModuleProcessDefinitionInChangeNotice(ObjectIdentifier_struct moduleProcessDefinitionInChangeNotice) {
		this.moduleProcessDefinitionInChangeNotice = moduleProcessDefinitionInChangeNotice;
	}

	public boolean isMonitorGroupReleaseFlag() {
		return monitorGroupReleaseFlag;
	}

	public void setMonitorGroupReleaseFlag(boolean monitorGroupReleaseFlag) {
		this.monitorGroupReleaseFlag = monitorGroupReleaseFlag;
	}

	public String getOperationNumber() {
		return operationNumber;
	}

	public void setOperationNumber(String operationNumber) {
		this.operationNumber = operationNumber;
	}

	public boolean isPdiDefinitionFlag() {
		return pdiDefinitionFlag;
	}

	public void setPdiDefinitionFlag(boolean pdiDefinitionFlag) {
		this.pdiDefinitionFlag = pdiDefinitionFlag;
	}

	public ObjectIdentifier_struct getPhotoLayer() {
		return photoLayer;
	}

	public void setPhotoLayer(ObjectIdentifier_struct photoLayer) {
		this.photoLayer = photoLayer;
	}

	public BrPilotWaferProcessControlData_struct getPilotWaferProcessControl() {
		return pilotWaferProcessControl;
	}

	public void setPilotWaferProcessControl(BrPilotWaferProcessControlData_struct pilotWaferProcessControl) {
		this.pilotWaferProcessControl = pilotWaferProcessControl;
	}

	public ObjectIdentifier_struct getPostScript() {
		return postScript;
	}

	public void setPostScript(ObjectIdentifier_struct postScript) {
		this.postScript = postScript;
	}

	public ObjectIdentifier_struct[] getPostScripts() {
		return postScripts;
	}

	public void setPostScripts(ObjectIdentifier_struct[] postScripts) {
		this.postScripts = postScripts;
	}

	public ObjectIdentifier_struct getPre1Script() {
		return pre1Script;
	}

	public void setPre1Script(ObjectIdentifier_struct pre1Script) {
		this.pre1Script = pre1Script;
	}

	public ObjectIdentifier_struct[] getPre1Scripts() {
		return pre1Scripts;
	}

	public void setPre1Scripts(ObjectIdentifier_struct[] pre1Scripts) {
		this.pre1Scripts = pre1Scripts;
	}

	public ObjectIdentifier_struct getPre2Script() {
		return pre2Script;
	}

	public void setPre2Script(ObjectIdentifier_struct pre2Script) {
		this.pre2Script = pre2Script;
	}

	public ObjectIdentifier_struct[] getPre2Scripts() {
		return pre2Scripts;
	}

	public void setPre2Scripts(ObjectIdentifier_struct[] pre2Scripts) {
		this.pre2Scripts = pre2Scripts;
	}

	public ObjectIdentifier_struct getProcessDefinition() {
		return processDefinition;
	}

	public void setProcessDefinition(ObjectIdentifier_struct processDefinition) {
		this.processDefinition = processDefinition;
	}

	public BrProcessLagTimeData_struct[] getProcessLagTimes() {
		return processLagTimes;
	}

	public void setProcessLagTimes(BrProcessLagTimeData_struct[] processLagTimes) {
		this.processLagTimes = processLagTimes;
	}

	public BrProcessLagTimeDataByProductGroup_struct[] getProcessLagTimesByProductGroup() {
		return processLagTimesByProductGroup;
	}

	public void setProcessLagTimesByProductGroup(BrProcessLagTimeDataByProductGroup_struct[] processLagTimesByProductGroup) {
		this.processLagTimesByProductGroup = processLagTimesByProductGroup;
	}

	public BrProcessLagTimeDataByTechnology_struct[] getProcessLagTimesByTechnology() {
		return processLagTimesByTechnology;
	}

	public void setProcessLagTimesByTechnology(BrProcessLagTimeDataByTechnology_struct[] processLagTimesByTechnology) {
		this.processLagTimesByTechnology = processLagTimesByTechnology;
	}

	public BrProcessLimitData_struct[] getProcessLimits() {
		return processLimits;
	}

	public void setProcessLimits(BrProcessLimitData_struct[] processLimits) {
		this.processLimits = processLimits;
	}

	public BrProcessLimitDataByProductGroup_struct[] getProcessLimitsByProductGroup() {
		return processLimitsByProductGroup;
	}

	public void setProcessLimitsByProductGroup(BrProcessLimitDataByProductGroup_struct[] processLimitsByProductGroup) {
		this.processLimitsByProductGroup = processLimitsByProductGroup;
	}

	public BrProcessLimitDataByTechnology_struct[] getProcessLimitsByTechnology() {
		return processLimitsByTechnology;
	}

	public void setProcessLimitsByTechnology(BrProcessLimitDataByTechnology_struct[] processLimitsByTechnology) {
		this.processLimitsByTechnology = processLimitsByTechnology;
	}

	public String getRecycleSamplingOperationNumber() {
		return recycleSamplingOperationNumber;
	}

	public void setRecycleSamplingOperationNumber(String recycleSamplingOperationNumber) {
		this.recycleSamplingOperationNumber = recycleSamplingOperationNumber;
	}

	public String[] getResponsibleOperationNumbers() {
		return responsibleOperationNumbers;
	}

	public void setResponsibleOperationNumbers(String[] responsibleOperationNumbers) {
		this.responsibleOperationNumbers = responsibleOperationNumbers;
	}

	public BrReworkLimitData_struct[] getReworkLimits() {
		return reworkLimits;
	}

	public void setReworkLimits(BrReworkLimitData_struct[] reworkLimits) {
		this.reworkLimits = reworkLimits;
	}

	public BrReworkLimitDataByProductGroup_struct[] getReworkLimitsByProductGroup() {
		return reworkLimitsByProductGroup;
	}

	public void setReworkLimitsByProductGroup(BrReworkLimitDataByProductGroup_struct[] reworkLimitsByProductGroup) {
		this.reworkLimitsByProductGroup = reworkLimitsByProductGroup;
	}

	public BrReworkLimitDataByTechnology_struct[] getReworkLimitsByTechnology() {
		return reworkLimitsByTechnology;
	}

	public void setReworkLimitsByTechnology(BrReworkLimitDataByTechnology_struct[] reworkLimitsByTechnology) {
		this.reworkLimitsByTechnology = reworkLimitsByTechnology;
	}

	public BrSubFlowData_struct[] getReworkProcessDefinitions() {
		return reworkProcessDefinitions;
	}

	public void setReworkProcessDefinitions(BrSubFlowData_struct[] reworkProcessDefinitions) {
		this.reworkProcessDefinitions = reworkProcessDefinitions;
	}

	public ObjectIdentifier_struct getStage() {
		return stage;
	}

	public void setStage(ObjectIdentifier_struct stage) {
		this.stage = stage;
	}

	public BrSubFlowData_struct[] getSubProcessDefinitions() {
		return subProcessDefinitions;
	}

	public void setSubProcessDefinitions(BrSubFlowData_struct[] subProcessDefinitions) {
		this.subProcessDefinitions = subProcessDefinitions;
	}

	public BrTestSpecData_struct[] getTestSpecs() {
		return testSpecs;
	}

	public void setTestSpecs(BrTestSpecData_struct[] testSpecs) {
		this.testSpecs = testSpecs;
	}

	public BrTestSpecDataByProductGroup_struct[] getTestSpecsByProductGroup() {
		return testSpecsByProductGroup;
	}

	public void setTestSpecsByProductGroup(BrTestSpecDataByProductGroup_struct[] testSpecsByProductGroup) {
		this.testSpecsByProductGroup = testSpecsByProductGroup;
	}

	public BrTestSpecDataByTechnology_struct[] getTestSpecsByTechnology() {
		return testSpecsByTechnology;
	}

	public void setTestSpecsByTechnology(BrTestSpecDataByTechnology_struct[] testSpecsByTechnology) {
		this.testSpecsByTechnology = testSpecsByTechnology;
	}

	public BrTimeRestrictionData_struct[] getTimeRestrictions() {
		return timeRestrictions;
	}

	public void setTimeRestrictions(BrTimeRestrictionData_struct[] timeRestrictions) {
		this.timeRestrictions = timeRestrictions;
	}

	public BrTimeRestrictionDataByProductGroup_struct[] getTimeRestrictionsByProductGroup() {
		return timeRestrictionsByProductGroup;
	}

	public void setTimeRestrictionsByProductGroup(BrTimeRestrictionDataByProductGroup_struct[] timeRestrictionsByProductGroup) {
		this.timeRestrictionsByProductGroup = timeRestrictionsByProductGroup;
	}

	public BrTimeRestrictionDataByTechnology_struct[] getTimeRestrictionsByTechnology() {
		return timeRestrictionsByTechnology;
	}

	public void setTimeRestrictionsByTechnology(BrTimeRestrictionDataByTechnology_struct[] timeRestrictionsByTechnology) {
		this.timeRestrictionsByTechnology = timeRestrictionsByTechnology;
	}

	public UserDataSet_struct[] getUserDataSets() {
		return userDataSets;
	}

	public void setUserDataSets(UserDataSet_struct[] userDataSets) {
		this.userDataSets = userDataSets;
	}
}
