// Stand-in for the BRMS connector's workflow entry of one setup group and module (setup and buddy
// check tasks of StartWorkflow).
package com.jalderia.brms.client.interfaces.messaging.data;

public class BasicModuleProcessDataSetup extends BasicModuleProcessData
{
	private static final long serialVersionUID = 1L;

	private boolean setupRequired;
	private boolean buddyCheckRequired;
	private String buddyCheckExcludedOwner;

	public boolean isSetupRequired()
	{
		return setupRequired;
	}

	public void setSetupRequired(boolean setupRequired)
	{
		this.setupRequired = setupRequired;
	}

	public boolean isBuddyCheckRequired()
	{
		return buddyCheckRequired;
	}

	public void setBuddyCheckRequired(boolean buddyCheckRequired)
	{
		this.buddyCheckRequired = buddyCheckRequired;
	}

	public String getBuddyCheckExcludedOwner()
	{
		return buddyCheckExcludedOwner;
	}

	public void setBuddyCheckExcludedOwner(String buddyCheckExcludedOwner)
	{
		this.buddyCheckExcludedOwner = buddyCheckExcludedOwner;
	}

	@Override
	public String toString()
	{
		return "[" + getGroupName() + ", " + getModuleName() + ", " + getTaskName() + ", setupReq=" + setupRequired
				+ ", bcReq=" + buddyCheckRequired + ", bcExcluded=" + buddyCheckExcludedOwner + "]";
	}
}
