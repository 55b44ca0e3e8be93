/*
 * Change event that also carries the name of the card to show; the name is stored as given, null
 * included.
 */
package com.jalderia.erfsa.client.gui.util;

import javax.swing.event.ChangeEvent;

public class ProgressStateChangeEvent extends ChangeEvent {

	private static final long serialVersionUID = 1L;

	private String cardName;

	public ProgressStateChangeEvent(Object source, String cardName) {
		super(source);
		this.cardName = cardName;
	}

	public String getCardName() {
		return cardName;
	}

}
