// Stand-in for the web-GUI framework's servlet base (maker's portal framework, not available):
// an ExtHttpServlet with a display name.
package com.jalderia.fabgui.webgui.servlet;

import com.jalderia.fabgui.servletx.servlet.ExtHttpServlet;

public abstract class AbstractServlet extends ExtHttpServlet {

	private static final long serialVersionUID = 1L;

	private final String displayName;

	protected AbstractServlet(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String getServletInfo() {
		return displayName;
	}
}
