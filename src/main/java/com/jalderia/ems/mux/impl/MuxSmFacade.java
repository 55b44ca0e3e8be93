package com.jalderia.ems.mux.impl;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote M-UX facade behind the SM proxy URL: runs one MuxSmProxy transaction, named by its method name.
 */
public interface MuxSmFacade extends Remote {

	/**
	 * The transaction is a MuxSmProxy method name. MuxSmProxyClient passes an empty array for no
	 * arguments, never null.
	 */
	Object call(String transaction, Object[] arguments) throws RemoteException;
}
