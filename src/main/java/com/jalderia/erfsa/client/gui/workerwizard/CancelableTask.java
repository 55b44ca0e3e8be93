/*
 * Adds cancelation to a reporting background task. cancel interrupts the worker thread between
 * BEFORE_CANCEL and AFTER_CANCELED task events, so onExecute must notice the interrupt itself to
 * stop. A subclass can switch cancelable while running, and reset restores it to its constructor
 * value and clears canceled.
 */
package com.jalderia.erfsa.client.gui.workerwizard;

import com.jalderia.erfsa.client.gui.workerwizard.events.GenericEvent;
import com.jalderia.erfsa.client.gui.workerwizard.events.TaskEventKind;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.CancelableStateListener;

import java.util.HashSet;

public abstract class CancelableTask extends ReportingTask implements Cancelable {
	private final HashSet<CancelableStateListener> stateListeners = new HashSet<CancelableStateListener>();
	/**
	 * Constructor value that reset copies back into cancelable.
	 */
	private volatile boolean initCancelable = true;
	private volatile boolean cancelable = true;
	private volatile boolean canceled = false;

	protected CancelableTask(boolean reporting, boolean reportingDetails, boolean cancelable) {
		super(reporting, reportingDetails);

		this.initCancelable = cancelable;
		this.cancelable = cancelable;
	}

	@Override
	public synchronized void reset() throws IllegalStateException {
		super.reset();
		// super.reset runs first, so a refused reset leaves the cancel state unchanged.
		cancelable = initCancelable;
		canceled = false;
	}

	protected void onCancel() {
		fireTaskEvent(TaskEventKind.BEFORE_CANCEL, null);
	}

	protected void onCanceled() {
		fireTaskEvent(TaskEventKind.AFTER_CANCELED, null);
	}

	@Override
	public synchronized void cancel() {
		// Does nothing when no worker exists or cancelation is switched off; the worker thread is
		// null before execute and after its AFTER_EXECUTION step.
		if (getWorkerThread() != null && cancelable) {
			onCancel();
			try {
				getWorkerThread().interrupt();

				canceled = true;

				onCanceled();
			} catch (Exception ex) {
				// If interrupting or an AFTER_CANCELED listener throws, the task is not reported
				// as canceled.
				canceled = false;
			}
		}
	}

	@Override
	public boolean isCancelable() {
		return cancelable;
	}

	protected synchronized void setCancelable(boolean cancelable) {
		// Listeners hear only real changes; setting the same value twice fires nothing.
		if (this.cancelable != cancelable) {
			this.cancelable = cancelable;

			fireCancelStateChanged(cancelable);
		}
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void addCancelableStateListener(CancelableStateListener listener) {
		stateListeners.add(listener);
	}

	@Override
	public void removeCancelableStateListener(CancelableStateListener listener) {
		stateListeners.remove(listener);
	}

	protected void fireCancelStateChanged(boolean newState) {
		for (CancelableStateListener l : stateListeners)
			l.stateChanged(new GenericEvent<Boolean>(this, newState));
	}
}
