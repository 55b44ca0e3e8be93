// Stand-in for the web-GUI framework's class entry (maker's portal framework, not available):
// a class a plug-in servlet names for the portal, keyed by its role.
package com.jalderia.fabgui.webgui.servlet;

import java.io.Serializable;

public class ClassEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final String classPath;

	/**
	 * @param key the role of the class, e.g. "EFSA.Class.ComponentFactory"
	 * @param classPath the class name with slashes, e.g. "a/b/C"
	 */
	public ClassEntry(String key, String classPath) {
		this.key = key;
		this.classPath = classPath;
	}

	public String getKey() {
		return key;
	}

	public String getClassPath() {
		return classPath;
	}
}
