// Stand-in for the BRMS connector's list of process instances of one definition.
package com.jalderia.brms.client.interfaces.messaging.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefinitionInstanceList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<DefinitionInstance> instances = new ArrayList<>();

	public List<DefinitionInstance> getInstances()
	{
		return instances;
	}

	@Override
	public String toString()
	{
		return instances.toString();
	}
}
