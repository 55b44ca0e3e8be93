// Stand-in for the SiView setup-manager proxy data struct BrGISReleaseLogMainDIResultInfo (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrGISReleaseLogMainDIResultInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectIdentifier_struct objectId;
	private boolean errorFlag;
	private String resultInfo;

	public ObjectIdentifier_struct getObjectId() {
		return objectId;
	}

	public void setObjectId(ObjectIdentifier_struct objectId) {
		this.objectId = objectId;
	}

	public boolean isErrorFlag() {
		return errorFlag;
	}

	public void setErrorFlag(boolean errorFlag) {
		this.errorFlag = errorFlag;
	}

	public String getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}
}
