// Stand-in for the BRMS connector's task completion request (user, task id and the task variables
// "result" and "comment").
package com.jalderia.brms.client.interfaces.messaging.data;

import java.io.Serializable;
import java.util.Map;

public class CompleteTaskInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String userId;
	private final long taskId;
	private final Map<String, String> variables;

	public CompleteTaskInfo(String userId, long taskId, Map<String, String> variables)
	{
		this.userId = userId;
		this.taskId = taskId;
		this.variables = variables;
	}

	public String getUserId()
	{
		return userId;
	}

	public long getTaskId()
	{
		return taskId;
	}

	public Map<String, String> getVariables()
	{
		return variables;
	}
}
