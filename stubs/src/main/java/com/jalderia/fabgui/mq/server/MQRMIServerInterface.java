// Stand-in for the remote interface of the fabgui MQ RMI server (request/reply to the equipment interface, init parameter MQRMIService).
package com.jalderia.fabgui.mq.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

public interface MQRMIServerInterface extends Remote
{
	/**
	 * Sends a request (params) to the request queue and waits up to timeoutMillis for the replies.
	 */
	Hashtable[] sendMessageAndWaitForReply(String replyQueue, String requestQueue, Hashtable<String, Object> params,
		int timeoutMillis) throws RemoteException;
}
