package com.jalderia.erfsa.client.gui.util.filter;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Applies several filters in sequence: what the first filter passes on goes through the second and
 * so on; only what the last one passes on reaches the document.
 */
public class CascadingDocumentFilter extends DocumentFilter
{
     private final DocumentFilter[] filters;

     /**
      * The array is kept as given, and its order is the order in which the filters run.
      */
     public CascadingDocumentFilter(DocumentFilter[] filters)
     {
          this.filters = filters;
     }

     @Override
     public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
     {
          chain(fb, 0).insertString(offset, text, attr);
     }

     @Override
     public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
     {
          chain(fb, 0).replace(offset, length, text, attrs);
     }

     @Override
     public void remove(FilterBypass fb, int offset, int length) throws BadLocationException
     {
          chain(fb, 0).remove(offset, length);
     }

     /** the bypass that hands the edit to filter i, or to the document after the last filter */
     private FilterBypass chain(final FilterBypass last, final int i)
     {
          // Past the last filter the edit goes to the real bypass. An empty array writes straight
          // to the document.
          if (i >= filters.length)
          {
               return last;
          }
          // Order matters. With a length limit of 3 before a digits-only filter, pasting "a1b2c3"
          // keeps "a1b" and then only "1". With the order reversed, it keeps "123".
          return new FilterBypass()
          {
               @Override
               public Document getDocument()
               {
                    // Every filter sees the real document, so a length check counts what is
                    // already stored.
                    return last.getDocument();
               }

               @Override
               public void remove(int offset, int length) throws BadLocationException
               {
                    filters[i].remove(chain(last, i + 1), offset, length);
               }

               @Override
               public void insertString(int offset, String string, AttributeSet attr) throws BadLocationException
               {
                    filters[i].insertString(chain(last, i + 1), offset, string, attr);
               }

               @Override
               public void replace(int offset, int length, String string, AttributeSet attrs) throws BadLocationException
               {
                    filters[i].replace(chain(last, i + 1), offset, length, string, attrs);
               }
          };
     }
}
