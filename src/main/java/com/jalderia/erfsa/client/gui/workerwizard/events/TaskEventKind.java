package com.jalderia.erfsa.client.gui.workerwizard.events;

/**
 * Represents various kinds of events which can occur when running a task.
 */
public enum TaskEventKind {
    /** Task is about to start its execution. */
    BEFORE_EXECUTION,
    /** Task has finished its execution. */
    AFTER_EXECUTION,
    /** Task is about to be canceled. */
    BEFORE_CANCEL,
    /** Task has finished its cancel operation. */
    AFTER_CANCELED,
    /** Task simple message. */
    INSTANT_MESSAGE,
    /** Task error message. */
    INSTANT_ERROR
}
