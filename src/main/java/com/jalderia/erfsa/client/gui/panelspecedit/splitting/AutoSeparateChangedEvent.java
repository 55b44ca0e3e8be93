package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import javax.swing.event.ChangeEvent;

/**
 * Event that fires when the user enables/disables the Auto-Separate checkbox.
 */
public class AutoSeparateChangedEvent extends ChangeEvent {
	/**
	 * The source is normally the component whose Auto-Separate checkbox changed.
	 */
	public AutoSeparateChangedEvent(Object source) {
		super(source);
	}
}
