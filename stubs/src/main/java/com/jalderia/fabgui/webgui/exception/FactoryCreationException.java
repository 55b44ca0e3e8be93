// Stand-in for the web-GUI framework's factory exception (maker's portal framework, not
// available): a component factory knows no component for the selector.
package com.jalderia.fabgui.webgui.exception;

import com.jalderia.fabgui.webgui.plugin.UIException;

public class FactoryCreationException extends UIException {

	private static final long serialVersionUID = 1L;

	public FactoryCreationException(String selector) {
		super("No component for selector " + selector);
	}
}
