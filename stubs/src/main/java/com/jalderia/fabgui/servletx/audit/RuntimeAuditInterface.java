// Stand-in for the servlet framework's remote audit interface (maker's servletx library, not
// available): lists and changes the live runtime parameters of a server over RMI.
package com.jalderia.fabgui.servletx.audit;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RuntimeAuditInterface extends Remote {

	/** Sets a runtime parameter of the running server. */
	void setRuntimeValue(String name, String value) throws RemoteException;

	/** @return the runtime parameters of the running server, one "key=value" line each */
	String listRuntimeValues() throws RemoteException;

	/** @return a description of each remote method */
	String[] rmiaudit() throws RemoteException;
}
