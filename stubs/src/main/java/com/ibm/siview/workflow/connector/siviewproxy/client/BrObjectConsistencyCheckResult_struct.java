// Stand-in for the SiView setup-manager proxy data struct BrObjectConsistencyCheckResult_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrObjectConsistencyCheckResult_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectIdentifier_struct objectId;
	private String message;
	private String[] parameterInfo;

	public ObjectIdentifier_struct getObjectId() {
		return objectId;
	}

	public void setObjectId(ObjectIdentifier_struct objectId) {
		this.objectId = objectId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String[] getParameterInfo() {
		return parameterInfo;
	}

	public void setParameterInfo(String[] parameterInfo) {
		this.parameterInfo = parameterInfo;
	}
}
