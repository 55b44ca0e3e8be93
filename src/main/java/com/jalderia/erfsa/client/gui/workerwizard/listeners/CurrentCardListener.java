package com.jalderia.erfsa.client.gui.workerwizard.listeners;

import com.jalderia.erfsa.client.gui.workerwizard.events.CurrentCardEvent;

import java.util.EventListener;

/**
 * Objects implementing this interface get notified when the current card of
 * a wizard changes.
 */
public interface CurrentCardListener extends EventListener {
    /**
     * Informs this listener about a card change.
     * @param e details about the card change
     */
    void currentCardChanged(CurrentCardEvent e);
}
