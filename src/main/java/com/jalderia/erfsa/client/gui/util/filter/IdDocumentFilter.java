package com.jalderia.erfsa.client.gui.util.filter;

/**
 * Filter for IDs: only ASCII letters, digits and '.', '_', '-' are accepted (no blanks).
 */
public class IdDocumentFilter extends CharacterDocumentFilter
{
     @Override
     protected boolean accept(char c)
     {
          // The ranges are explicit ASCII, so accented and other non-ASCII letters are rejected.
          return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '.' || c == '_' || c == '-';
     }
}
