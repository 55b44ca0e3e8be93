package com.jalderia.erfsa.client.bl.tasks;

import com.jalderia.erfsa.util.Helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for task parameter maps. The maps are keyed by fixed string constants such as
 * "PARAM_ACTION_STATE" and "PARAM_ERROR_FLAG", which callers must use unchanged.
 */
public class TaskUtils {	
	public static final String STRING_PARAM_SEPARATOR = " -- ";
	
	/**
	 * Shared by all callers because it is static. A change through setPattern affects every later
	 * replaceVersionInfo call. The leading "." matches any single character, so the character
	 * before the digits is removed as well.
	 */
	private static String pattern = ".\\d*_\\d*_\\d*";
	
	/**
	 * Get pattern for version information replacement in task name.
	 * @return pattern as regex
	 */
	public static String getPattern() {
		return pattern;
	}

	/**
	 * Set pattern for version information replacement in task name.
	 * @param pattern regular expression pattern
	 */
	public static void setPattern(String pattern) {
		TaskUtils.pattern = pattern;
	}

	/**
	 * Replace the version information in the task name
	 * @param taskName - name of the task
	 * @return name without version information
	 */
	public static String replaceVersionInfo(String taskName) {
		if( taskName != null ) {
			// Every match of the pattern is removed, not just the first. With the default pattern,
			// "Task.1_2_3" becomes "Task". Digit runs may be empty, so "x__" also matches.
			return taskName.replaceAll(pattern, "");
		} else {
			// A null name is passed through as null rather than turned into an empty string.
			return taskName;
		}
	}
	
    /**
     * Check if task state indicates a task base claim action.
	 * @param params the task parameters
     * @return true -> task claim action 
     *         false -> other task state
     */
    public static boolean isClaimAction(Map<String, Object> params) {
    	return isState(params, "ClaimTask");
    }

    /**
     * Check if task state indicates a task base release action.
	 * @param params the task parameters
     * @return true -> task release action 
     *         false -> other task state
     */
    public static boolean isReleaseAction(Map<String, Object> params) {
    	return isState(params, "ReleaseTask");
    }
    
    /**
     * Check if task state indicates a task base dialog action.
	 * @param params the task parameters
     * @return true -> task open dialog action 
     *         false -> other task state
     */
    public static boolean isTaskAction(Map<String, Object> params) {
    	return isState(params, "TaskExecution");
    }    
    
    private static boolean isState(Map<String, Object> params, String stateName) {
		if (params == null) {
			return false;
		}
		
		// Throws ClassCastException if the state entry holds a non-String value.
		String state = (String) params.get("PARAM_ACTION_STATE");
		
		return (state != null && state.equals(stateName));    	
    }
    
    /**
     * Check if task parameters indicate an error flag.
     * @param params the task parameters
     * @return true -> error flag not set
     *         false -> error flag is set
     */
    public static boolean hasNoError(Map<String, Object> params) {
    	return !hasError(params);
    }
    
    /**
     * Check if task parameters indicate an error flag.
     * @param params the task parameters
     * @return true -> error flag is set
     *         false -> error flag is not set
     */
    public static boolean hasError(Map<String, Object> params) {
    	if( params != null ) {
    		Object res = params.get("PARAM_ERROR_FLAG");
    		
    		// Only a Boolean TRUE counts as an error. A missing entry or a value of another type
    		// counts as no error.
    		return res instanceof Boolean && ((Boolean)res); 
    	} else {
    		// A missing parameter map is treated as an error, so hasNoError(null) is false.
    		return true;
    	}
    }    
    
    /**
     * Insert an error flag in a task parameters map.
     * @param params the task parameters
     * @param errorOccurred the error flag value
     * @return the task parameters containing the error flag
     */
    public static Map<String, Object> insertErrorFlag(Map<String, Object> params, boolean errorOccurred) {
		// The given map is changed in place and returned. A new map is created only when params is
		// null.
		Map<String, Object> map = params != null? params : new HashMap<>();
		map.put("PARAM_ERROR_FLAG", errorOccurred);
		
		return map;
    }    
    
    /**
     * Merge two parameter maps.
     * @param params1 first parameters map
     * @param params2 second parameters map
     * @return map containing the parameters of both maps
     */
    public static Map<String, Object> mergeParams(Map<String, Object> params1, Map<String, Object> params2){
    	if (params1 == null) {
    		if (params2 == null) {
    			return new HashMap<>();
    		} else {
    			return new HashMap<>(params2);
    		}
    	} else {
    		if (params2 == null) {
    			return new HashMap<>(params1);
    		} else {
    			String taskName1 = (String)params1.get("PARAM_ERF_TASK_NAME");
    			String taskName2 = (String)params2.get("PARAM_ERF_TASK_NAME");
    			
    			// Merging is allowed only for the same task and the same action state.
    			// Helper.compareStringNull decides how null names compare.
    			if (Helper.compareStringNull(taskName1, taskName2, false)) {
    				String stateName1 = (String)params1.get("PARAM_ACTION_STATE");
    				String stateName2 = (String)params2.get("PARAM_ACTION_STATE");
    				
    				if (Helper.compareStringNull(stateName1, stateName2, false)) {
    					// params1 is copied first, so keys not merged below keep their params1
    					// values. Neither input map is changed.
    					Map<String, Object> result = new HashMap<>(params1);
    					
    					// set error flag when at least one error flag is set
    					Boolean errorFlag1 = (Boolean)params1.get("PARAM_ERROR_FLAG");
    					Boolean errorFlag2 = (Boolean)params2.get("PARAM_ERROR_FLAG");
    					
    					// The result flag is true if either flag is TRUE. A missing flag counts as
    					// false, and the result is always written as a non-null Boolean.
    					Boolean errorFlag = (errorFlag1 != null && errorFlag1.booleanValue()) ||
    							(errorFlag2 != null && errorFlag2.booleanValue());
    					
    					result.put("PARAM_ERROR_FLAG", errorFlag);
    					
    					// set comment required flag when comment is required for first or second
    					Boolean commentRequired1 = (Boolean)params1.get("PARAM_COMMENT_REQUIRED");
    					Boolean commentRequired2 = (Boolean)params2.get("PARAM_COMMENT_REQUIRED");
    					
    					Boolean commentRequired = (commentRequired1 != null && commentRequired1.booleanValue()) ||
    							(commentRequired2 != null && commentRequired2.booleanValue());
    					
    					result.put("PARAM_COMMENT_REQUIRED", commentRequired);
    					
    					// combine comments
    					String comment1 = (String)params1.get("PARAM_ACTION_COMMENT");
    					String comment2 = (String)params2.get("PARAM_ACTION_COMMENT");
    					
    					// The comments are joined with " -- ". Helper.join decides how null
    					// entries are handled.
    					String comment = Helper.join(new Object[] {comment1 , comment2}, STRING_PARAM_SEPARATOR, false);
    					
    					result.put("PARAM_ACTION_COMMENT", comment);
    					
						// combine comment captions
    					String commentCaption1 = (String)params1.get("PARAM_ACTION_COMMENT_CAPTION");
    					String commentCaption2 = (String)params2.get("PARAM_ACTION_COMMENT_CAPTION");
    					
    					String commentCaption = Helper.join(new Object[] {commentCaption1 , commentCaption2}, STRING_PARAM_SEPARATOR, false);
    					
    					result.put("PARAM_ACTION_COMMENT_CAPTION", commentCaption);

    					// combine prefix maps when they are not empty
    					Map<String, String> commentPrefixes1 = (Map<String, String>) params1.get("PARAM_REQUIRED_COMMENT_PREFIXES");
    					Map<String, String> commentPrefixes2 = (Map<String, String>) params2.get("PARAM_REQUIRED_COMMENT_PREFIXES");
    					
    					Map<String, String> commentPrefixes;
    					// An empty prefix map is treated like a missing one. The result always
    					// holds a fresh, non-null map.
    					if (commentPrefixes1 != null && !commentPrefixes1.isEmpty()) {
    						commentPrefixes = new HashMap<>(commentPrefixes1);
    						if (commentPrefixes2 != null && !commentPrefixes2.isEmpty()) {
    							for (String key: commentPrefixes2.keySet()) {
    								String value;
    								if (commentPrefixes.containsKey(key)) {
    									// When both maps have the same key, the values are joined
    									// in params1-then-params2 order, for example "A" and "B"
    									// give "A -- B".
    									value = commentPrefixes.get(key) + STRING_PARAM_SEPARATOR + commentPrefixes2.get(key);
    								} else { 									
    									value = commentPrefixes2.get(key);
    								}
    								commentPrefixes.put(key, value);
    							}
    						}
    					} else if (commentPrefixes2 != null && !commentPrefixes2.isEmpty()) {
							commentPrefixes = new HashMap<>(commentPrefixes2);    						
    					} else {
    						commentPrefixes = new HashMap<>();
    					}
    					result.put("PARAM_REQUIRED_COMMENT_PREFIXES", commentPrefixes);    					
    					
    					return result;

    				} else {
    					// Both mismatch cases throw instead of merging, so callers must group
    					// parameter maps by task and state first.
    					throw new IllegalArgumentException("Parameter maps with different action states cannot be merged!");
    				}
    			} else {
    				throw new IllegalArgumentException("Parameter maps of different tasks cannot be merged!");
    			}
    		}
    	}
    }    
    
    /**
     * Collect the states of all human task actions of a task.
     * @param task the task
     * @return list of action states
     */
    public static List<String> extractAllActionStates(ErfTask task) {
		// task must not be null, and neither may its action collection. The states are listed in
		// the collection's iteration order.
		Collection<ErfTaskAction> actions = task.getHumanTaskActions();
		
		List<String> states = new ArrayList<>(actions.size());
		
		for( ErfTaskAction action : actions) {
			states.add(action.getHtAction().getState());
		}
	
		return states;
    }
    
	/**
	 * Add base task information to the task parameters.
	 * 
	 * @param params task parameters
	 * @param task current task
	 * @return task parameters containing the base task information
	 */
    public static Map<String, Object> insertBaseTaskData(Map<String, Object> params, ErfTask task) {
    	// As in insertErrorFlag, the given map is changed in place.
    	if( params == null ) {
    		params = new HashMap<>();
    	} 
    	
    	params.put("PARAM_ERF_TASK_NAME", task.getName());
    	params.put("PARAM_ERF_TASK_GROUP_NAMES", task.getGroupNames());
    	params.put("PARAM_ERF_TASK_STATE_NAMES", extractAllActionStates(task));
    	params.put("PARAM_ERF_TASK_MODULE", task.getModule());
    	
    	return params;
    }    
}
