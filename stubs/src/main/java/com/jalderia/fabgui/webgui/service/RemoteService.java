// Stand-in for the web-GUI framework's remote service interface (maker's portal framework, not
// available): the server-side (RMI) half of a plug-in service.
package com.jalderia.fabgui.webgui.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteService extends Remote {

	/** @return the name the service is registered under */
	String _getServiceName() throws RemoteException;
}
