/*
 * Caps the document length. Every insert is handled as a replace of an empty range. The incoming
 * text is shortened so that what remains after the replaced range is removed, plus the new text,
 * is at most the limit. Removals pass through unchanged.
 */
package com.jalderia.erfsa.client.gui.util.filter;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Filter that limits the length of the document: input beyond the limit is cut off.
 */
public class LimitLengthDocumentFilter extends DocumentFilter
{
     private final int limit;

     public LimitLengthDocumentFilter(int limit)
     {
          this.limit = limit;
     }

     @Override
     public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
     {
          replace(fb, offset, 0, text, attr);
     }

     @Override
     public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
     {
          if (text != null)
          {
               // Example: with a limit of 10 and 8 characters in the document, 2 of them being
               // replaced, room is 10 - 6 = 4, so a 5-character paste keeps its first 4. A
               // document already over the limit gives negative room, and the text becomes empty.
               int room = limit - (fb.getDocument().getLength() - length);
               if (text.length() > room)
               {
                    text = text.substring(0, Math.max(room, 0));
               }
          }
          super.replace(fb, offset, length, text, attrs);
     }
}
