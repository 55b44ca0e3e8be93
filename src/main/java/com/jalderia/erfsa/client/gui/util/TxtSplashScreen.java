/*
 * Shows a centered 450x200 dialog around a scrollable text area that closes itself on
 * deactivation. startSplash shows it, and stopSplash clears the text, hides the dialog and
 * disposes it. The timed variant blocks between the two. Adding any window listener drops that
 * self-closing listener.
 */
package com.jalderia.erfsa.client.gui.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TxtSplashScreen extends JDialog {

	JTextArea m_taRuntimeText = null;

	MyWindowListener m_ownWindowListener = null;

	private class MyWindowListener extends WindowAdapter {

		public void windowDeactivated(WindowEvent e) {
			stopSplash();
		}
	}

	public TxtSplashScreen(boolean editable) {
		JPanel p = new JPanel(new BorderLayout());

		m_taRuntimeText = UIFactory.createGeneralPurposeTextArea();

		JScrollPane scroll = new JScrollPane(m_taRuntimeText);

		p.add(scroll, BorderLayout.CENTER);
		init(p, editable);
	}

	private void init(JComponent component, boolean editable) {

		component.setBorder(BorderFactory.createLoweredBevelBorder());
		JPanel pH = new JPanel(new BorderLayout());
		pH.add(component, BorderLayout.CENTER);
		pH.setBorder(BorderFactory.createRaisedBevelBorder());

		Container content = getContentPane();
		content.add(pH);

		int width = 450;
		int height = 200;
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the dialog; on a 1920x1080 screen x=(1920-450)/2=735 and y=(1080-200)/2=440.
		int x = (screen.width - width) / 2;
		int y = (screen.height - height) / 2;
		setBounds(x, y, width, height);

		m_taRuntimeText.setEditable(editable);
		// close the splash when the window gets deactivated
		m_ownWindowListener = new MyWindowListener();
		// Goes through the overridden addWindowListener, which first removes m_ownWindowListener;
		// it is not registered yet, so that removal does nothing here.
		addWindowListener(m_ownWindowListener);
	}

	public void setEditable(boolean editable) {
		m_taRuntimeText.setEditable(editable);
	}

	public void startSplash() {
		setVisible(true);
	}

	public void stopSplash() {
		setText(null);
		setVisible(false);
		dispose();
	}

	public void startSplash(long duration) {
		startSplash();

		try {
			// Blocks the calling thread for duration milliseconds; an interrupt only prints its
			// stack trace and ends the wait early, after which the splash still closes.
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		stopSplash();

	}

	public void setText(String text) {
		// Null or empty input becomes a single space, so stopSplash, which passes null, leaves one
		// space in the area.
		if (text == null || text.equals(""))
			text = " ";

		m_taRuntimeText.setText(text);
		m_taRuntimeText.revalidate();
	}

	public void setTitle(String title) {
		super.setTitle(title);
	}

	// replaces the splash's own listener with the given one
	public void addWindowListener(WindowListener wl) {
		super.removeWindowListener(m_ownWindowListener);
		super.addWindowListener(wl);
	}

	public String getText() {
		return m_taRuntimeText.getText();
	}

}
