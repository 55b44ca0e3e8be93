/*
 * Sends progress messages, percentages and detail lines from a task to progress listeners. The
 * reporting flag gates all three kinds, and reportingDetails further gates detail lines.
 * Subclasses may switch both flags during a run, and reset restores the constructor values.
 * Listeners are called on whatever thread calls the fire methods.
 */
package com.jalderia.erfsa.client.gui.workerwizard;

import com.jalderia.erfsa.client.gui.workerwizard.events.GenericEvent;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.ProgressListener;

import java.util.HashSet;

public abstract class ReportingTask extends AbstractBackgroundTask implements ProgressReporter {
	private final HashSet<ProgressListener> progressListeners = new HashSet<ProgressListener>();
	/**
	 * Constructor values kept so that reset can undo flag changes made during a run.
	 */
	private volatile boolean initReporting = true;
	private volatile boolean initReportingDetails = true;
	private volatile boolean reporting = true;
	private volatile boolean reportingDetails = true;

	protected ReportingTask(boolean reporting, boolean reportingDetails) {
		super();

		this.initReporting = reporting;
		this.reporting = reporting;

		this.initReportingDetails = reportingDetails;
		this.reportingDetails = reportingDetails;
	}

	@Override
	public synchronized void reset() throws IllegalStateException {
		super.reset();
		// super.reset runs first, so a refused reset leaves the reporting flags unchanged.
		reporting = initReporting;
		reportingDetails = initReportingDetails;
	}

	@Override
	public boolean isReporting() {
		return reporting;
	}

	protected synchronized void setReporting(boolean reporting) {
		this.reporting = reporting;
	}

	@Override
	public boolean isReportingDetails() {
		return reportingDetails;
	}

	protected void setReportingDetails(boolean reportingDetails) {
		this.reportingDetails = reportingDetails;
	}

	protected void fireAddDetailedLine(String line) {
		// Example: with reporting true and reportingDetails false, detail lines are dropped while
		// messages and percentages still go out.
		if (reporting && reportingDetails)
			for (ProgressListener l : progressListeners)
				l.addDetailedLine(new GenericEvent<String>(this, line));
	}

	protected void fireSetMessage(String message) {
		if (reporting) {
			for (ProgressListener l : progressListeners) {
				l.setMessage(new GenericEvent<String>(this, message));
			}
		}
	}

	/**
	 * The percentage is passed on as given, with no range check.
	 */
	protected void fireSetPercentage(double percentage) {
		if (reporting)
			for (ProgressListener l : progressListeners)
				l.setPercentage(new GenericEvent<Double>(this, percentage));
	}

	@Override
	public void addProgressListener(ProgressListener listener) {
		progressListeners.add(listener);
	}

	@Override
	public void removeProgressListener(ProgressListener listener) {
		progressListeners.remove(listener);
	}
}
