/*
 * Turns LIKE-style wildcards into regex: "_" becomes ".", "%" becomes lazy ".*?".
 */
package com.jalderia.erfsa.util;

public class RegexUtils {

    public static String convertOracleWildcardsToRegex(String wildcardPattern) {
        String newPattern = wildcardPattern;
        newPattern = newPattern.replace("_", ".").replace("%", ".*?");
        return newPattern;
    }

}
