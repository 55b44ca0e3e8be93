// Stand-in for the web-GUI framework's window (maker's portal framework, not available): a
// component that shows one work place panel.
package com.jalderia.fabgui.webgui.plugin;

import com.jalderia.fabgui.webgui.data.Selector;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class UIWindow extends UIComponent {

	private static final long serialVersionUID = 1L;

	public UIWindow(Selector selector) {
		super(selector);
		setLayout(new BorderLayout());
	}

	/** Makes the panel the window's content, inside a scroll pane when scrollable is true. */
	public void setWorkPlace(JPanel workPlace, boolean scrollable) {
		removeAll();
		add(scrollable ? new JScrollPane(workPlace) : workPlace, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
