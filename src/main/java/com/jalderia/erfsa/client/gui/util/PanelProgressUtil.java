/*
 * Keeps one shared initializing flag and a set of change listeners; setInitializing stores the
 * flag, then tells every listener through a ProgressStateChangeEvent naming the card to show.
 */
package com.jalderia.erfsa.client.gui.util;

import java.util.HashSet;
import java.util.Set;

import javax.swing.event.ChangeListener;

public class PanelProgressUtil {

	private static PanelProgressUtil instance;

	public static PanelProgressUtil getInstance() {
		if (instance == null) {
			instance = new PanelProgressUtil();
		}
		return instance;
	}

	private boolean initializing;

	private Set<ChangeListener> changeListeners = new HashSet<ChangeListener>();

	public boolean isInitializing() {
		return initializing;
	}

	public void addChangeListener(ChangeListener l) {
		changeListeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		changeListeners.remove(l);
	}

	public void removeAllChangeListeners() {
		changeListeners.clear();
	}

	private void fireChange(ProgressStateChangeEvent e) {
		for (ChangeListener listener : changeListeners) {
			listener.stateChanged(e);
		}
	}

	/**
	 * Listeners are notified even when the flag is unchanged; the flag is stored first, so a
	 * listener calling isInitializing sees the new value.
	 */
	public void setInitializing(boolean isInitializing, String cardToShow) {
		this.initializing = isInitializing;
		fireChange(new ProgressStateChangeEvent(this, cardToShow));
	}

}
