// Stand-in for the web-GUI framework's Reset event (maker's portal framework, not available):
// the portal resets the plug-in's services.
package com.jalderia.fabgui.webgui.gui.update;

import com.jalderia.fabgui.webgui.plugin.UIUpdateData;

public class ResetUpdateData extends UIUpdateData {

	private static final long serialVersionUID = 1L;
}
