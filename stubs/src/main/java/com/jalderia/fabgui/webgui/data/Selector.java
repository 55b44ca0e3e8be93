// Stand-in for the web-GUI framework's selector (maker's portal framework, not available): the
// identifier of a GUI component or rule, "<plug-in id>.<kind>.<name>", e.g. "EFSA.Window.MainErfsaWindow".
package com.jalderia.fabgui.webgui.data;

import java.io.Serializable;

public class Selector implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String selector;

	public Selector(String selector) {
		this.selector = selector == null ? "" : selector.trim();
	}

	/** @return the selector without surrounding blanks */
	public String getSelector() {
		return selector;
	}

	/** @return the plug-in id, the part before the first dot */
	public String getPlugInID() {
		int dot = selector.indexOf('.');
		return dot < 0 ? selector : selector.substring(0, dot);
	}

	@Override
	public String toString() {
		return selector;
	}
}
