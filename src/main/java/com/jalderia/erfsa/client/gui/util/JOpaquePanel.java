/*
 * A JPanel whose every constructor clears the opaque flag, so Swing shows the parent's background
 * through it instead of filling it.
 */
package com.jalderia.erfsa.client.gui.util;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Predefined JPanel with opaque set to false.
 */
public class JOpaquePanel extends JPanel {
    public JOpaquePanel() {
	    super();
	    setOpaque(false);
	}
    
    public JOpaquePanel(boolean isDoubleBuffered) {
	    super(isDoubleBuffered);
	    setOpaque(false);
	}

    public JOpaquePanel(LayoutManager layout) {
	    super(layout);
	    setOpaque(false);
	}

    public JOpaquePanel(LayoutManager layout, boolean isDoubleBuffered) {
	    super(layout, isDoubleBuffered);
	    setOpaque(false);
	}
}
