/*
 * Shared keys and values for the parameter maps that task actions pass between opening, completing
 * and closing a human task, plus the action state names used by the process. The PARAM_ keys are
 * declared public; the action states and source markers have no modifier, which on an interface
 * still makes them public static final. PerformTaskAction puts SOURCE_DEFAULT_ACTION or
 * SOURCE_OTHER_CHOICES under PARAM_ACTION_SOURCE to tag which button started the run.
 */
package com.jalderia.erfsa.client.bl.tasks;

/**
 * Static constant values and parameters for human tasks.
 * 
 */
public interface TaskConstants {
	// BRMS process related parameters
	public final static String PARAM_ERF_TASK_NAME = "PARAM_ERF_TASK_NAME";
	public final static String PARAM_ERF_TASK_GROUP_NAMES = "PARAM_ERF_TASK_GROUP_NAMES";
	public final static String PARAM_ERF_TASK_STATE_NAMES = "PARAM_ERF_TASK_STATE_NAMES";
	public final static String PARAM_ERF_TASK_MODULE = "PARAM_ERF_TASK_MODULE";
	// Service related parameters
	public final static String PARAM_ERROR_FLAG = "PARAM_ERROR_FLAG";
	public final static String PARAM_ACTION_SOURCE = "PARAM_ACTION_SOURCE";
	public final static String PARAM_ACTION_STATE = "PARAM_ACTION_STATE";
	public final static String PARAM_ACTION_COMMENT = "PARAM_ACTION_COMMENT";
	public final static String PARAM_ACTION_COMMENT_CAPTION = "PARAM_ACTION_COMMENT_CAPTION";
	public final static String PARAM_ACTION_VALIDATOR = "PARAM_ACTION_VALIDATOR";
	public final static String PARAM_COMMENT_REQUIRED = "PARAM_COMMENT_REQUIRED";
	public final static String PARAM_REQUIRED_COMMENT_PREFIXES = "PARAM_REQUIRED_COMMENT_PREFIXES";
	
	// BRMS process related values
	final static String ACTION_STATE_CLAIM = "ClaimTask";
	final static String ACTION_STATE_RELEASE = "ReleaseTask";
	final static String ACTION_STATE_TASK = "TaskExecution";
	
	// ERF task action source parameter values, initialized by static method calls
	final static Object SOURCE_DEFAULT_ACTION = createSourceDefaultAction();
	final static Object SOURCE_OTHER_CHOICES = createSourceOtherChoices();
	
	static Object createSourceDefaultAction() {
		return "SOURCE_DEFAULT_ACTION";
	}

	static Object createSourceOtherChoices() {
		return "SOURCE_OTHER_CHOICES";
	}
}
