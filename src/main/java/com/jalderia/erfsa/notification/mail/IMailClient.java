package com.jalderia.erfsa.notification.mail;

import com.jalderia.erfsa.notification.NotificationMessage;
import com.jalderia.erfsa.notification.SendNotificationException;

import java.util.Map;
import java.util.Set;

/**
 * Interface supports sending mail with different mail transport protocols.
 *
 */
public interface IMailClient {

    /**
     * Initializes the client with the given configuration map.
     *
     * @param configMap
     */
    public void initialize(Map<String, String> configMap);

    /**
     * Sends an email through to the given recipients set and CC recepients set.
     * 
     * @param senderAddress
     *            the sender e-mail address
     * @param recipientsSet
     * @param ccRecipientsSet
     *            optional, may be null
     * @param nMessage
     * @throws SendNotificationException
     */
    public void sendMail(String senderAddress, Set<String> recipientsSet, Set<String> ccRecipientsSet, NotificationMessage nMessage) throws SendNotificationException;
}
