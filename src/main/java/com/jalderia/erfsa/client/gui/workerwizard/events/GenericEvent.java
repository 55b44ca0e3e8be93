package com.jalderia.erfsa.client.gui.workerwizard.events;

import java.util.EventObject;

/**
 * Event carrying one value of the given type (a message, a percentage, a state).
 */
public class GenericEvent<T> extends EventObject {
	private static final long serialVersionUID = 1L;

	private final T value;

	/**
	 * The source must not be null, since EventObject rejects it. The value may be null.
	 */
	public GenericEvent(Object source, T value) {
		super(source);
		this.value = value;
	}

	public T getValue() {
		return value;
	}
}
