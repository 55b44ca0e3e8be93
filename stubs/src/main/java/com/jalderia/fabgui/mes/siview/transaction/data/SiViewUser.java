// Stand-in for the SiView user (id and password) that every MES transaction carries.
package com.jalderia.fabgui.mes.siview.transaction.data;

import java.io.Serializable;

public class SiViewUser implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String userID;
	private final String password;

	public SiViewUser(String userID, String password)
	{
		this.userID = userID;
		this.password = password;
	}

	public String getUserID()
	{
		return userID;
	}
}
