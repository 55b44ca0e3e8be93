package com.jalderia.ems.client.args4modules;

/**
 * Describes if an argument is mandatory or optional.
 *
 */
public enum ArgumentRequirement
{
	/**
	 * Argument isn't mandatory, it's optional.
	 */
	OPTIONAL,
	
	/**
	 * Argument is mandatory and has to be set on the command line.
	 */
	MANDATORY;
}
