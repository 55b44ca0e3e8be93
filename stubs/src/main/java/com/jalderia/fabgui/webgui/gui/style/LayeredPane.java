// Stand-in for the web-GUI framework's layered pane (maker's portal framework, not available): a
// JLayeredPane that shows one content component and, on higher layers, overlays; every layer
// covers the whole pane.
package com.jalderia.fabgui.webgui.gui.style;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public class LayeredPane extends JLayeredPane {

	private static final long serialVersionUID = 1L;

	private final JComponent content;

	public LayeredPane(JComponent content) {
		this.content = content;
		add(content, JLayeredPane.DEFAULT_LAYER);
	}

	@Override
	public void doLayout() {
		for (Component c : getComponents()) {
			c.setBounds(0, 0, getWidth(), getHeight());
		}
	}

	@Override
	public Dimension getPreferredSize() {
		return isPreferredSizeSet() ? super.getPreferredSize() : content.getPreferredSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return isMinimumSizeSet() ? super.getMinimumSize() : content.getMinimumSize();
	}
}
