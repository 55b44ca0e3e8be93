package com.jalderia.ems.bl.pcrb;

/**
 * Business exception. This exception is never thrown in case the PCRB system returns with an error.
 * This exception is only thrown if there is an proxy communication error.
 */
public class PCRBCommunicationFailedException extends Exception {
    /**
     * Carries only the message; any underlying cause is folded into that text.
     */
    public PCRBCommunicationFailedException(String message) {
        super(message);
    }
}
