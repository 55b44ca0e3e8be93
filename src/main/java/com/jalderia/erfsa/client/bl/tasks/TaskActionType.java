package com.jalderia.erfsa.client.bl.tasks;

/**
 * Enumeration with task action types for human tasks.
 * 
 */
public enum TaskActionType {
	/**
	 * UNSPECIFIED is the value for actions that have no specific role.
	 */
	UNSPECIFIED,
	CLAIM,
	DO_DEFAULT,
	DO_TASK,
	VIEW_SPEC,
	VIEW_TASK_MEMBERS;
}
