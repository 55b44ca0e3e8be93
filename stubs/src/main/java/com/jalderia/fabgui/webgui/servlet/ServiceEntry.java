// Stand-in for the web-GUI framework's service entry (maker's portal framework, not available):
// the local (client-side, serializable) and remote (RMI) halves of a plug-in service.
package com.jalderia.fabgui.webgui.servlet;

import com.jalderia.fabgui.webgui.service.LocalService;
import com.jalderia.fabgui.webgui.service.RemoteService;

import java.io.Serializable;
import java.rmi.RemoteException;

public class ServiceEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final LocalService localService;
	private final RemoteService remoteService;

	/** Either half may be null. */
	public ServiceEntry(LocalService localService, RemoteService remoteService) {
		this.localService = localService;
		this.remoteService = remoteService;
	}

	public LocalService getLocalService() {
		return localService;
	}

	public RemoteService getRemoteService() {
		return remoteService;
	}

	/** @return the name of the service, taken from the local half, else from the remote half; null if neither is set */
	public String getServiceName() throws RemoteException {
		if (localService != null) {
			return localService.getServiceName();
		}
		return remoteService != null ? remoteService._getServiceName() : null;
	}
}
