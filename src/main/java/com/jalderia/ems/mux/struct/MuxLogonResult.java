/*
 * Serializable holder of the user record returned by the SM logon, set once in the constructor and
 * read back unchanged.
 */
package com.jalderia.ems.mux.struct;

import com.ibm.siview.workflow.connector.siviewproxy.client.BrUserInfo_struct;
import java.io.Serializable;

/**
 * Result of the SM logon: the session user.
 */
public class MuxLogonResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final BrUserInfo_struct userInfo;

	public MuxLogonResult(BrUserInfo_struct userInfo) {
		this.userInfo = userInfo;
	}

	public BrUserInfo_struct getUserInfo() {
		return userInfo;
	}
}
