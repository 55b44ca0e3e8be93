package com.jalderia.erfsa.util.matcher;

/**
 * Enum for the null Treatments
 */
public enum NullTreatment
{
	/**
	 * Decides how a null search value is matched, not a null target.
	 */
	DO_NOT_COMPARE,
	NULL_MATCHES_NULL,
	NULL_MATCHES_EMPTY,
	NULL_MATCHES_BLANK,
}
