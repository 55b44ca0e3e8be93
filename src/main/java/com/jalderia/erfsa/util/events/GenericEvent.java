package com.jalderia.erfsa.util.events;

import java.util.EventObject;

/**
 * Event carrying one value of the given type. A listener that takes care of the event marks it
 * handled, so the listeners after it can leave it alone.
 *
 * @param <T>
 */
public class GenericEvent<T> extends EventObject
{
    private static final long serialVersionUID = 1L;

    /**
     * May be null; EventObject throws IllegalArgumentException for a null source instead.
     */
    private final T value;

    private boolean handled;

    public GenericEvent(Object source, T value)
    {
        super(source);
        this.value = value;
    }

    public T getValue()
    {
        return value;
    }

    public boolean isHandled()
    {
        return handled;
    }

    public void setHandled()
    {
        // One way only: once handled, an event cannot be unmarked.
        this.handled = true;
    }
}
