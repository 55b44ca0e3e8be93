/*
 * Checked exception for a notification that could not be sent. It keeps the notification rule and
 * the ERF spec it concerned, so that toString can report both next to the message and any cause.
 */
package com.jalderia.erfsa.notification;

import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.notification.ErfNotify;

/**
 * A notification could not be sent; carries the notification rule and the spec it was sent for.
 */
public class NotificationException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final ErfNotify rule;

    private final SerializableErfSpec spec;

    public NotificationException(String msg, Throwable cause, ErfNotify rule, SerializableErfSpec spec)
    {
        super(msg, cause);
        this.rule = rule;
        this.spec = spec;
    }

    public NotificationException(String msg, ErfNotify rule, SerializableErfSpec spec)
    {
        this(msg, null, rule, spec);
    }

    @Override
    public String toString()
    {
        // The spec may be null, and then the erfId part shows null instead of throwing; the rule
        // is printed through its own toString.
        return super.toString() + " (rule: " + rule + ", erfId: " + (spec != null ? spec.getErfId() : null) + ")";
    }
}
