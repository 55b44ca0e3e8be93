package com.jalderia.erfsa.client.gui.util.filter;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Base of the filters that check or convert the typed or pasted text character by character:
 * characters that are not accepted are dropped, the rest is converted and passed on.
 */
abstract class CharacterDocumentFilter extends DocumentFilter
{
     /**
      * Deletions pass unfiltered. Only inserted or replacing text is checked, and convert is
      * applied to accepted chars only.
      */
     protected abstract boolean accept(char c);

     protected char convert(char c)
     {
          return c;
     }

     String filter(String text)
     {
          // Null stays null, so a replace without text still only removes.
          if (text == null)
          {
               return null;
          }
          StringBuilder sb = new StringBuilder(text.length());
          // Each UTF-16 char is checked on its own, so each half of a surrogate pair is judged
          // alone.
          for (char c : text.toCharArray())
          {
               if (accept(c))
               {
                    sb.append(convert(c));
               }
          }
          // If no char is accepted, the text becomes empty, and the replace still removes the
          // selected range.
          return sb.toString();
     }

     @Override
     public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
     {
          super.insertString(fb, offset, filter(text), attr);
     }

     @Override
     public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
     {
          super.replace(fb, offset, length, filter(text), attrs);
     }
}
