// Stand-in for the SiView setup-manager proxy data struct BrAllRelatedReleaseReportInfo_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrAllRelatedReleaseReportInfo_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectIdentifier_struct[] relatedObjectIds;

	public ObjectIdentifier_struct[] getRelatedObjectIds() {
		return relatedObjectIds;
	}

	public void setRelatedObjectIds(ObjectIdentifier_struct[] relatedObjectIds) {
		this.relatedObjectIds = relatedObjectIds;
	}
}
