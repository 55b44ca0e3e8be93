package com.jalderia.erfsa.util.matcher;

import org.apache.commons.lang.StringUtils;

/**
 * Default implementation of the Matcher. This Util class extended is used to
 * match an String or any Object When <code>searchString</code> is <code>null</code>
 * the behavior depend on the <code>NullTreatment</code>
 * 
 */
public class MatcherUtils 
{
	/**
	 * This Util method is used to search for a searchString in the given target
	 * String
	 * 
	 * @return boolean value
	 *         true: if a match is found
	 *         false: if no match found
	 * @param searchString The String to be search 
	 * @param targetString The String where searching 
	 * @param nullTreatment
	 * @param mode The comparator mode used to search
	 */
	public static boolean matches(String searchString, String targetString, NullTreatment nullTreatment, ComparatorMode mode)
	{
		// A null search string ignores the mode and is decided only by nullTreatment.
		if (searchString == null) {
			// When searchString is null, delegate to the null treatment
			switch (nullTreatment) {
			// DO_NOT_COMPARE makes a null search match any target, including null.
			case DO_NOT_COMPARE:
				return true;

			case NULL_MATCHES_NULL:
				return (targetString == null);
			case NULL_MATCHES_EMPTY:
				// Under NULL_MATCHES_EMPTY, a null or "" target matches.
				return StringUtils.isEmpty(targetString);
			case NULL_MATCHES_BLANK:
				// Under NULL_MATCHES_BLANK, whitespace-only targets also match.
				return StringUtils.isBlank(targetString);
			default:
				// It is not expected to reach here. Fail save return false
				return false;
			}
		}
		else {
			switch (mode) {
			case EQUALS:
				// With a non-null search, a null target never matches in any mode.
				return searchString.equals(targetString);
			case EQUALS_IGNORE_CASE:
				return searchString.equalsIgnoreCase(targetString);
			case STARTS_WITH:
				return (targetString == null) ? false : targetString.startsWith(searchString);
			case STARTS_WITH_IGNORE_CASE:
				return StringUtils.startsWithIgnoreCase(targetString, searchString);
			case ENDS_WITH:
				return (targetString == null) ? false : targetString.endsWith(searchString);
			case ENDS_WITH_IGNORE_CASE:
				return StringUtils.endsWithIgnoreCase(targetString, searchString);
			case CONTAINS:
				return (targetString == null) ? false : targetString.contains(searchString);
			case CONTAINS_IGNORE_CASE:
				return StringUtils.containsIgnoreCase(targetString, searchString);
			case CONTAINS_ANY:
                // Splits on whitespace, so "ab cd" is searched as "ab" and "cd"; an all-whitespace
                // search gives no parts and returns false.
                String[] searchSubStringsAny = StringUtils.split(searchString);
				for (String s : searchSubStringsAny) {
					// Each part is non-null, so the recursive call goes straight to the mode and
					// nullTreatment is not used.
					if (matches(s, targetString, nullTreatment, ComparatorMode.CONTAINS)) {
						return true;
					}
				}
				return false;
			case CONTAINS_ANY_IGNORE_CASE:
                String[] searchSubStringsIgnoreCase = StringUtils.split(searchString);
				for (String s : searchSubStringsIgnoreCase) {
					if (matches(s, targetString, nullTreatment, ComparatorMode.CONTAINS_IGNORE_CASE)) {
						return true;
					}
				}
				return false;
			case CONTAINS_ALL:
				boolean containsAll = true;
                // An all-whitespace search gives no parts, so containsAll stays true and every
                // target matches, even null.
                String[] searchSubStringsAll = StringUtils.split(searchString);
				for (String s : searchSubStringsAll) {
					// No early exit; every part is tested, but the result is the same as stopping
					// at the first miss.
					containsAll &= matches(s, targetString, nullTreatment, ComparatorMode.CONTAINS);
				}
				return containsAll;
			case CONTAINS_ALL_IGNORE_CASE:
				boolean containsAllIgnoreCase = true;
                String[] searchSubStringsIgnoreCaseAll = StringUtils.split(searchString);
				for (String search : searchSubStringsIgnoreCaseAll) {
					containsAllIgnoreCase &= matches(search, targetString, nullTreatment, ComparatorMode.CONTAINS_IGNORE_CASE);
				}
				return containsAllIgnoreCase;
			default:
				// It is not expected to reach here. Fail save return false
				return false;
			}
		}
	}

	/**
	 * This Util method is used to search for a searchObject in the given
	 * target Object
	 * 
	 * @return boolean value
	 *         true: if a match is found
	 *         false: if no match found
	 * @param searchObject The Object to be searched
	 * @param targetObject The Object where searching 
	 * @param nullTreatment
	 */
	public static boolean matches(Object searchObject, Object targetObject, NullTreatment nullTreatment)
	{
		// The string overload is chosen only when both arguments are statically String; otherwise
		// this overload is used.
		if (searchObject == null) {
			// When searchObject is null, delegate to the null treatment
			switch (nullTreatment) {
			case DO_NOT_COMPARE:
				return true;

			// Without a string target, EMPTY and BLANK fall back to NULL_MATCHES_NULL.
			case NULL_MATCHES_NULL:
			case NULL_MATCHES_EMPTY:
			case NULL_MATCHES_BLANK:
				// Explicitly declare null behaviour on targetObject is the same
				// for all these enums
				return (targetObject == null);
			default:
				// It is not expected to reach here. Fail save return false
				return false;
			}
		}
		else {
			// Relies on the search object's equals, so the order of the arguments matters.
			return searchObject.equals(targetObject);
		}
	}
}
