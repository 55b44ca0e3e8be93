package com.jalderia.erfsa.client.gui.workerwizard.events;

/**
 * Represent various kinds of events which can occur when the current card of
 * a wizard changes.
 */
public enum CurrentCardEventKind {
    /** The current card has changed. */
    CARD_CHANGED,
    /** The current card has changed to <code>null</code> when the wizard
     * has finished successfully. */
    WIZARD_FINISHED,
    /** The current card has changed to <code>null</code> when the wizard
     * has been aborted. */
    WIZARD_ABORTED
}
