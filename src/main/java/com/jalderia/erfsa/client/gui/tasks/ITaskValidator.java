package com.jalderia.erfsa.client.gui.tasks;

import java.util.Map;

/**
 * Interface to validate a task.
 * 
 * 
 */
public interface ITaskValidator {
	/**
	 * Perform validation on the provided parameters.
	 *
	 * @param params the parameters
	 * @return true iff the parameters pass validation
	 */
	boolean validate(Map<String, Object> params);

}
