// Stand-in for the SiView setup-manager proxy data struct BrModuleProcessDefinitionData_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrModuleProcessDefinitionData_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String moduleNumber;
	private ObjectIdentifier_struct moduleProcessDefinition;
	private String moduleProcessDefinitionId;
	private ObjectIdentifier_struct moduleProcessDefinitionInChangeNotice;
	private boolean sameTimeReleaseInChangeNoticeFlag;
	private ObjectIdentifier_struct stage;
	private String version;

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

	public String getModuleProcessDefinitionId() {
		return moduleProcessDefinitionId;
	}

	public void setModuleProcessDefinitionId(String moduleProcessDefinitionId) {
		this.moduleProcessDefinitionId = moduleProcessDefinitionId;
	}

	public ObjectIdentifier_struct getModuleProcessDefinitionInChangeNotice() {
		return moduleProcessDefinitionInChangeNotice;
	}

	public void setModuleProcessDefinitionInChangeNotice(ObjectIdentifier_struct moduleProcessDefinitionInChangeNotice) {
		this.moduleProcessDefinitionInChangeNotice = moduleProcessDefinitionInChangeNotice;
	}

	public boolean isSameTimeReleaseInChangeNoticeFlag() {
		return sameTimeReleaseInChangeNoticeFlag;
	}

	public void setSameTimeReleaseInChangeNoticeFlag(boolean sameTimeReleaseInChangeNoticeFlag) {
		this.sameTimeReleaseInChangeNoticeFlag = sameTimeReleaseInChangeNoticeFlag;
	}

	public ObjectIdentifier_struct getStage() {
		return stage;
	}

	public void setStage(ObjectIdentifier_struct stage) {
		this.stage = stage;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
