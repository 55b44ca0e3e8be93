// Stand-in for the web-GUI framework's Init event (maker's portal framework, not available):
// the portal has started the plug-in's components.
package com.jalderia.fabgui.webgui.gui.update;

import com.jalderia.fabgui.webgui.plugin.UIUpdateData;

public class InitUpdateData extends UIUpdateData {

	private static final long serialVersionUID = 1L;
}
