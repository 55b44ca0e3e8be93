// Stand-in for the web-GUI framework's plug-in exception (maker's portal framework, not available).
package com.jalderia.fabgui.webgui.plugin;

public class UIException extends Exception {

	private static final long serialVersionUID = 1L;

	public UIException() {
		super();
	}

	public UIException(String message) {
		super(message);
	}

	public UIException(String message, Throwable cause) {
		super(message, cause);
	}
}
