/*
 * Provides the shared sending path for mail clients: sendMail checks the recipients, asks the
 * subclass's getSession hook for a session, builds an HTML MIME message and hands it to
 * Transport.send. Session lookup and sending run inside a private lock, so concurrent calls on one
 * client instance run one after another. Subclasses supply the session and may override getLogger
 * to log under their own class.
 */
package com.jalderia.erfsa.notification.mail;

import com.jalderia.erfsa.notification.NotificationMessage;
import com.jalderia.erfsa.notification.SendNotificationException;

import java.util.Set;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMailClient implements IMailClient {

    /**
     * Held for the whole of session lookup, message assembly and sending, so sendMail calls on the
     * same instance never overlap.
     */
    private Object sendMailLock = new Object();

    /**
     * Default logger; the subclasses in this package override it to log under their own class
     * name.
     */
    protected Logger getLogger() {
        return LoggerFactory.getLogger(AbstractMailClient.class);
    }

    /**
     * Subclasses has to implement this method to return a valid session object.
     * 
     * @return a javax.mail.Session or null
     */
    protected abstract Session getSession();

    @Override
    public void sendMail(String senderAddress, Set<String> recipientsSet, Set<String> ccRecipientsSet, NotificationMessage nMessage) throws SendNotificationException {
        // A null recipient set is treated as a caller error, whereas an empty set is only logged
        // as a warning and the call returns without sending or throwing.
        if (recipientsSet == null) {
            throw new IllegalArgumentException("Recipients array is null");
        }
        getLogger().info("sendMail Subject: {} - TO:{}, CC:{}", nMessage.getSubject(), recipientsSet, ccRecipientsSet);
        if (recipientsSet.size() == 0) {
            getLogger().warn("No recipients for notification, continue without sending mail.");
            return;
        }

        synchronized (sendMailLock) {
            Session session = getSession();
            // A missing session ends the call normally; only the error log shows that no mail went
            // out.
            if (session == null) {
                getLogger().error("Could not get mail session for mail client: {}", this);
                return; // session == null already logged.
            }

            MimeMessage msg = new MimeMessage(session);

            try {
                // An unparsable sender or recipient address raises AddressException, a
                // MessagingException subtype, so it reaches the catch below; the CC set is
                // optional and skipped when null.
                msg.setFrom(new InternetAddress(senderAddress));
                for (String email : recipientsSet) {
                    msg.addRecipient(Message.RecipientType.TO, new InternetAddress(email));
                }
                if (ccRecipientsSet != null) {
                    for (String email : ccRecipientsSet) {
                        msg.addRecipient(Message.RecipientType.CC, new InternetAddress(email));
                    }
                }
                msg.setSubject(nMessage.getSubject());

                // The body is always sent as UTF-8 HTML, whatever the message text contains.
                msg.setContent(nMessage.getMessage(), "text/html; charset=utf-8");

                // saveChanges updates the headers before the copy constructor reads the message,
                // and the copy mm is what Transport.send delivers.
                msg.saveChanges();

                MimeMessage mm = new MimeMessage(msg);
                msg.saveChanges();
                Transport.send(mm);
                getLogger().info("Mail was send to {}, CC: {}", recipientsSet, ccRecipientsSet);
            } catch (MessagingException e) {
                getLogger().error("Error sending mail message: ", e);
                throw new SendNotificationException(e);
            }
        }
    }

}
