/*
 * Marks what an ErfBag currently holds: nothing, short specs or full specs.
 */
package com.jalderia.erfsa.client.gui.buttons;

public enum ErfSpecType {
	NO_SPEC, SHORT_SPEC, FULL_SPEC;
}
