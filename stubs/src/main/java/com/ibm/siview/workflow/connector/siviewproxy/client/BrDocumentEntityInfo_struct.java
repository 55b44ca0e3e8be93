// Stand-in for the SiView setup-manager proxy data struct BrDocumentEntityInfo_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrDocumentEntityInfo_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String documentSpecification;

	public String getDocumentSpecification() {
		return documentSpecification;
	}

	public void setDocumentSpecification(String documentSpecification) {
		this.documentSpecification = documentSpecification;
	}
}
