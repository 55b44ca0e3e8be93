/*
 * Immutable record of one value to write: where it starts, the spacing after it, an id, the text,
 * and a merge flag.
 */
package com.jalderia.erfsa.serializables;

import java.io.Serializable;

public class SerializableWriteInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/* 
	 * spaces until next value 
	 * where to write start
	 * unique id
	 * stuff to write 
	 * merge state
	 */
	private int spaces;
	private int position; 
	private int uniqueId;
	private String value;
	private boolean mergeValue;

	public SerializableWriteInfo( int spacesAfter, int startPosition, int uniqueValue, String val, boolean mergeVal ) {
		spaces = spacesAfter; 
		position = startPosition; 
		uniqueId = uniqueValue;
		value = val;
		mergeValue = mergeVal;
	}

	public String toString() {
		// Fields are space-separated in constructor order, and a null value prints as null.
		return ""+spaces+" "+position+" "+uniqueId+" "+value+" "+mergeValue;
	}
	
	public int getSpaces() {
		return spaces;
	}

	public int getPosition() {
		return position;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * Returns the merge flag passed as the last constructor argument.
	 */
	public boolean getState() {
		return mergeValue;
	}
}
