// Stand-in for the servlet framework's runtime-parameter interface (maker's servletx library,
// not available): a live key/value store of a servlet that can be read and changed while it runs.
package com.jalderia.fabgui.servletx.servlet;

public interface RuntimeParameter {

	/** @return the current value of the runtime parameter, or null when it is not set */
	String getRuntimeString(String key);

	/** Sets (or replaces) a runtime parameter. */
	void setRuntimeParameter(String key, String value);

	/** @return all runtime parameters, one "key=value" line each, sorted by key */
	String listRuntimeValues();
}
