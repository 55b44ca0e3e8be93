// Stand-in for the BRMS connector's checked exception (an error reported by the workflow engine).
package com.jalderia.brms.client.interfaces.messaging.exception;

public class MessageExceptionBRMSConnector extends Exception
{
	private static final long serialVersionUID = 1L;

	public MessageExceptionBRMSConnector()
	{
		super();
	}

	public MessageExceptionBRMSConnector(String message)
	{
		super(message);
	}

	public MessageExceptionBRMSConnector(String message, Throwable cause)
	{
		super(message, cause);
	}
}
