// Stand-in for the web-GUI framework's option pane (maker's portal framework, not available): a
// JOptionPane message with a title, a bold heading and the message text.
package com.jalderia.fabgui.webgui.gui.dialog;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public final class OptionPane {

	private OptionPane() {
	}

	/**
	 * @param messageType a JOptionPane message type, e.g. JOptionPane.INFORMATION_MESSAGE
	 */
	public static void showMessageDialog(Component parent, String title, String heading, String message, int messageType) {
		JLabel head = new JLabel(heading);
		head.setFont(head.getFont().deriveFont(Font.BOLD));
		JOptionPane.showMessageDialog(parent, new Object[] { head, message }, title, messageType);
	}
}
