/*
 * Runs doWork off the event dispatch thread, with whenStarting run on that thread first; done then
 * calls whenFinished, then either whenDone with the result or whenException after logging.
 */
package com.jalderia.erfsa.client.gui.util;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.LoggerFactory;

public abstract class SwingBackgroundTask<T> extends SwingWorker<T, Void> {

	public abstract T doWork() throws Exception;

	public void whenStarting() {

	}

	public void whenFinished() {

	}

	public void whenException(Throwable exception) {

	}

	public void whenDone(T result) throws Exception {

	}

	@Override
	protected final T doInBackground() throws Exception {
		// invokeAndWait makes the worker thread wait, so doWork never starts before whenStarting
		// returns.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				whenStarting();
			}
		});
		return doWork();
	}

	@Override
	protected final void done() {

		whenFinished();

		try {
			whenDone(get());
		} catch (ExecutionException ee) {
			LoggerFactory.getLogger(SwingBackgroundTask.class).error("Error while doWork", ee);
			// Hands over the unwrapped doWork failure; an exception thrown by whenDone itself
			// falls to the next catch.
			whenException(ee.getCause());
		} catch (Exception e) {
			LoggerFactory.getLogger(SwingBackgroundTask.class).error("Error while performing swing background task", e);
			whenException(e);
		}
	}

}
