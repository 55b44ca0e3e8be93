package com.jalderia.erfsa.client.gui.workerwizard.listeners;

import com.jalderia.erfsa.client.gui.workerwizard.events.GenericEvent;

/**
 * Adapter class for {@link ProgressListener} so the code for each method can
 * be specified separately.
 */
public abstract class ProgressAdapter implements ProgressListener {
    /**
     * Every method is empty, so a subclass overrides only the progress updates it needs and
     * ignores the rest.
     */
    @Override
    public void setMessage(GenericEvent<String> e) { }

    @Override
    public void addDetailedLine(GenericEvent<String> e) { }

    @Override
    public void setPercentage(GenericEvent<Double> e) { }
}
