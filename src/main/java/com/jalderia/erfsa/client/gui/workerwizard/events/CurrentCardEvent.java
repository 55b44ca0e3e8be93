package com.jalderia.erfsa.client.gui.workerwizard.events;

import com.jalderia.erfsa.client.gui.workerwizard.WizardCard;

import java.util.EventObject;

/**
 * This event is used to notify
 * {@link com.jalderia.erfsa.client.gui.workerwizard.listeners.CurrentCardListener} about a card change.
 */
public class CurrentCardEvent extends EventObject {
    /** Kind of the event. */
    private final CurrentCardEventKind eventKind;
    /** Card which is current now. */
    private final WizardCard newCard;
    /** Card which was current before the card change. */
    private final WizardCard oldCard;

    /**
     * The event kind tells listeners why the card changed. For WIZARD_FINISHED and WIZARD_ABORTED
     * the new card is expected to be null, so listeners should check the kind before using
     * getNewCard.
     */
    public CurrentCardEvent(Object source, final CurrentCardEventKind eventKind, final WizardCard newCard, final WizardCard oldCard) {
        super(source);
        this.eventKind = eventKind;
        this.newCard = newCard;
        this.oldCard = oldCard;
    }

    public CurrentCardEventKind getEventKind() {
        return eventKind;
    }

    public WizardCard getNewCard() {
        return newCard;
    }

    public WizardCard getOldCard() {
        return oldCard;
    }
}
