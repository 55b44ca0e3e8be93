// Stand-in for the SiView setup-manager proxy data struct BrClassObjectInfo_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrClassObjectInfo_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String classId;
	private BrObjectInfo_struct objectInfo;
	private BrMainObjectInfo_struct mainObjectInfo;

	public BrClassObjectInfo_struct(String classId, BrObjectInfo_struct objectInfo, BrMainObjectInfo_struct mainObjectInfo) {
		this.classId = classId;
		this.objectInfo = objectInfo;
		this.mainObjectInfo = mainObjectInfo;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public BrObjectInfo_struct getObjectInfo() {
		return objectInfo;
	}

	public void setObjectInfo(BrObjectInfo_struct objectInfo) {
		this.objectInfo = objectInfo;
	}

	public BrMainObjectInfo_struct getMainObjectInfo() {
		return mainObjectInfo;
	}

	public void setMainObjectInfo(BrMainObjectInfo_struct mainObjectInfo) {
		this.mainObjectInfo = mainObjectInfo;
	}
}
