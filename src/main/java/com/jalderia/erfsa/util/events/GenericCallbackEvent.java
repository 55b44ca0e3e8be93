package com.jalderia.erfsa.util.events;

/**

 * An event class with callback object
 *
 * @param <T>
 */
public class GenericCallbackEvent<T, R> extends GenericEvent<T>
{

    /**
     * The callback's type R is independent of the event value type T.
     */
    Callback<R> callback;

    /**
     * The callback is stored as given, and a null callback is accepted.
     */
    public GenericCallbackEvent(Object source, T value, Callback<R> callback)
    {
        super(source, value);
        this.callback = callback;
    }

    public Callback<R> getCallback()
    {
        return callback;
    }
}
