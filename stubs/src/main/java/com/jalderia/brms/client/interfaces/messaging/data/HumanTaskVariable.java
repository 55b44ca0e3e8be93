// Stand-in for the BRMS connector's human task variable (single- or multi-valued text).
package com.jalderia.brms.client.interfaces.messaging.data;

import java.io.Serializable;
import java.util.Arrays;

public class HumanTaskVariable implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String[] value;

	public HumanTaskVariable(String... value)
	{
		this.value = value;
	}

	public String[] getValue()
	{
		return value;
	}

	public boolean isSingleValue()
	{
		return value != null && value.length == 1;
	}

	/**
	 * @throws IllegalStateException when the variable is not single-valued
	 */
	public String getValueString()
	{
		if (!isSingleValue())
			throw new IllegalStateException("Variable is not single-valued: " + this);
		return value[0];
	}

	@Override
	public String toString()
	{
		return isSingleValue() ? value[0] : Arrays.toString(value);
	}
}
