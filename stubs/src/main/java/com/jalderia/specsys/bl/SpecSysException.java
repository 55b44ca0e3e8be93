// Stand-in for the spec system's checked exception (maker's SpecSys, not available): thrown by the
// SpecSys RMI server when a request can't be carried out; its message is shown to users.
package com.jalderia.specsys.bl;

public class SpecSysException extends Exception {

	private static final long serialVersionUID = 1L;

	public SpecSysException() {
		super();
	}

	public SpecSysException(String message) {
		super(message);
	}

	public SpecSysException(String message, Throwable cause) {
		super(message, cause);
	}
}
