package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import java.util.EventListener;

/**
 * Listens if the 'autoSeparate' property changes
 */
public interface AutoSeparateChangedListener extends EventListener {
	/**
	 * Called after the 'autoSeparate' property has changed.
	 */
	public void autoSeparateChanged(AutoSeparateChangedEvent e);
}
