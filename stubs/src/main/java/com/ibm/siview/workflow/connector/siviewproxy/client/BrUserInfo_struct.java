// Stand-in for the SiView setup-manager proxy data struct BrUserInfo_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrUserInfo_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String identifier;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
