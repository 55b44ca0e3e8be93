// Stand-in for the BRMS connector's workflow entry of one group and module (a module approval task
// of StartWorkflow).
package com.jalderia.brms.client.interfaces.messaging.data;

public class BasicModuleProcessData extends BasicProcessData
{
	private static final long serialVersionUID = 1L;

	private String moduleName;

	public String getModuleName()
	{
		return moduleName;
	}

	public void setModuleName(String moduleName)
	{
		this.moduleName = moduleName;
	}

	@Override
	public String toString()
	{
		return "[" + getGroupName() + ", " + moduleName + ", " + getTaskName() + "]";
	}
}
