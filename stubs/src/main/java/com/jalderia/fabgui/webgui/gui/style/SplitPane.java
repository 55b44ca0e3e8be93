// Stand-in for the web-GUI framework's split pane (maker's portal framework, not available): a
// JSplitPane that lays out continuously.
package com.jalderia.fabgui.webgui.gui.style;

import java.awt.Component;

import javax.swing.JSplitPane;

public class SplitPane extends JSplitPane {

	private static final long serialVersionUID = 1L;

	public SplitPane(int orientation, Component first, Component second) {
		super(orientation, true, first, second);
	}
}
