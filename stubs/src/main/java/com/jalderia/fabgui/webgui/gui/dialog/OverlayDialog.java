// Stand-in for the web-GUI framework's overlay dialog (maker's portal framework, not available):
// shows a component centred over a LayeredPane on a translucent layer that blocks the mouse input
// to the content below, until it is disposed.
package com.jalderia.fabgui.webgui.gui.dialog;

import com.jalderia.fabgui.webgui.gui.style.LayeredPane;
import com.jalderia.fabgui.webgui.gui.style.ProgressPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class OverlayDialog {

	private static final Color SHADE = new Color(0, 0, 0, 64);

	private final LayeredPane owner;
	private final JComponent content;
	private final JPanel overlay;

	private OverlayDialog(LayeredPane owner, JComponent content) {
		this.owner = owner;
		this.content = content;
		overlay = new JPanel(new GridBagLayout()) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(SHADE);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		overlay.setOpaque(false);
		// consume the mouse input so that the content below cannot be used while the dialog is shown
		overlay.addMouseListener(new MouseAdapter() { });
		overlay.addMouseMotionListener(new MouseAdapter() { });
		overlay.add(content);
	}

	public static OverlayDialog createDialog(LayeredPane owner, JComponent content) {
		return new OverlayDialog(owner, content);
	}

	/** @return the progress panel in a bordered, opaque frame */
	public static JComponent decorateProgressDialog(ProgressPanel progressPanel) {
		JPanel frame = new JPanel(new java.awt.BorderLayout());
		frame.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(4, 4, 4, 4)));
		frame.setOpaque(true);
		frame.add(progressPanel, java.awt.BorderLayout.CENTER);
		return frame;
	}

	/**
	 * Shows the dialog over the owner.
	 * @param title shown as the content's border title when not empty
	 * @param initialFocus a component of the dialog to focus, or null
	 */
	public void show(final String title, final Object initialFocus) {
		onEventThread(new Runnable() {
			@Override
			public void run() {
				if (title != null && !title.isEmpty()) {
					content.setBorder(BorderFactory.createTitledBorder(title));
				}
				if (owner == null) {
					return;
				}
				if (overlay.getParent() != owner) {
					owner.add(overlay, JLayeredPane.MODAL_LAYER);
				}
				owner.revalidate();
				owner.repaint();
				if (initialFocus instanceof JComponent) {
					((JComponent) initialFocus).requestFocusInWindow();
				}
			}
		});
	}

	/** Removes the dialog from the owner; queued even on the event thread, after a show still pending from another thread. */
	public void dispose() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (owner != null && overlay.getParent() == owner) {
					owner.remove(overlay);
					owner.revalidate();
					owner.repaint();
				}
			}
		});
	}

	private static void onEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}
