package com.jalderia.erfsa.client.gui;

import com.jalderia.erfsa.client.gui.util.SwingHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * ErfsaClient gui common functions
 * 
 */
public class Helper {

	public static final String IT_IS_RECOMMENDED = "<html><br>It is recommended to <b>correct manually </b>the reported errors first!</html>";
	public static final String PERMISSION_PNG = "Permission.png";
	public static final String NO_COMPLETE_WITH_ERRORS = "No, COMPLETE with Errors!";
	public static final String YES_CORRECT_MANUALLY = "Yes, correct manually";

	/**
	 * Creates an Error Report pane with a fixed Width (400)
	 * 
	 * @param reportBuf   Buffer with the Error containing new lines
	 * @param countWrong Number of New Lines to calculate the size
	 * @return JScrollPane with the text
	 */
	public static JScrollPane getPane4Report(StringBuffer reportBuf, int countWrong) {
		JTextPane pane = new JTextPane();
		pane.setText(reportBuf.toString());
		pane.setEditable(false);
		JScrollPane scroll = new JScrollPane(pane);
		scroll.getViewport().add(pane); // added to display horizontal scrollbar.
		Dimension size = scroll.getPreferredSize();
		size.width = 400;
		scroll.setPreferredSize(size);
		// Reports over 60 characters get a fixed 400x200 area so a vertical scrollbar can appear.
		if (reportBuf.length() > 60) {
			scroll.setPreferredSize(new Dimension(400, 200)); // allow vertical scrollbar
		}
		// This check runs last, so more than 10 errors always wins with 400x600, whatever the text
		// length.
		if (countWrong > 10) {
			scroll.setPreferredSize(new Dimension(400, 600)); // much space needed because of many errors
		}
		return scroll;
	}

	/**
	 * Shows an error report and asks whether to correct the errors manually
	 * 
	 * @param comp   Parent component
	 * @param title  Title of the dialog
	 * @param scroll JScrollPane with the text
	 * @param iconUrl
	 * @return 0 - correct manually / 1 - complete with errors
	 */
	public static int showError(Component comp, String title, JScrollPane scroll, URL iconUrl) {		
		JPanel panel = new JPanel(new BorderLayout());
		JLabel label;
		label = new JLabel(IT_IS_RECOMMENDED);
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(label, BorderLayout.SOUTH);
		Icon icon = null;
		ImageIcon imgIcon = null;
		// Without an icon URL the dialog shows no custom icon.
		if (iconUrl != null) {
			icon = new ImageIcon(iconUrl);
			imgIcon = (ImageIcon) icon;
		}
		// Option order sets the return value: 0 for correcting manually, 1 for completing with
		// errors; closing the dialog gives -1.
		Object[] options = { YES_CORRECT_MANUALLY, NO_COMPLETE_WITH_ERRORS };
		SwingHelper.addJOptionPaneResizableHierarchyListener(panel);
		int n = JOptionPane.showOptionDialog(comp, panel, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, imgIcon, options,
				options[0]);
		return n;
	}

	/**
	 * Finds the parent frame of the given component.
	 *
	 * @param component
	 *            the component which (parent) {@link Frame} should be found
	 *            (maybe <code>null</code>)
	 * @return the parent <code>Frame</code> if *any*; <code>null</code> otherwise
	 */
	public static Frame findFrame(JComponent component) {
		Component comp = component;
		// Walks up the parent chain; a null component or a chain with no Frame returns null.
		while (!(comp instanceof Frame)) {
			if (comp == null) {
				return null;
			}
			comp = comp.getParent();
		}
		Frame frame = (Frame) comp;
		return frame;
	}

}
