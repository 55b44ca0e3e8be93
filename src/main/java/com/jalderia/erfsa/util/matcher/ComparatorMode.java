/*
 * Selects how MatcherUtils.matches compares a non-null search string with its target; most modes
 * have an ignore-case twin.
 */
package com.jalderia.erfsa.util.matcher;

/**
 * ENUM class for the comparator
 */
public enum ComparatorMode
{
	EQUALS,
	EQUALS_IGNORE_CASE,
	STARTS_WITH,
	STARTS_WITH_IGNORE_CASE,
	ENDS_WITH,
	ENDS_WITH_IGNORE_CASE,
	CONTAINS,
	CONTAINS_IGNORE_CASE,
	CONTAINS_ANY,
	CONTAINS_ANY_IGNORE_CASE,
	CONTAINS_ALL,
	CONTAINS_ALL_IGNORE_CASE
}
