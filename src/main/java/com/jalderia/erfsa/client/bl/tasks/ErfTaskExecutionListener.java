/*
 * A listener returns a parameter map before and after a task executes, which can replace the one
 * passed in.
 */
package com.jalderia.erfsa.client.bl.tasks;

import java.util.EventListener;
import java.util.Map;

public interface ErfTaskExecutionListener extends EventListener {

	Map<String, Object> beforeExecution(Map<String, Object> parameter);

	Map<String, Object> afterExecution(Map<String, Object> parameter);

}
