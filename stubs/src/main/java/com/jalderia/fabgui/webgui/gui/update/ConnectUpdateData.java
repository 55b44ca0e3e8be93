// Stand-in for the web-GUI framework's Connect event (maker's portal framework, not available):
// the connection to the server has been (re)established.
package com.jalderia.fabgui.webgui.gui.update;

import com.jalderia.fabgui.webgui.plugin.UIUpdateData;

public class ConnectUpdateData extends UIUpdateData {

	private static final long serialVersionUID = 1L;
}
