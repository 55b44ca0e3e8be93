/*
 * Runs doWork on a background thread with no result; done fetches the outcome only so a failure is
 * logged, reporting the underlying cause when doWork threw.
 */
package com.jalderia.erfsa.client.gui.util;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.slf4j.LoggerFactory;

public abstract class SwingSimpleTask extends SwingWorker<Void, Void> {

	public abstract void doWork() throws Exception;

	@Override
	protected final Void doInBackground() throws Exception {
		doWork();
		return null;
	}

	@Override
	protected final void done() {
		try {
			get();
		} catch (ExecutionException ee) {
			LoggerFactory.getLogger(SwingSimpleTask.class).error("Error while performing swing task", ee.getCause());
		} catch (Exception e) {
			LoggerFactory.getLogger(SwingSimpleTask.class).error("Error while performing swing task", e);
		}

	}

}
