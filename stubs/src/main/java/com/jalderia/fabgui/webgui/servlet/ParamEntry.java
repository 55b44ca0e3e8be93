// Stand-in for the web-GUI framework's parameter entry (maker's portal framework, not available):
// a named value a plug-in servlet publishes to its GUI clients (read there as "GUI.Param.<name>").
package com.jalderia.fabgui.webgui.servlet;

import java.io.Serializable;

public class ParamEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	/** @param value may be null: the parameter is then not published */
	public ParamEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
