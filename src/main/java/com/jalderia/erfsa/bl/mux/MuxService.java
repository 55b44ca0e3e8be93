/*
 * Mutable holder that pairs an SM proxy with the user passed on each proxy call, plus a dependency
 * injection flag. MuxMgr stores one on each setup or cleanup context and logs that user off
 * through the same proxy when done.
 */
package com.jalderia.erfsa.bl.mux;

import com.jalderia.ems.mux.MuxSmProxy;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrUserInfo_struct;

public class MuxService {
	private MuxSmProxy muxSmProxy;
	private BrUserInfo_struct muxSmUser;
	/**
	 * Defaults to false until set.
	 */
	private boolean dependencyInjectionEnabled;
	
	public MuxSmProxy getMuxSmProxy() {
		return muxSmProxy;
	}
	public void setMuxSmProxy(MuxSmProxy muxSmProxy) {
		this.muxSmProxy = muxSmProxy;
	}
	public BrUserInfo_struct getMuxSmUser() {
		return muxSmUser;
	}
	public void setMuxSmUser(BrUserInfo_struct muxUser) {
		this.muxSmUser = muxUser;
	}
	public boolean isDependencyInjectionEnabled() {
		return dependencyInjectionEnabled;
	}
	public void setDependencyInjectionEnabled(boolean dependencyInjectionEnabled) {
		this.dependencyInjectionEnabled = dependencyInjectionEnabled;
	}
}
