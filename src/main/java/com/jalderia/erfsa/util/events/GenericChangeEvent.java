/*
 * Extends GenericEvent with the value held before a change, which the constructor takes ahead of
 * the new value.
 */
package com.jalderia.erfsa.util.events;

/**
 * Generic event for the changes
 *
 * @param <T>
 */
public class GenericChangeEvent<T> extends GenericEvent<T>
{

    private final T oldValue;

    public GenericChangeEvent(Object source, T oldValue, T value)
    {
        super(source, value);
        this.oldValue = oldValue;
    }

    public T getOldValue()
    {
        return oldValue;
    }
}
