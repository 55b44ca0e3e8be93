package com.jalderia.erfsa.client.gui.workerwizard;

import com.jalderia.erfsa.client.gui.workerwizard.listeners.GoToPermissionListener;

import java.util.Map;

/**
 * A wizard page. The Wizard calls the exit method on the old card and then the enter method on the
 * new one, and either can veto the move by returning false.
 */
public interface WizardCard {
	public void addGoToPermissionListener(GoToPermissionListener listener);

	public void removeGoToPermissionListener(GoToPermissionListener listener);

	public boolean isGoToPreviousAllowed();

	public boolean isGoToNextAllowed();

	/*
	 * The binding map provides the necessary objects from other cards for the
	 * Wizard
	 */
	public boolean enterFromPrevious(Map<String, Object> binding);

	/**
	 * Called when the user comes back from a later card; it receives the same shared binding map.
	 */
	public boolean enterFromNext(Map<String, Object> binding);

	// called just before the Card will be left
	public boolean exitToPrevious();

	// called just before the Card will be left
	public boolean exitToNext();
}
