/*
 * Carries an MES error code and message as a RemoteException, created only through the static
 * factory.
 */
package com.jalderia.ems.adapter.exceptions;

import com.jalderia.erfsa.util.Helper;

import java.rmi.RemoteException;

public class MESException extends RemoteException {

    private static final long serialVersionUID = -8583072325077526124L;
    
    private String errorCode;
    private String message;

    private MESException(String message) {
        super(message);
    }
    
    public static MESException create(String errorCode, String message) {
        MESException e = new MESException(Helper.getExceptionMessage(MESException.class, message));
        e.errorCode = errorCode;
        e.message = message;
        return e;
    }
    
    public String getErrorCode() {
        return this.errorCode;
    }
    
    /**
     * Returns the plain message given to create, not the Helper-formatted text passed to the
     * superclass constructor.
     */
    public String getMessage() {
        return this.message;
    }

}
