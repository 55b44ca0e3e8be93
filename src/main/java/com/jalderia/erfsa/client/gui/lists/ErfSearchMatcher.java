/*
 * Filters ERF list entries by comparing the search text with each entry's SPECID/REV through the
 * shared matcher utilities, in the comparator mode fixed at construction.
 */
package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.util.matcher.ComparatorMode;
import com.jalderia.erfsa.util.matcher.Matcher;
import com.jalderia.erfsa.util.matcher.MatcherUtils;
import com.jalderia.erfsa.util.matcher.NullTreatment;

/**
 * Matches ERFs whose "SPECID/REV" matches the search text in the given comparator mode.
 */
public class ErfSearchMatcher implements Matcher<ErfSpecShort> {

	private final String searchText;
	private final ComparatorMode mode;

	public ErfSearchMatcher(String searchText, ComparatorMode mode) {
		this.searchText = searchText;
		this.mode = mode;
	}

	@Override
	public boolean matches(ErfSpecShort spec) {
		// A null spec never matches. For a null search text or SPECID/REV, the NULL_MATCHES_NULL
		// treatment passed on decides the outcome.
		return spec != null && MatcherUtils.matches(searchText, spec.getSPECID_REV(), NullTreatment.NULL_MATCHES_NULL, mode);
	}
}
