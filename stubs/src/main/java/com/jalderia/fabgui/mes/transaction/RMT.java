// Stand-in for the base class of the fabgui MES transactions (request and result in one serializable object).
package com.jalderia.fabgui.mes.transaction;

import com.jalderia.fabgui.mes.siview.transaction.data.SiViewUser;

import java.io.Serializable;

public abstract class RMT implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final SiViewUser user;
	private String returnCode;
	private String msgCode;
	private String msgLine;

	protected RMT(SiViewUser user)
	{
		this.user = user;
	}

	public SiViewUser getUser()
	{
		return user;
	}

	/** The transaction code: the name of the transaction class. */
	public String getRMTCode()
	{
		return getClass().getSimpleName();
	}

	/** "0" on success. */
	public String getReturnCode()
	{
		return returnCode;
	}

	public String getMsgCode()
	{
		return msgCode;
	}

	public String getMsgLine()
	{
		return msgLine;
	}

	/** Filled in by the MES when it has run the transaction. */
	public void setResult(String returnCode, String msgCode, String msgLine)
	{
		this.returnCode = returnCode;
		this.msgCode = msgCode;
		this.msgLine = msgLine;
	}
}
