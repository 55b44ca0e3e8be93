/*
 * Raised by ErfAPCService for 404 replies, a missing or malformed server address, and DBERROR or
 * unrecognised FAIL texts; the message passes through Helper.getExceptionMessage twice.
 */
package com.jalderia.erfsa.bl.setupprep;

import com.jalderia.erfsa.util.Helper;

public class ErfAPCGlobalException extends ErfAPCException {
	
	private static final long serialVersionUID = 1L;

	public ErfAPCGlobalException(String msg, Throwable e) {
		super(Helper.getExceptionMessage(ErfAPCGlobalException.class, msg), e);
	}

	public ErfAPCGlobalException(String msg) {
		super(Helper.getExceptionMessage(ErfAPCGlobalException.class, msg ));
	}
}
