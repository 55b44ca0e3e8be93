// Stand-in for the SiView setup-manager proxy data struct BrRelatedMainProcessDefinitionData_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrRelatedMainProcessDefinitionData_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectIdentifier_struct mainProcessDefinition;
	private ObjectIdentifier_struct moduleProcessDefinition;

	public ObjectIdentifier_struct getMainProcessDefinition() {
		return mainProcessDefinition;
	}

	public void setMainProcessDefinition(ObjectIdentifier_struct mainProcessDefinition) {
		this.mainProcessDefinition = mainProcessDefinition;
	}

	public ObjectIdentifier_struct getModuleProcessDefinition() {
		return moduleProcessDefinition;
	}

	public void setModuleProcessDefinition(ObjectIdentifier_struct moduleProcessDefinition) {
		this.moduleProcessDefinition = moduleProcessDefinition;
	}
}
