/*
 * Validation failure exception whose message is first passed through Helper.getExceptionMessage
 * together with this class.
 */
package com.jalderia.erfsa.client.bl.validation.exception;

import com.jalderia.erfsa.util.Helper;

public class ErfSpecValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ErfSpecValidationException(String message) {
		super(Helper.getExceptionMessage(ErfSpecValidationException.class, message));
	}
}
