// Stand-in for the BRMS connector's task list answer (open human tasks and, for a process query,
// the process variables).
package com.jalderia.brms.client.interfaces.messaging.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HumanTaskListResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<HumanTaskInfo> humanTaskInfo = new ArrayList<>();
	private final List<ProcessInstanceVariable> piVariables = new ArrayList<>();

	public List<HumanTaskInfo> getHumanTaskInfo()
	{
		return humanTaskInfo;
	}

	public List<ProcessInstanceVariable> getPIVariables()
	{
		return piVariables;
	}

	@Override
	public String toString()
	{
		return "HumanTaskListResult" + humanTaskInfo;
	}
}
