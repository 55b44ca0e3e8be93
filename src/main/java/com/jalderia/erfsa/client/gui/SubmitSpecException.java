/*
 * Exception that records which workflow action (WFActionsEnum) was in progress when submitting a
 * spec failed, together with a message, a cause, or both.
 */
package com.jalderia.erfsa.client.gui;

import com.jalderia.erfsa.bl.workflow.WFActionsEnum;

public class SubmitSpecException extends Exception 
{
	private static final long serialVersionUID = 1L;
	private WFActionsEnum type;
	
	public SubmitSpecException(WFActionsEnum type, String message)
	{
		// The message is passed through Helper.getExceptionMessage with this class; the cause-only
		// constructor skips that step.
		super(com.jalderia.erfsa.util.Helper.getExceptionMessage(SubmitSpecException.class,message));
        this.type = type;
	}
	
    public SubmitSpecException(WFActionsEnum type, Throwable cause) 
    {
        super(cause);
        this.type = type;
    }
    
    public SubmitSpecException(WFActionsEnum type, String message, Throwable cause)
    {
		super(com.jalderia.erfsa.util.Helper.getExceptionMessage(SubmitSpecException.class,message),cause);
        this.type = type;
    }

    public WFActionsEnum getWFActionType() {
        return type;
    }
}
