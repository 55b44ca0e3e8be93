package com.jalderia.ems.api;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * Remote interface called back by the BRMS workflow engine to report state changes and human task
 * events of an ERF request (bound at the ErfsaBRMSRegistry URL).
 */
public interface EMServiceBRMSExternalInterface extends Remote
{
	/**
	 * @param msgType one of the EMServiceBRMSConst.MSGTYPE_* values
	 * @param variables message variables keyed by EMServiceBRMSConst names, values as Strings
	 */
	void updateRequestState(String msgType, Map<String, Object> variables) throws RemoteException, EMServiceBRMSException;

	/**
	 * Lets the caller probe the link. A broken RMI connection surfaces from the stub as a
	 * RemoteException, so callers must handle that as well as false.
	 */
	boolean isRMIConnectionAvailable() throws RemoteException;
}
