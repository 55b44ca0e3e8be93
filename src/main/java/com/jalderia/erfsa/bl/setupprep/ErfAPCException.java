/*
 * Base checked exception for the APC service; both constructors pass the message through
 * Helper.getExceptionMessage tagged with this class.
 */
package com.jalderia.erfsa.bl.setupprep;

import com.jalderia.erfsa.util.Helper;

public class ErfAPCException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public ErfAPCException(String msg, Throwable e) {
		super(Helper.getExceptionMessage(ErfAPCException.class, msg), e);
	}

	public ErfAPCException(String msg) {
		super(Helper.getExceptionMessage(ErfAPCException.class, msg ));
	}
}
