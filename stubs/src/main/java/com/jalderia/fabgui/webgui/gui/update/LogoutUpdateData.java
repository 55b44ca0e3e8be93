// Stand-in for the web-GUI framework's Logout event (maker's portal framework, not available):
// the user has logged out of the portal.
package com.jalderia.fabgui.webgui.gui.update;

import com.jalderia.fabgui.webgui.plugin.UIUpdateData;

public class LogoutUpdateData extends UIUpdateData {

	private static final long serialVersionUID = 1L;
}
