// Stand-in for the MES object identifier (fabgui SiView transaction data).
package com.jalderia.fabgui.mes.siview.transaction.data;

import java.io.Serializable;

public class ObjectIdentifier implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String identifier;
	private String stringifiedObjectReference;

	public ObjectIdentifier()
	{
		this("", "");
	}

	public ObjectIdentifier(String identifier, String stringifiedObjectReference)
	{
		this.identifier = identifier;
		this.stringifiedObjectReference = stringifiedObjectReference;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	@Override
	public String toString()
	{
		return identifier;
	}
}
