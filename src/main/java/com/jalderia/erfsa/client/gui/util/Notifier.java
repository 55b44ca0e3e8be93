/*
 * A remote callback object, exported on construction by UnicastRemoteObject, that writes each
 * received message into the given text field.
 */
package com.jalderia.erfsa.client.gui.util;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JTextField;

import org.slf4j.LoggerFactory;

public class Notifier extends UnicastRemoteObject implements Notifyable
{
     private JTextField textField;

     
     
     public Notifier(JTextField tf) throws RemoteException
     {
          super();
          textField=tf;
          
     }

     
     public JTextField getTextField()
     {
          return textField;
     }

     
     @Override
     public void notifyMe(String message)
     {
          // Any exception is logged here, so the remote caller is never told that showing the
          // message failed.
          try{
               textField.setText(message);
          } catch (Exception e){
               LoggerFactory.getLogger(Notifier.class).error("RMI notification failed: " + message,e);
          }
     }

       
}
