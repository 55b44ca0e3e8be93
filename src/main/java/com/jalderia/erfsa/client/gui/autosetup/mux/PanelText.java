/*
 * Displays a block of read-only HTML text on a configurable background, with the same bordered,
 * drop-shadowed frame as the decision panel but without any buttons. The caller's text replaces a
 * placeholder once the pane has its HTML kit and document installed.
 */
package com.jalderia.erfsa.client.gui.autosetup.mux;

import com.jalderia.erfsa.client.gui.util.SwingHelper;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.swing.MigLayout;

public class PanelText extends JPanel {

	private static final long serialVersionUID = -599673554301255760L;

	private JTextPane txtOutput;
	private Color backgroundColor = Color.WHITE;

	/**
	 * Uses a white background when no colour is given.
	 */
	public PanelText(String text) {
		this(text, Color.WHITE);
	}

	public PanelText(String text, Color backgroundColor) {
		super();
		this.txtOutput = new JTextPane();
		this.backgroundColor = backgroundColor;
		initializeComponent();
		// Applied after initializeComponent, because installing the document and placeholder there
		// would otherwise overwrite it.
		txtOutput.setText(text);
	}

	private void initializeComponent() {
		HTMLEditorKit kit = new HTMLEditorKit();

		configureCSS(kit);

		txtOutput.setEditorKit(kit);
		txtOutput.setContentType("text/html");
		// The same colour is applied to both the text pane and the inner panel, so the frame's
		// interior looks uniform.
		txtOutput.setBackground(this.backgroundColor);

		Document htmlDocument = kit.createDefaultDocument();
		// A document created by this kit picks up the sans-serif body rule from configureCSS.
		txtOutput.setDocument(htmlDocument);
		txtOutput.setText("<html>na</html>");

		txtOutput.setEditable(false);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(2, 2, 0, 0), SwingHelper
				.createDropShadowBorder()));
		setLayout(new BorderLayout());

		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new MigLayout("fill", "[grow, fill]", "[]"));
		innerPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		innerPanel.setBackground(this.backgroundColor);
		innerPanel.setOpaque(true);

		innerPanel.add(txtOutput, "wrap, grow, push");

		add("Center", innerPanel);
	}

	private void configureCSS(HTMLEditorKit kit) {
		StyleSheet styleSheet = kit.getStyleSheet();
		styleSheet.addRule("body { font-family: sans-serif; }");
	}
}
