// Stand-in for the web-GUI framework's security interface (maker's portal framework, not
// available): the logged-in portal user and the rights the portal grants it.
package com.jalderia.fabgui.webgui.plugin;

public interface UISecurityInterface {

	/** @return the id of the logged-in user */
	String getUser() throws UIException;

	/** @return true if the user holds the right, e.g. "EFSA.Right.Admin" */
	boolean hasRight(String right) throws UIException;
}
