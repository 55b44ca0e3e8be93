/*
 * Remote interface with one call that delivers a text message.
 */
package com.jalderia.erfsa.client.gui.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Notifyable extends Remote
{
     void notifyMe(String text) throws RemoteException;

}
