// Stand-in for the SiView setup-manager proxy data struct BrModuleProcessOperationData__140 (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrModuleProcessOperationData__140 implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectIdentifier_struct defaultMeasDCSpec;
	private int defaultProcessLagTime;
	private int defaultProcessLimit;
	private int defaultReworkLimit;
	private ObjectIdentifier_struct defaultTestSpec;
	private BrDefaultTimeRestrictionData_struct[] defaultTimeRestrictions;
	private BrFlowBatchControlData__101 flowBatchControl;
	private boolean mandatoryOperationRequiredFlag;
	private String operationNumber;
	private ObjectIdentifier_struct postScript;
	private ObjectIdentifier_struct[] postScripts;
	private ObjectIdentifier_struct pre1Script;
	private ObjectIdentifier_struct[] pre1Scripts;
	private ObjectIdentifier_struct pre2Script;
	private ObjectIdentifier_struct[] pre2Scripts;
	private ObjectIdentifier_struct processDefinition;
	private String processDefinitionId;
	private BrProcessLagTimeData_struct[] processLagTimes;
	private BrProcessLagTimeDataByProductGroup_struct[] processLagTimesByProductGroup;
	private BrProcessLagTimeDataByTechnology_struct[] processLagTimesByTechnology;
	private String processOperationNumber;
	private String recycleSamplingOperationNumber;
	private BrReworkLimitData_struct[] reworkLimits;
	private BrReworkLimitDataByProductGroup_struct[] reworkLimitsByProductGroup;
	private BrReworkLimitDataByTechnology_struct[] reworkLimitsByTechnology;
	private BrSubFlowData_struct[] reworkProcessDefinitions;
	private BrTimeRestrictionData_struct[] timeRestrictions;
	private BrTimeRestrictionDataByProductGroup_struct[] timeRestrictionsByProductGroup;
	private BrTimeRestrictionDataByTechnology_struct[] timeRestrictionsByTechnology;
	private String version;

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

	public BrFlowBatchControlData__101 getFlowBatchControl() {
		return flowBatchControl;
	}

	public void setFlowBatchControl(BrFlowBatchControlData__101 flowBatchControl) {
		this.flowBatchControl = flowBatchControl;
	}

	public boolean isMandatoryOperationRequiredFlag() {
		return mandatoryOperationRequiredFlag;
	}

	public void setMandatoryOperationRequiredFlag(boolean mandatoryOperationRequiredFlag) {
		this.mandatoryOperationRequiredFlag = mandatoryOperationRequiredFlag;
	}

	public String getOperationNumber() {
		return operationNumber;
	}

	public void setOperationNumber(String operationNumber) {
		this.operationNumber = operationNumber;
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

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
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

	public String getProcessOperationNumber() {
		return processOperationNumber;
	}

	public void setProcessOperationNumber(String processOperationNumber) {
		this.processOperationNumber = processOperationNumber;
	}

	public String getRecycleSamplingOperationNumber() {
		return recycleSamplingOperationNumber;
	}

	public void setRecycleSamplingOperationNumber(String recycleSamplingOperationNumber) {
		this.recycleSamplingOperationNumber = recycleSamplingOperationNumber;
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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
