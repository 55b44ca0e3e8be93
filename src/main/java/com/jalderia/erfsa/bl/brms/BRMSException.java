/*
 * Exception for BRMS operations that keeps a numeric error code and the raw error message next to
 * the normal exception message; the 200-range constants name configuration and connector failures.
 */
package com.jalderia.erfsa.bl.brms;

import com.jalderia.erfsa.util.Helper;

/**
 * An exception that is thrown by BRMS operations.
 */
public class BRMSException extends Exception {

    private static final long serialVersionUID = 1L;

    private String errmessage;

    private int errcode;

    public static final int EC_CONFIGEXC = 200;

    /**
     * String.format pattern with one %s for the missing entry name.
     */
    public static final String ES_CONFIGEXC = "Missing config entry: %s";

    public static final int EC_CONNECTOREXC = 201;

    public static final int EC_CONNECTOR_NEWCONN_EXC = 202;

    public static final int EC_CONNECTOR_SIGNAL_EXC = 203;

    public BRMSException(int code, String errorMessage, Exception incause) {
        // Here the exception message comes from the cause, so errorMessage is reachable only
        // through getErrmessage.
        super(incause);
        this.errcode = code;
        this.errmessage = errorMessage;
    }

    public BRMSException(int code, String errorMessage) {
        super(Helper.getExceptionMessage(BRMSException.class, errorMessage));
        this.errcode = code;
        this.errmessage = errorMessage;
    }

    public String getErrmessage() {
        return errmessage;
    }

    public int getErrcode() {
        return errcode;
    }

}
