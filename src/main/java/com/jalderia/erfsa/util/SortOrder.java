package com.jalderia.erfsa.util;

/**
 * Sort order enums.
 */
public enum SortOrder {
	/**
	 * NO_SORT means the caller keeps the existing order.
	 */
	NO_SORT, ASCENDING, DESCENDING
}
