/*
 * Checked exception for sub-spec save failures; the two message constructors pass the text through
 * Helper.getExceptionMessage with this class, while the cause-only constructor keeps the cause's
 * own message.
 */
package com.jalderia.erfsa.bl.approval;

import com.jalderia.erfsa.util.Helper;

public class SaveSubSpecException extends Exception {
    private static final long serialVersionUID = 1L;

	public SaveSubSpecException(String err) {
    	super(Helper.getExceptionMessage(SaveSubSpecException.class, err));
    }

    public SaveSubSpecException(Throwable cause) {
        super(cause);
    }

    public SaveSubSpecException(String err, Throwable cause) {
        super(Helper.getExceptionMessage(SaveSubSpecException.class, err), cause);
    }
}
