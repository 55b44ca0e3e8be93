// Stand-in for the MES manager's checked call exception (fabgui MES client library).
package com.jalderia.fabgui.mes.mgr;

public class MESCallException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MESCallException()
	{
	}

	public MESCallException(String message)
	{
		super(message);
	}

	public MESCallException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
