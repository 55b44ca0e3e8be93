package com.jalderia.erfsa.client.bl.tasks;

/**
 * State of an ErfTask as evaluated on the client side.
 */
public enum ErfTaskStatus {		
	/** Status not determined */
	UNKNOWN,
	/** The task is available */
	AVAILABLE,
	/** Buddy check required: the current user is one of the excluded owners */
	BUDDYCHECK_REQUIRED,
	/** The task is claimed */
	CLAIMED,
	/** The task is completed */
	COMPLETED,
	/** The task info could not be evaluated; the status can no longer be changed */
	INVALID
}
