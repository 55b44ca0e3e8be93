package com.jalderia.erfsa.client.gui.workerwizard.listeners;

import com.jalderia.erfsa.client.gui.workerwizard.events.TaskEvent;

import java.util.EventListener;

/**
 * Allows to be notified about execution events of tasks.
 */
public interface TaskListener extends EventListener {
    /**
     * Called when a task reports a stage of its execution.
     * @param e the generated event
     */
    void taskEventOccurred(TaskEvent e);
}
