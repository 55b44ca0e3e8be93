/*
 * Contract for tasks that send progress messages, percentages and detail lines to listeners, with
 * flags saying which are sent.
 */
package com.jalderia.erfsa.client.gui.workerwizard;

import com.jalderia.erfsa.client.gui.workerwizard.listeners.ProgressListener;

public interface ProgressReporter {
	public void addProgressListener(ProgressListener listener);

	public void removeProgressListener(ProgressListener listener);

	public boolean isReporting();

	public boolean isReportingDetails();
}
