package com.jalderia.erfsa.client.gui.workerwizard.listeners;

import com.jalderia.erfsa.client.gui.workerwizard.events.ExceptionEvent;

import java.util.EventListener;

/** Objects implementing this interface get notified about an ExceptionEvent. */
public interface ExceptionListener extends EventListener {
    /**
     * A listener may mark the event handled or change whether it is fatal, and those changes are
     * visible to whoever fired it.
     */
    void exceptionThrown(ExceptionEvent e);
}
