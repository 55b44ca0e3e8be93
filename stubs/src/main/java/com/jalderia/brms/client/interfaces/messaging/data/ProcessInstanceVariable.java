// Stand-in for the BRMS connector's process instance variable.
package com.jalderia.brms.client.interfaces.messaging.data;

import java.io.Serializable;

public class ProcessInstanceVariable implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;
	private final Object[] value;

	public ProcessInstanceVariable(String name, Object... value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public Object[] getValue()
	{
		return value;
	}
}
