package com.jalderia.erfsa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringTokenizerExTest
{
    @Test
    public void emptyTokensAreKeptBetweenAndAroundDelimiters()
    {
        StringTokenizerEx st = new StringTokenizerEx(",a,,b,", ",");
        assertEquals(5, st.countTokens());
        String[] expected = {"", "a", "", "b", ""};
        for (String token : expected)
        {
            assertEquals(token, st.nextToken());
        }
        assertNull(st.nextToken());
    }
}
