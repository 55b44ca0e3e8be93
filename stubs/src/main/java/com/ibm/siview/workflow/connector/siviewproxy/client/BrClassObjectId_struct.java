// Stand-in for the SiView setup-manager proxy data struct BrClassObjectId_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrClassObjectId_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String classId;
	private ObjectIdentifier_struct objectId;

	public BrClassObjectId_struct(String classId, ObjectIdentifier_struct objectId) {
		this.classId = classId;
		this.objectId = objectId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public ObjectIdentifier_struct getObjectId() {
		return objectId;
	}

	public void setObjectId(ObjectIdentifier_struct objectId) {
		this.objectId = objectId;
	}
}
