/*
 * Contract for work that can be stopped by cancel, reports whether stopping is allowed and was
 * done, and notifies state listeners.
 */
package com.jalderia.erfsa.client.gui.workerwizard;

import com.jalderia.erfsa.client.gui.workerwizard.listeners.CancelableStateListener;

public interface Cancelable {
	public void addCancelableStateListener(CancelableStateListener listener);

	public void removeCancelableStateListener(CancelableStateListener listener);

	public void cancel();

	public boolean isCancelable();

	public boolean isCanceled();
}
