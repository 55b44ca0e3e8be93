// Stand-in for the SiView setup-manager proxy object identifier struct (value object: equal when the identifiers are).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;
import java.util.Objects;

public class ObjectIdentifier_struct implements Serializable {
	private static final long serialVersionUID = 1L;

	public String identifier = "";

	public String getIdentifier() {
		return identifier;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectIdentifier_struct && Objects.equals(identifier, ((ObjectIdentifier_struct) o).identifier);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(identifier);
	}

	@Override
	public String toString() {
		return identifier;
	}
}
