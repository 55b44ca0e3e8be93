// Stand-in for the BRMS connector's open human task (id, name, candidate groups and users, claim,
// task variables and possible actions).
package com.jalderia.brms.client.interfaces.messaging.data;

import com.jalderia.brms.client.interfaces.messaging.data.actions.IHumanTaskAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HumanTaskInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final long taskId;
	private final String taskName;
	private final List<String> groups = new ArrayList<>();
	private final List<String> users = new ArrayList<>();
	private final Map<String, HumanTaskVariable> htVariables = new LinkedHashMap<>();
	private final List<IHumanTaskAction> htActions = new ArrayList<>();
	private ClaimInfo claimInfo;

	public HumanTaskInfo(long taskId, String taskName)
	{
		this.taskId = taskId;
		this.taskName = taskName;
	}

	public long getTaskId()
	{
		return taskId;
	}

	public String getTaskName()
	{
		return taskName;
	}

	/** candidate groups; mutable */
	public List<String> getGroups()
	{
		return groups;
	}

	/** candidate users; mutable */
	public List<String> getUsers()
	{
		return users;
	}

	public Map<String, HumanTaskVariable> getHTVariables()
	{
		return htVariables;
	}

	public List<IHumanTaskAction> getHTActions()
	{
		return htActions;
	}

	/** null when the task is not claimed */
	public ClaimInfo getClaimInfo()
	{
		return claimInfo;
	}

	public void setClaimInfo(ClaimInfo claimInfo)
	{
		this.claimInfo = claimInfo;
	}

	@Override
	public String toString()
	{
		return "HumanTask[" + taskId + ", " + taskName + ", groups=" + groups + ", users=" + users
				+ (claimInfo != null ? ", " + claimInfo : "") + ", vars=" + htVariables + "]";
	}
}
