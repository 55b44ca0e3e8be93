package com.jalderia.erfsa.client.gui.window;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Abstract class to extend from <b>JDialog</b>
 * to allow asyncron (threaded) loading data using <b>loadAsync</b> method.
 * This just uses the <b>windowOpened</b> event to call the method <b>loadAsync</b>
 * implemented at every class that extends this one.
 */
public abstract class DialogBaseAsyncronLoading extends JDialog {

	private static final long serialVersionUID = 1L;

	public DialogBaseAsyncronLoading(Window frame, String title, Dialog.ModalityType modalityType) {
		super(frame, title, modalityType);
		// Registered in the constructor so every subclass gets the open hook without wiring it
		// itself.
		addWindowListener(new DialogWindowListener());
	}

	/**
	 * Subclasses should implement this method, this should be called to load
	 * the main data of the DialogBase, to avoid a blocking in the graphical environment.
	 */
    public abstract void loadAsync();

	private final class DialogWindowListener extends WindowAdapter {
		@Override
		public void windowOpened(WindowEvent e) {
			// Runs on the event dispatch thread once, when the dialog first becomes visible;
			// implementations must start their own background work, or the dialog stays unpainted
			// while they load.
			loadAsync();
		}
	}
	
}
