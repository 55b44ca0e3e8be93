package com.jalderia.erfsa.database;

import com.jalderia.erfsa.util.Helper;

/**
 * Exception indicating that no module was found for a given ProductDiagram entry
 */
public class NoModule4pdException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is passed through Helper.getExceptionMessage with this class, so it is formatted
	 * the same way as LDAPException messages.
	 */
	public NoModule4pdException(String msg) {
		super(Helper.getExceptionMessage(NoModule4pdException.class, msg));
	}
}
