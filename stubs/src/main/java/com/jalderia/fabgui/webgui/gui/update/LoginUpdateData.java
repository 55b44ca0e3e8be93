// Stand-in for the web-GUI framework's Login event (maker's portal framework, not available):
// a user has logged in to the portal.
package com.jalderia.fabgui.webgui.gui.update;

import com.jalderia.fabgui.webgui.plugin.UIUpdateData;

public class LoginUpdateData extends UIUpdateData {

	private static final long serialVersionUID = 1L;
}
