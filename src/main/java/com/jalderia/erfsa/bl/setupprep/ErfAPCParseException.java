/*
 * Raised by ErfAPCService when the reply lacks an expected XML element or value; the message
 * passes through Helper.getExceptionMessage twice, once for each class.
 */
package com.jalderia.erfsa.bl.setupprep;

import com.jalderia.erfsa.util.Helper;

public class ErfAPCParseException extends ErfAPCException {
	private static final long serialVersionUID = 1L;
	public ErfAPCParseException(String msg, Throwable e) {
		super(Helper.getExceptionMessage(ErfAPCParseException.class, msg ), e);
	}
	public ErfAPCParseException(String msg) {
		super(Helper.getExceptionMessage(ErfAPCParseException.class, msg ));
	}
}
