// Stand-in for the BRMS connector's workflow entry of one group (a review task of StartWorkflow).
package com.jalderia.brms.client.interfaces.messaging.data;

import java.io.Serializable;

public class BasicProcessData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String groupName;
	private String taskName;

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public String getTaskName()
	{
		return taskName;
	}

	public void setTaskName(String taskName)
	{
		this.taskName = taskName;
	}

	@Override
	public String toString()
	{
		return "[" + groupName + ", " + taskName + "]";
	}
}
