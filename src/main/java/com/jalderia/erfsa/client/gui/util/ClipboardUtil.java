package com.jalderia.erfsa.client.gui.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

/**
 * Helper for UI clipboard operations.
 */
public class ClipboardUtil {

	/**
	 * Copy the given string to the clipboard.
	 * 
	 * @param toolkit
	 *            The used toolkit.
	 * @param content
	 *            The text that will be copied.
	 */
	public static void copyToClipboard(Toolkit toolkit, String content) {
		// A null toolkit makes this call do nothing. The selection is also passed as the clipboard
		// owner.
		if (toolkit != null) {
			Clipboard myClipboard = toolkit.getSystemClipboard();
			StringSelection clipData = new StringSelection(content);
			myClipboard.setContents(clipData, clipData);
		}
	}
}
