// Stand-in for the web-GUI framework's plug-in interface (maker's portal framework, not
// available): what the portal offers the components of a plug-in.
package com.jalderia.fabgui.webgui.plugin;

import com.jalderia.fabgui.webgui.service.ServiceManager;

import java.net.URL;

public interface UIPlugInInterface {

	/** @return the portal value of the key ("GUI.Param.<name>", "GUI.Init.URLBase", ...), or null */
	Object getData(String key) throws UIException;

	/** @return the portal value of the key, or the default when it is not set */
	Object getData(String key, Object defaultValue) throws UIException;

	/** Stores a value in the portal under the key. */
	void setData(String key, Object value) throws UIException;

	/** @return the logged-in user */
	UISecurityInterface getSecurityManager() throws UIException;

	/** @return the portal's service registry */
	ServiceManager getServiceManager() throws UIException;

	/** Shows a document, e.g. ("Browser", "_blank", url) in the desktop browser. */
	void showDocument(String viewer, String target, URL url) throws UIException;

	/** Marks the plug-in busy (true, with a text) or idle (false). */
	void setActive(boolean active, String text) throws UIException;
}
