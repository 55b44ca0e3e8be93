package com.jalderia.erfsa.client.gui.workerwizard.events;

import java.util.EventObject;

/**
 * Event describing whether going to previous and next cards is allowed.
 * It is passed as a parameter of a
 * {@link com.jalderia.erfsa.client.gui.workerwizard.listeners.GoToPermissionListener} when appropriate.
 */
public class GoToPermissionEvent extends EventObject {
    /** Whether going to previous cards is allowed. */
    private final boolean goToPreviousAllowed;
    /** Whether going to next cards is allowed. */
    private final boolean goToNextAllowed;

    /**
     * Both flags are fixed when the event is created. A permission change is reported by sending a
     * new event, never by changing an existing one.
     */
    public GoToPermissionEvent(Object source, final boolean goToPreviousAllowed, final boolean goToNextAllowed) {
        super(source);
        this.goToPreviousAllowed = goToPreviousAllowed;
        this.goToNextAllowed = goToNextAllowed;
    }

    public boolean isGoToPreviousAllowed() {
        return goToPreviousAllowed;
    }

    public boolean isGoToNextAllowed() {
        return goToNextAllowed;
    }
}
