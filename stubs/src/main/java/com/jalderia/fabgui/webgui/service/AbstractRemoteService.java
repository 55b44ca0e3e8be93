// Stand-in for the web-GUI framework's remote service base (maker's portal framework, not
// available): an RMI object exported on construction.
package com.jalderia.fabgui.webgui.service;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public abstract class AbstractRemoteService extends UnicastRemoteObject implements RemoteService {

	private static final long serialVersionUID = 1L;

	protected AbstractRemoteService() throws RemoteException {
		super();
	}
}
