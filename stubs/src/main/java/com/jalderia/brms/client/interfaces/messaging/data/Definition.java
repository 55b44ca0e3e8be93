// Stand-in for the BRMS connector's deployed process definition.
package com.jalderia.brms.client.interfaces.messaging.data;

import java.io.Serializable;

public class Definition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String id;

	public Definition(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	/** the definition id, used by the console as the process definition argument */
	@Override
	public String toString()
	{
		return id;
	}
}
