package com.jalderia.erfsa.notification;

/**
 * Sending a notification through one channel (mail, Derdack) failed.
 */
public class SendNotificationException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The message becomes the cause's toString, as Exception(Throwable) does.
     */
    public SendNotificationException(Exception cause)
    {
        super(cause);
    }
}
