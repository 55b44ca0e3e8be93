package com.jalderia.erfsa.client.gui.workerwizard.listeners;

import com.jalderia.erfsa.client.gui.workerwizard.events.GenericEvent;

import java.util.EventListener;

/** Setting of progress related components is done via
 * this interface implementation. */
public interface ProgressListener extends EventListener {
    /** Sets main/current information about the progress.
     * @param e change event with new information */
    void setMessage(GenericEvent<String> e);

    /** Adds detailed/extra information about the progress.
     * @param e change event with new information */
    void addDetailedLine(GenericEvent<String> e);

    /** Sets progress percentage.
     * @param e change event with new information */
    void setPercentage(GenericEvent<Double> e);
}
