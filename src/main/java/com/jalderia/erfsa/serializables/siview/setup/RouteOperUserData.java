/*
 * Immutable serializable holder of one name, type and value entry of a route operation's user
 * data, tagged with the PD string it belongs to. All four strings are set once in the constructor,
 * are not checked for null, and appear in toString in the order pd, name, type, value.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Name/type/value user data of a route operation, held for the PD of that operation.
 */
public class RouteOperUserData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String pd;
	private final String name;
	private final String type;
	private final String value;

	public RouteOperUserData(final String pd, final String name, final String type, final String value) {
		super();
		this.pd = pd;
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getPd() {
		return pd;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("pd", pd)
				.append("name", name)
				.append("type", type)
				.append("value", value)
				.toString();
	}
}
