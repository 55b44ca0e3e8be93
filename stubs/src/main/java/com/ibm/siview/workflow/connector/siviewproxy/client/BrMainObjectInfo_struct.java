// Stand-in for the SiView setup-manager proxy data struct BrMainObjectInfo_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrMainObjectInfo_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectIdentifier_struct objectId;
	private BrPropertyInfo__090 propertyInfo;
	private BrDocumentEntityInfo_struct documentEntityInfo;
	private BrMainProcessDefinitionInfo__140 classInfo;

	public BrMainObjectInfo_struct(ObjectIdentifier_struct objectId, BrPropertyInfo__090 propertyInfo, BrDocumentEntityInfo_struct documentEntityInfo, BrMainProcessDefinitionInfo__140 classInfo) {
		this.objectId = objectId;
		this.propertyInfo = propertyInfo;
		this.documentEntityInfo = documentEntityInfo;
		this.classInfo = classInfo;
	}

	public ObjectIdentifier_struct getObjectId() {
		return objectId;
	}

	public void setObjectId(ObjectIdentifier_struct objectId) {
		this.objectId = objectId;
	}

	public BrPropertyInfo__090 getPropertyInfo() {
		return propertyInfo;
	}

	public void setPropertyInfo(BrPropertyInfo__090 propertyInfo) {
		this.propertyInfo = propertyInfo;
	}

	public BrDocumentEntityInfo_struct getDocumentEntityInfo() {
		return documentEntityInfo;
	}

	public void setDocumentEntityInfo(BrDocumentEntityInfo_struct documentEntityInfo) {
		this.documentEntityInfo = documentEntityInfo;
	}

	public BrMainProcessDefinitionInfo__140 getClassInfo() {
		return classInfo;
	}

	public void setClassInfo(BrMainProcessDefinitionInfo__140 classInfo) {
		this.classInfo = classInfo;
	}
}
