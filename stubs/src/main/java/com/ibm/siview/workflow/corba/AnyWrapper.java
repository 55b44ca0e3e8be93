// Stand-in for the SiView workflow wrapper of a CORBA "any": carries a class-specific info struct.
package com.ibm.siview.workflow.corba;

import java.io.Serializable;

public class AnyWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	private Serializable value;

	public AnyWrapper() {
	}

	public AnyWrapper(Serializable value) {
		this.value = value;
	}

	public Serializable getValue() {
		return value;
	}
}
