package com.jalderia.erfsa.client.gui.workerwizard.events;

import java.util.EventObject;

/**
 * Event representing an exception which is passed for handling to
 * {@link com.jalderia.erfsa.client.gui.workerwizard.listeners.ExceptionListener}.
 */
public class ExceptionEvent extends EventObject {
    /** The default fatal state of the ExceptionEvent. */
    public static final boolean DEFAULT_FATAL_STATE = true;

    /** Exception that has occurred. */
    private final Throwable cause;
    /** Whether such exception is fatal. */
    private boolean fatal = DEFAULT_FATAL_STATE;
    /** Whether such exception is already handled.  No one else should then try to handle it. */
    private boolean handled = false;

    /**
     * Creates an ExceptionEvent with the given source and {@link #cause}.
     * @param source a source of the event
     * @param cause an exception that has occurred
     */
    public ExceptionEvent(Object source, final Throwable cause) {
        // Only the cause is stored here. The event starts out fatal, as set by
        // DEFAULT_FATAL_STATE, and not yet handled.
        super(source);
        this.cause = cause;
    }

    /**
     * Creates an ExceptionEvent with the given source, {@link #cause} and {@link #fatal} state.
     * For {@link #handled} state see {@link #ExceptionEvent(Object, Throwable)}.
     *
     * @param source a source of the event
     * @param cause an exception that has occurred
     * @param fatal whether such exception is fatal
     */
    public ExceptionEvent(Object source, final Throwable cause, boolean fatal) {
        // This delegates to the two-argument constructor so the cause is set in one place, then
        // replaces the default fatal flag.
        this(source, cause);
        this.fatal = fatal;
    }

    public Throwable getCause() {
        return cause;
    }

    public boolean isFatal() {
        return fatal;
    }

    /**
     * This can be changed after construction, so a listener can downgrade or escalate the event
     * before later listeners see it.
     */
    public void setFatal(final boolean fatal) {
        this.fatal = fatal;
    }

    public boolean isHandled() {
        return handled;
    }

    /**
     * Once this is set to true, later listeners should leave the exception alone. The flag is only
     * advisory; nothing here enforces it.
     */
    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
