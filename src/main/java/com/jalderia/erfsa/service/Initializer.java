/*
 * Declares two static initialize entry points, with and without a plug-in id, whose bodies are
 * empty.
 */
package com.jalderia.erfsa.service;

import java.util.Hashtable;

public class Initializer {

// INITIALIZATION METHODS //////////////////////////////////////////////////////

	public static void initialize( String thePlugInID, Hashtable theCmdParams) {
	}

	public static void initialize( Hashtable theCmdParams) {
	}

}
