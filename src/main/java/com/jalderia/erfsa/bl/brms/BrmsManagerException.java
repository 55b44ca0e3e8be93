/*
 * Exception for BRMS manager failures: constructors taking text pass it through
 * Helper.getExceptionMessage with this class, while the cause-only constructor keeps the cause's
 * own message.
 */
package com.jalderia.erfsa.bl.brms;

import com.jalderia.erfsa.util.Helper;

/**
 * An exception that is thrown by the BRMS manager.
 */
public class BrmsManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public BrmsManagerException(final String message) {
        super(Helper.getExceptionMessage(BrmsManagerException.class, message));
    }

    public BrmsManagerException(final Throwable cause) {
        super(cause);
    }

    public BrmsManagerException(final String message, final Throwable cause) {
        super(Helper.getExceptionMessage(BrmsManagerException.class, message), cause);
    }

}
