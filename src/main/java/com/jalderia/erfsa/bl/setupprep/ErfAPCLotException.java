/*
 * Raised by ErfAPCService for non-404 HTTP errors, I/O failures, an empty reply, and PASS or EMS_
 * result codes; the message passes through Helper.getExceptionMessage twice.
 */
package com.jalderia.erfsa.bl.setupprep;

import com.jalderia.erfsa.util.Helper;

public class ErfAPCLotException extends ErfAPCException {
	
	private static final long serialVersionUID = 1L;

	public ErfAPCLotException(String msg, Throwable e) {
		super(Helper.getExceptionMessage(ErfAPCLotException.class, msg), e);
	}

	public ErfAPCLotException(String msg) {
		super(Helper.getExceptionMessage(ErfAPCLotException.class, msg ));
	}
}
