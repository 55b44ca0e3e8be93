// Stand-in for the SiView setup-manager proxy data struct BrModuleProcessDefinitionInfo__140 (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrModuleProcessDefinitionInfo__140 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String description;
	private String identifier;
	private String moduleProcessDefinitionId;
	private BrModuleProcessOperationData__140[] moduleProcessOperations;
	private boolean pdiDefinitionFlag;
	private String version;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getModuleProcessDefinitionId() {
		return moduleProcessDefinitionId;
	}

	public void setModuleProcessDefinitionId(String moduleProcessDefinitionId) {
		this.moduleProcessDefinitionId = moduleProcessDefinitionId;
	}

	public BrModuleProcessOperationData__140[] getModuleProcessOperations() {
		return moduleProcessOperations;
	}

	public void setModuleProcessOperations(BrModuleProcessOperationData__140[] moduleProcessOperations) {
		this.moduleProcessOperations = moduleProcessOperations;
	}

	public boolean isPdiDefinitionFlag() {
		return pdiDefinitionFlag;
	}

	public void setPdiDefinitionFlag(boolean pdiDefinitionFlag) {
		this.pdiDefinitionFlag = pdiDefinitionFlag;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
