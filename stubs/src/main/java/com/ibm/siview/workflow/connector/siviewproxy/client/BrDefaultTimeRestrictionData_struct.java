// Stand-in for the SiView setup-manager proxy data struct BrDefaultTimeRestrictionData_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrDefaultTimeRestrictionData_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String action;
	private String actionOperationNumber;
	private String customField;
	private int duration;
	private ObjectIdentifier_struct messageDistribution;
	private ObjectIdentifier_struct reasonCode;
	private ObjectIdentifier_struct reworkMainProcessDefinition;
	private String targetOperationNumber;
	private String timing;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionOperationNumber() {
		return actionOperationNumber;
	}

	public void setActionOperationNumber(String actionOperationNumber) {
		this.actionOperationNumber = actionOperationNumber;
	}

	public String getCustomField() {
		return customField;
	}

	public void setCustomField(String customField) {
		this.customField = customField;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public ObjectIdentifier_struct getMessageDistribution() {
		return messageDistribution;
	}

	public void setMessageDistribution(ObjectIdentifier_struct messageDistribution) {
		this.messageDistribution = messageDistribution;
	}

	public ObjectIdentifier_struct getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ObjectIdentifier_struct reasonCode) {
		this.reasonCode = reasonCode;
	}

	public ObjectIdentifier_struct getReworkMainProcessDefinition() {
		return reworkMainProcessDefinition;
	}

	public void setReworkMainProcessDefinition(ObjectIdentifier_struct reworkMainProcessDefinition) {
		this.reworkMainProcessDefinition = reworkMainProcessDefinition;
	}

	public String getTargetOperationNumber() {
		return targetOperationNumber;
	}

	public void setTargetOperationNumber(String targetOperationNumber) {
		this.targetOperationNumber = targetOperationNumber;
	}

	public String getTiming() {
		return timing;
	}

	public void setTiming(String timing) {
		this.timing = timing;
	}
}
