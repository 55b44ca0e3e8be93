// Stand-in for the SiView setup-manager proxy data struct BrSubFlowData_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrSubFlowData_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectIdentifier_struct mainProcessDefinition;
	private String joiningOperationNumber;

	public BrSubFlowData_struct() {
	}

	public BrSubFlowData_struct(ObjectIdentifier_struct mainProcessDefinition, String joiningOperationNumber) {
		this.mainProcessDefinition = mainProcessDefinition;
		this.joiningOperationNumber = joiningOperationNumber;
	}

	public ObjectIdentifier_struct getMainProcessDefinition() {
		return mainProcessDefinition;
	}

	public void setMainProcessDefinition(ObjectIdentifier_struct mainProcessDefinition) {
		this.mainProcessDefinition = mainProcessDefinition;
	}

	public String getJoiningOperationNumber() {
		return joiningOperationNumber;
	}

	public void setJoiningOperationNumber(String joiningOperationNumber) {
		this.joiningOperationNumber = joiningOperationNumber;
	}
}
