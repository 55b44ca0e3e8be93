package com.jalderia.erfsa.client.bl.validation;

import java.util.Comparator;

/**
 * Simple comparator implementation to compare two validator implementations by sort order.
 *
 */

public class ValidatorComparator implements Comparator<ValidatorInterface>{
	@Override
	public int compare(ValidatorInterface o1, ValidatorInterface o2) {
		// A null validator compares equal to anything. This breaks the comparator contract if
		// nulls are mixed with ordered entries.
		if( o1 == null || o2 == null ) {
			return 0;
		} else if( o1.getSortOrder() < o2.getSortOrder()) {
			return -1;
		} else if( o1.getSortOrder() == o2.getSortOrder()) {
			return 0;
		} else {
			return 1;
		}
	}
}
