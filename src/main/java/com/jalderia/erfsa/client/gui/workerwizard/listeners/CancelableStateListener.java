package com.jalderia.erfsa.client.gui.workerwizard.listeners;

import com.jalderia.erfsa.client.gui.workerwizard.events.GenericEvent;

import java.util.EventListener;

/**
 * Used in process of cancelable wizard tasks. It is used to pass
 * a boolean value to a specific instance which implements this interface.
 */
public interface CancelableStateListener extends EventListener {
    /** The cancelable state of the task has changed.
     * @param e involved event */
    void stateChanged(GenericEvent<Boolean> e);
}
