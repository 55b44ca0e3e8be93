// Stand-in for the database service's transaction exception (maker's dbservice library, not available).
package com.jalderia.fabgui.dbservice.exception;

public class TransactionException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransactionException() {
		super();
	}

	public TransactionException(String message) {
		super(message);
	}

	public TransactionException(String message, Throwable cause) {
		super(message, cause);
	}
}
