/*
 * Holds a rendered notification's subject and message text; both are fixed at construction and are
 * not checked for null.
 */
package com.jalderia.erfsa.notification;

/**
 * A rendered notification: subject and (HTML) message text.
 */
public class NotificationMessage
{
    private final String subject;

    private final String message;

    public NotificationMessage(String subject, String message)
    {
        this.subject = subject;
        this.message = message;
    }

    public String getSubject()
    {
        return subject;
    }

    public String getMessage()
    {
        return message;
    }
}
