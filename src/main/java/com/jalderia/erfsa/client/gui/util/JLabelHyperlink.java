/*
 * A label that shows its anchor text as an HTML link and opens the stored URL in the desktop
 * browser when the mouse is released over it. Hovering switches to underlined text, and leaving
 * restores the link markup.
 */
package com.jalderia.erfsa.client.gui.util;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JLabel;

import org.slf4j.LoggerFactory;

/**
 * a JLabel formatted as a hyperlink
 */
public class JLabelHyperlink extends JLabel {
	private static final long serialVersionUID = -5838595398041041923L;
	private String anchor;
	private String url;

	public JLabelHyperlink() {
		// anchor is still null here, so this text and the updateText call below render it as
		// "null" until a setter or the two-argument constructor assigns it.
		setText("<html><a>" + anchor + "</a></html>");
		setCursor(new Cursor(Cursor.HAND_CURSOR));

		installMouseListener();

		updateText();
	}

	public JLabelHyperlink(String anchor, String url) {
		this();
		this.anchor = anchor;
		this.url = url;

		updateText();
	}

	public String getAnchor() {
		return anchor;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;

		updateText();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private void updateText() {
		setText("<html><a href='#'>" + anchor + "</a></html>");
	}

	private void installMouseListener() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				try {
					// A URL that fails to parse or to open is logged and otherwise ignored.
					Desktop.getDesktop().browse(new URI(url));
				} catch (URISyntaxException ex) {
					LoggerFactory.getLogger(JLabelHyperlink.class).error("open URL", ex);
				} catch (IOException ex) {
					LoggerFactory.getLogger(JLabelHyperlink.class).error("open URL", ex);
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				// The hover text drops the anchor tag, so the label shows plain underlined text.
				setText("<html><u>" + anchor + "</u></html>");
			}

			@Override
			public void mouseExited(MouseEvent e) {
				updateText();
			}

		});

	}
}
