package com.jalderia.erfsa.util.matcher;

/**
 * The interface for the matcher implementation
 * 
 * @param <T> The type of the object to be matched
 */
public interface Matcher<T>
{
	/**
	 * Returns true when the given object meets this matcher's criteria.
	 */
	public boolean matches(T object);
}
