package com.jalderia.erfsa.client.gui.buttons;

import com.jalderia.erfsa.util.events.GenericEvent;

/**
 * Corresponding event for the ActionEvent of the ErfCollectionButtonPanel
 * object to detail about the context of the event.<br>
 * <br>
 */

@SuppressWarnings("serial")
public class ErfActionEvent extends GenericEvent<ErfActionType> {

	private static final long serialVersionUID = 1L;

	/**
	 * Used by the two-argument constructor, so getErfBag never returns null there.
	 */
	private ErfBag erfCollection = new ErfBag();

	public ErfActionEvent(Object source,
			ErfActionType type) {
		super(source, type);
	}
	
	public ErfActionEvent(Object source,
			ErfActionType type, ErfBag erfCollection) {
		super(source, type);
		// Stored as given, without a copy; the button panel passes a fresh copy.
		this.erfCollection = erfCollection;
	}

	/**
	 * @return the erfCollection
	 */
	public ErfBag getErfBag() {
		return erfCollection;
	}

}
