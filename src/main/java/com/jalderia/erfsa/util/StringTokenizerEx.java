package com.jalderia.erfsa.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class is similar to java.util.StringTokenizer but it also handles
 * empty tokens correctly. For further details please refer to the API of
 * java.util.StringTokenizer
 * 
 */
public class StringTokenizerEx
{
	private ArrayList<String> tokens = new ArrayList<String>();
	private int currentIndex = 0;

	/**
	 * Constructs a new StringTokenizerEx for the parameter string using the specified delimiter.
	 * @param source specifies the string which has to be tokenized.
	 * @param delimiter the delimiter used for the tokenizing. The delimiter is not returned as a token.
	 */
    public StringTokenizerEx(String source, String delimiter)
    {
    	// Delimiters are returned as tokens so that runs of delimiters can be detected. Each
    	// delimiter character is matched separately, so the equals check below assumes a
    	// one-character delimiter.
    	StringTokenizer st = new StringTokenizer(source, delimiter, true);

		// Starting as true makes a leading delimiter produce an empty first token, e.g. ",a" gives
		// ["", "a"].
		boolean lastElementWasDelimiter = true;
        while (st.hasMoreTokens())
        {
        	String currentToken = st.nextToken();
			if (currentToken.equals(delimiter))
			{
				// Two consecutive delimiters, e.g. "a,,b", produce ["a", "", "b"].
				if (lastElementWasDelimiter)
				{
					// last element was a delimiter, too, so add an empty token
					tokens.add("");
				}
				lastElementWasDelimiter = true;
			}
			else
			{
				tokens.add(currentToken);
				lastElementWasDelimiter = false;
			}
        }
        
		// a trailing delimiter (or an empty source) ends with an empty token
		if (lastElementWasDelimiter)
		{
			// "a," gives ["a", ""], and an empty source gives a single token "".
			tokens.add("");
		}
    }

    /**
     * Checks whether there are more tokens available from this tokenizer's 
     * string or not. If this method returns true, nextToken() will return a valid token.
     * @return true, if there are more tokens, false otherwise
     */
    public boolean hasMoreTokens()
    {
    	return currentIndex < tokens.size();
    }

    /**
     * Reads the next token from the string.
     * @return Returns the next token from the string, or null if there are no more tokens
     */
    public String nextToken()
    {
        if (hasMoreTokens() == false)
        {
        	// Past the end it returns null instead of throwing the way StringTokenizer does.
        	return null;
        }
        
        currentIndex++;
        
    	return tokens.get(currentIndex - 1);
    }
    
    /**
     * Returns the total number of tokens of this tokenizer's string.
     * @return Returns an int value with the number of tokens.
     */
    public int countTokens()
    {
    	// This is the total token count, not the remaining count; it does not change as nextToken
    	// is called.
    	return tokens.size();
    }
}
