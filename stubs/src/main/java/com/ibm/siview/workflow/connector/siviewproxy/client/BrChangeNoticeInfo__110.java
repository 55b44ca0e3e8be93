// Stand-in for the SiView setup-manager proxy data struct BrChangeNoticeInfo__110 (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrChangeNoticeInfo__110 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String identifier;
	private String description;
	private String[] referenceDocs;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String[] getReferenceDocs() {
		return referenceDocs;
	}

	public void setReferenceDocs(String[] referenceDocs) {
		this.referenceDocs = referenceDocs;
	}
}
