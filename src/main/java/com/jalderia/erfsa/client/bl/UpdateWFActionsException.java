/*
 * Checked exception for failures while fetching allowed workflow actions; the message constructors
 * pass the text through Helper.getExceptionMessage together with this class, while the cause-only
 * one keeps Throwable's message built from the cause.
 */
package com.jalderia.erfsa.client.bl;

import com.jalderia.erfsa.util.Helper;

public class UpdateWFActionsException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a UpdateWFActionsException with the given message.
     */
    public UpdateWFActionsException(String message) {
        super(Helper.getExceptionMessage(UpdateWFActionsException.class, message));
    }

    public UpdateWFActionsException(Throwable cause) {
        super(cause);
    }

    public UpdateWFActionsException(String message, Throwable cause) {
        super(Helper.getExceptionMessage(UpdateWFActionsException.class, message), cause);
    }
}
