package com.jalderia.erfsa.client.gui.buttons;

import java.util.EventListener;

/**
 * Special event listener interface, that is notified about button actions
 * together with the ERF objects they refer to.<br>
 * <br>
 */

public interface ErfActionListener extends EventListener {
	/**
	 * Used to notify the handler, when the button has been performed.
	 * 
	 * @param erfAction
	 *            event detailing about the button and the affected ERF
	 *            objects.
	 */
	public void erfActionPerformed(ErfActionEvent erfAction);
}
