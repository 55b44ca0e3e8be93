package com.jalderia.erfsa.client.gui.workerwizard.events;

import java.util.EventObject;

/**
 * Instances of this class represent events from a running task.
 */
public class TaskEvent extends EventObject {
    /** Represent the kind of the event. */
    private final TaskEventKind eventKind;
    /** Additional object telling about the context of the event. */
    private final Object tag;

    /**
     * The tag is left null. Listeners must allow for a null tag when the event carries no extra
     * context.
     */
    public TaskEvent(Object source, TaskEventKind eventKind) {
        this(source, eventKind, null);
    }

    /**
     * The tag is any extra context, such as message text for instant events. It may be null.
     */
    public TaskEvent(Object source, TaskEventKind eventKind, Object tag) {
        super(source);
        this.eventKind = eventKind;
        this.tag = tag;
    }

    public TaskEventKind getEventKind() {
        return eventKind;
    }

    public Object getTag() {
        return tag;
    }
}
