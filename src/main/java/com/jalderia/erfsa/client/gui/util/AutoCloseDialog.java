/*
 * A Swing dialog that keeps a set of Runnables and runs them before it hides and disposes itself.
 * close() is the single exit path, reached directly, from an ErfActionEvent, or when a hierarchy
 * event reports that the watched component stopped showing. Disposal always happens on the event
 * dispatch thread, either at once or queued through invokeLater.
 */
package com.jalderia.erfsa.client.gui.util;

import com.jalderia.erfsa.client.gui.buttons.ErfActionEvent;
import com.jalderia.erfsa.client.gui.buttons.ErfActionListener;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * This dialog can run a list of callbacks before it gets low level closed.
 */
public class AutoCloseDialog extends JDialog implements ErfActionListener, HierarchyListener {
	private static final long serialVersionUID = -2843365285125804015L;

	/**
	 * Held in a HashSet, so adding the same Runnable twice keeps one copy, and the order in which
	 * callbacks run is not defined.
	 */
	private Set<Runnable> closeActions = new HashSet<Runnable>();

	public AutoCloseDialog() {
		super();
	}

	public AutoCloseDialog(Frame owner) {
		super(owner);
	}

	public AutoCloseDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public AutoCloseDialog(Frame owner, String title) {
		super(owner, title);
	}

	public AutoCloseDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public AutoCloseDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}

	public AutoCloseDialog(Dialog owner) {
		super(owner);
	}

	public AutoCloseDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public AutoCloseDialog(Dialog owner, String title) {
		super(owner, title);
	}

	public AutoCloseDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public AutoCloseDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}

	public AutoCloseDialog(Window owner) {
		super(owner);
	}

	public AutoCloseDialog(Window owner, ModalityType modalityType) {
		super(owner, modalityType);
	}

	public AutoCloseDialog(Window owner, String title) {
		super(owner, title);
	}

	public AutoCloseDialog(Window owner, String title, ModalityType modalityType) {
		super(owner, title, modalityType);
	}

	public AutoCloseDialog(Window owner, String title, ModalityType modalityType, GraphicsConfiguration gc) {
		super(owner, title, modalityType, gc);
	}

	public void addCloseAction(Runnable action) {
		this.closeActions.add(action);
	}

	public void removeCloseAction(Runnable action) {
		this.closeActions.remove(action);
	}

	/**
	 * Callbacks run on the calling thread before the dialog hides. An exception from one ends the
	 * loop, so later callbacks, hiding and disposal are all skipped.
	 */
	public void close() {
		for (Runnable action : closeActions) {
			action.run();
		}

		setVisible(false);
		
		// setVisible above runs on the caller's thread. Off the event dispatch thread, dispose is
		// deferred to it.
		if (SwingUtilities.isEventDispatchThread()) {
			dispose();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					dispose();
				}
			});
		}
	}

	@Override
	public void erfActionPerformed(ErfActionEvent e) {
		close();
	}

	@Override
	public void hierarchyChanged(HierarchyEvent e) {
		// Closes only when the SHOWING_CHANGED bit is set and the source component is now hidden.
		// Becoming visible and other hierarchy changes are ignored.
		if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && !e.getComponent().isShowing()) {
			close();
		}
	}
}
