// Stand-in for the BRMS connector's list of deployed process definitions.
package com.jalderia.brms.client.interfaces.messaging.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefinitionList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<Definition> definitions = new ArrayList<>();

	public List<Definition> getDefinitions()
	{
		return definitions;
	}

	@Override
	public String toString()
	{
		return definitions.toString();
	}
}
