package com.jalderia.erfsa.client.gui.recipe;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * This document inserts new text without the marking colors (corrected or
 * error) of the surrounding text; such text gets the default foreground.
 */
public class ColoredLineTextDocument extends DefaultStyledDocument {

    /**
     * Creates a new instance of this class.
     */
    public ColoredLineTextDocument() {
    }

    /**
     * Creates a new instance of this class
     * 
     * @param styles the style to be used
     */
    public ColoredLineTextDocument(StyleContext styles) {
        super(styles);
    }


    /**
     * Inserts some content into the document.
     * inserts a string of content.
     * 
     * @param offs the starting offset >= 0
     * @param str the string to insert
     * @param a the attributes for the inserted content
     */
      @Override
      public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // Attributes passed by the caller are dropped, so the inserted text first inherits the
        // character attributes of the text around it; the colors are handled in the next step.
        super.insertString(offs, str, null);
        if (a != null
                && (a.containsAttribute(StyleConstants.Foreground, ColoredLineTextPane.CORRECT_COLOR)
                        || a.containsAttribute(StyleConstants.Foreground, ColoredLineTextPane.ERROR_COLOR))) {
            MutableAttributeSet mattr = new SimpleAttributeSet();
            // If the caller asked for a marking color, that color is overwritten with the
            // foreground of STYLE_MYDEFAULT. The cast assumes the style exists and has a Color
            // foreground.
            StyleConstants.setForeground(mattr, (Color) getStyle(ColoredLineTextPane.STYLE_MYDEFAULT).getAttribute(
                    StyleConstants.Foreground));
            setCharacterAttributes(offs, str.length(), mattr, false);
        }
    }
}
