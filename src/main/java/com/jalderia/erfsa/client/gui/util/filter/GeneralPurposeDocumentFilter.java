package com.jalderia.erfsa.client.gui.util.filter;

/**
 * Filter for free text: drops control characters (except line feed and tab) and characters that
 * are not defined or not single characters (unpaired surrogates), which the server's character set
 * cannot store.
 */
public class GeneralPurposeDocumentFilter extends CharacterDocumentFilter
{
     @Override
     protected boolean accept(char c)
     {
          // Line feed and tab are checked first because isISOControl is true for them. Carriage
          // return is dropped.
          if (c == '\n' || c == '\t')
          {
               return true;
          }
          // Every surrogate half is rejected, so paired characters are dropped too.
          return !Character.isISOControl(c) && Character.isDefined(c) && !Character.isSurrogate(c);
     }
}
