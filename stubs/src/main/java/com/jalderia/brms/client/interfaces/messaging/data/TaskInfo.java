// Stand-in for the BRMS connector's claim/release request (user and task id).
package com.jalderia.brms.client.interfaces.messaging.data;

import java.io.Serializable;

public class TaskInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String userId;
	private final long taskId;

	public TaskInfo(String userId, long taskId)
	{
		this.userId = userId;
		this.taskId = taskId;
	}

	public String getUserId()
	{
		return userId;
	}

	public long getTaskId()
	{
		return taskId;
	}
}
