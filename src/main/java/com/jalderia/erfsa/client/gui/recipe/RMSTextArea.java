package com.jalderia.erfsa.client.gui.recipe;

import com.jalderia.erfsa.client.gui.util.filter.GeneralPurposeDocumentFilter;

import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;

/**
 * Text area of the comment of an RMS module sub-spec; takes general purpose text only.
 */
public class RMSTextArea extends JTextArea {
	private static final long serialVersionUID = 1L;

	public RMSTextArea() {
		// Wrapping at word boundaries means the area never needs horizontal scrolling.
		setLineWrap(true);
		setWrapStyleWord(true);
		((AbstractDocument) getDocument()).setDocumentFilter(new GeneralPurposeDocumentFilter());
	}
}
