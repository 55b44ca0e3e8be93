/*
 * Contract for a task run in the background: listeners for task and exception events, execute with
 * a map of named values, reset between runs, and queries for its description and its initialized,
 * running, failed, finished and repeatable state.
 */
package com.jalderia.erfsa.client.gui.workerwizard;

import com.jalderia.erfsa.client.gui.workerwizard.listeners.ExceptionListener;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.TaskListener;

import java.util.Map;

public interface BackgroundTask {
	public void addTaskListener(TaskListener listener);

	public void removeTaskListener(TaskListener listener);

	public void addExceptionListener(ExceptionListener listener);

	public void removeExceptionListener(ExceptionListener listener);

	public void execute(Map<String, Object> binding) throws Exception;

	public void reset() throws IllegalStateException;

	public String getShortDescription();

	public boolean isInitialized();

	public boolean isRunning();

	public boolean isFailed();

	public boolean isFinished();

	public boolean isRepeatable();
}
