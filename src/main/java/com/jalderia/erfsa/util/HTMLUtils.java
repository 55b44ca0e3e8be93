package com.jalderia.erfsa.util;

import java.io.IOException;
import java.io.StringWriter;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.LoggerFactory;

/**
 * Helpers for HTML text and Swing HTML documents.
 */
public final class HTMLUtils {

	private HTMLUtils() {
	}

	/**
	 * @return the text with HTML special characters escaped, "" for null
	 */
	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		// commons-lang escapeHtml also turns non-ASCII characters into entities, e.g. ä into
		// &auml;.
		return StringEscapeUtils.escapeHtml(text);
	}

	/**
	 * Replaces the element with the given id attribute (and its content) by the given HTML. Nothing
	 * happens if the document has no such element; a failure is logged.
	 */
	public static void replaceElementById(HTMLDocument document, String id, String html) {
		// getElement returns a single element, so only one element with this id is replaced even
		// if several carry it.
		Element element = document.getElement(document.getDefaultRootElement(), HTML.Attribute.ID, id);
		if (element == null) {
			return;
		}
		try {
			// setOuterHTML also removes the element's start and end tags, not just its content.
			document.setOuterHTML(element, html);
		} catch (BadLocationException | IOException e) {
			LoggerFactory.getLogger(HTMLUtils.class).error("Cannot replace element " + id, e);
		}
	}

	/**
	 * @return the document written by the editor kit (e.g. as HTML text), or the error text
	 */
	public static String toString(EditorKit kit, Document document) {
		StringWriter out = new StringWriter();
		try {
			kit.write(out, document, 0, document.getLength());
		} catch (IOException | BadLocationException e) {
			// The failure is returned as text, e.g. "<java.io.IOException: ...>", so callers
			// always get a string.
			return "<" + e + ">";
		}
		return out.toString();
	}
}
