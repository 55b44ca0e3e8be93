// Stand-in for the web-GUI framework's action (maker's portal framework, not available): an
// ActionListener whose work (onAction) may throw UIException; the error is logged and, when the
// action belongs to a plug-in, shown to the user.
package com.jalderia.fabgui.webgui.plugin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.slf4j.LoggerFactory;

public abstract class UIAction implements ActionListener {

	private final UIPlugInInterface plugIn;

	public UIAction() {
		this(null);
	}

	public UIAction(UIPlugInInterface plugIn) {
		this.plugIn = plugIn;
	}

	protected abstract void onAction(ActionEvent theData) throws UIException;

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			onAction(e);
		} catch (UIException ex) {
			LoggerFactory.getLogger(getClass()).error("action failed", ex);
			if (plugIn != null) {
				JOptionPane.showMessageDialog(e.getSource() instanceof Component ? (Component) e.getSource() : null,
						ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/** Runs the action now for the given source. */
	public void execute(Object source) {
		actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, getClass().getName()));
	}
}
