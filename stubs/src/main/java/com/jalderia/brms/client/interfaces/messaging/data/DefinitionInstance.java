// Stand-in for the BRMS connector's process instance of a definition (id as decimal text).
package com.jalderia.brms.client.interfaces.messaging.data;

import java.io.Serializable;

public class DefinitionInstance implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String id;
	private final String definitionId;

	public DefinitionInstance(String id, String definitionId)
	{
		this.id = id;
		this.definitionId = definitionId;
	}

	public String getId()
	{
		return id;
	}

	@Override
	public String toString()
	{
		return definitionId + ":" + id;
	}
}
