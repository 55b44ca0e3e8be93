/*
 * Search ranges; fromBeginning and toEnd report which ends of the list each covers.
 */
package com.jalderia.erfsa.client.gui.lists;

public enum SearchMode
{
	FULL,
	START_TO_SELECTION,
	SELECTION_TO_END;
	
	public boolean fromBeginning() { return this==FULL || this==START_TO_SELECTION; }
	public boolean toEnd() { return this==FULL || this==SELECTION_TO_END; }
}
