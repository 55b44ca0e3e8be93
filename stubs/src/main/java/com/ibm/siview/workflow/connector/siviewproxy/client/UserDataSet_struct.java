// Stand-in for the SiView setup-manager proxy data struct UserDataSet_struct (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class UserDataSet_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String originator;
	private String type;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOriginator() {
		return originator;
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
