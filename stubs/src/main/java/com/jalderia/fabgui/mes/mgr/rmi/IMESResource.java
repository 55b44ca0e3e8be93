// Stand-in for the remote interface of the fabgui MES manager (RMI service named by the MESMgr init parameter).
package com.jalderia.fabgui.mes.mgr.rmi;

import com.jalderia.fabgui.mes.mgr.MESCallException;
import com.jalderia.fabgui.mes.transaction.RMT;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IMESResource extends Remote
{
	/**
	 * Runs one transaction in the MES and returns the same transaction with its result filled in.
	 */
	RMT runMES(RMT transaction) throws RemoteException, MESCallException;
}
