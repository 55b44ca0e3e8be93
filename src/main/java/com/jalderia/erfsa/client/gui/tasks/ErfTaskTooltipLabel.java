package com.jalderia.erfsa.client.gui.tasks;

import com.jalderia.erfsa.client.bl.tasks.ErfTask;

/**
 * A class to be used as a placeholder for tooltips in a JLabel in the task
 * table.
 */
public class ErfTaskTooltipLabel {

    private static final String TASK_NAME_SEPARATOR = " ";
    private ErfTask task;

    /**
     * The task is used as given; getLabelText and getTooltip read it on every call.
     */
    public ErfTaskTooltipLabel(ErfTask task) {
        this.task = task;
    }

    /**
     * Gets the ERF task label, i.e., the task name followed by its group names.
     * 
     * @return a short descriptive label for the ERF task
     */
    public String getLabelText() {
        // The space always appears, even when the group names are empty.
        return task.getName() + TASK_NAME_SEPARATOR + task.getGroupNames();
    }

    /**
     * Gets the tooltip for the ERF task.
     * 
     * @return the string representation of the task
     */
    public String getTooltip() {
        return task.toString();
    }

}
