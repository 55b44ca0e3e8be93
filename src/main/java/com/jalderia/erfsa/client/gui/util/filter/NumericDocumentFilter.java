package com.jalderia.erfsa.client.gui.util.filter;

/**
 * Filter that accepts digits only.
 */
public class NumericDocumentFilter extends CharacterDocumentFilter
{
     @Override
     protected boolean accept(char c)
     {
          // Only ASCII digits pass. Signs, separators and blanks are dropped.
          return c >= '0' && c <= '9';
     }
}
