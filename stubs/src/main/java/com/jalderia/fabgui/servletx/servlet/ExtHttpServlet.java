// Stand-in for the servlet framework's extended HttpServlet (maker's servletx library, not
// available): an HttpServlet that keeps a map of runtime parameters.
package com.jalderia.fabgui.servletx.servlet;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtHttpServlet extends HttpServlet implements RuntimeParameter {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(ExtHttpServlet.class);

	private final SortedMap<String, String> runtimeValues = Collections.synchronizedSortedMap(new TreeMap<String, String>());

	@Override
	public String getRuntimeString(String key) {
		return runtimeValues.get(key);
	}

	@Override
	public void setRuntimeParameter(String key, String value) {
		runtimeValues.put(key, value);
	}

	@Override
	public String listRuntimeValues() {
		StringBuilder sb = new StringBuilder();
		synchronized (runtimeValues) {
			for (Map.Entry<String, String> e : runtimeValues.entrySet()) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			}
		}
		return sb.toString();
	}

	/** Writes every runtime parameter to the log. */
	public void logRuntimeValues() {
		synchronized (runtimeValues) {
			logger.info("Runtime parameters of " + getClass().getSimpleName() + " (" + runtimeValues.size() + "):");
			for (Map.Entry<String, String> e : runtimeValues.entrySet()) {
				logger.info("  " + e.getKey() + " = " + e.getValue());
			}
		}
	}
}
