// Stand-in for the BRMS connector's claim state of a human task (claiming user and time).
package com.jalderia.brms.client.interfaces.messaging.data;

import java.io.Serializable;
import java.util.Date;

public class ClaimInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String claimUser;
	private final Date claimTime;

	public ClaimInfo(String claimUser, Date claimTime)
	{
		this.claimUser = claimUser;
		this.claimTime = claimTime;
	}

	public String getClaimUser()
	{
		return claimUser;
	}

	public Date getClaimTime()
	{
		return claimTime;
	}

	@Override
	public String toString()
	{
		return "claimed by " + claimUser + (claimTime != null ? " at " + claimTime : "");
	}
}
