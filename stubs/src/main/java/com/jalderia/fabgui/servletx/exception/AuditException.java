// Stand-in for the servlet framework's audit exception (maker's servletx library, not available).
package com.jalderia.fabgui.servletx.exception;

public class AuditException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuditException() {
		super();
	}

	public AuditException(String message) {
		super(message);
	}

	public AuditException(String message, Throwable cause) {
		super(message, cause);
	}
}
