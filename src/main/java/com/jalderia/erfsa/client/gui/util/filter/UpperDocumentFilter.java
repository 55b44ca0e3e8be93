package com.jalderia.erfsa.client.gui.util.filter;

/**
 * Filter that converts the input to upper case.
 */
public class UpperDocumentFilter extends CharacterDocumentFilter
{
     @Override
     protected boolean accept(char c)
     {
          return true;
     }

     @Override
     protected char convert(char c)
     {
          // One char maps to one char, so 'ß' stays unchanged. The mapping does not depend on the
          // locale.
          return Character.toUpperCase(c);
     }
}
