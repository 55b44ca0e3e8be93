package com.jalderia.erfsa.util.events;

/**
 * A genric callback interface to hold the events.
 *
 * @param <T>
 */
public interface Callback<T>
{

    /**
     * Method invoked on completion of the event
     *
     * @param event the event object
     */
    void complete(GenericEvent<T> event);

}
