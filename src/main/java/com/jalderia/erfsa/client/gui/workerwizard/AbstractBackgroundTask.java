/*
 * Runs a task's onExecute body on its own worker thread and reports its life cycle to task and
 * exception listeners. execute checks that the task is initialized and idle, calls reset, then
 * starts a thread that fires BEFORE_EXECUTION, runs onExecute, sets the final flags and fires
 * AFTER_EXECUTION. The volatile flags are shared between the calling thread and the worker.
 * Throwables go to fireTaskEvent(Throwable), where exception listeners decide whether they are
 * fatal and handled.
 */
package com.jalderia.erfsa.client.gui.workerwizard;

import com.jalderia.erfsa.client.gui.workerwizard.events.ExceptionEvent;
import com.jalderia.erfsa.client.gui.workerwizard.events.TaskEvent;
import com.jalderia.erfsa.client.gui.workerwizard.events.TaskEventKind;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.ExceptionListener;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.TaskListener;

import java.util.HashSet;
import java.util.Map;

public abstract class AbstractBackgroundTask implements BackgroundTask {
	/**
	 * HashSet keeps each listener once, so adding it twice still notifies it once; notification
	 * order follows HashSet iteration and is not fixed.
	 */
	private final HashSet<TaskListener> taskListeners = new HashSet<TaskListener>();
	private final HashSet<ExceptionListener> exceptionListeners = new HashSet<ExceptionListener>();
	/**
	 * Set by execute and cleared by the worker itself as its last step, after AFTER_EXECUTION has
	 * fired.
	 */
	private volatile Thread workerThread = null;

	private volatile String shortDescription = "";
	private volatile boolean initialized = false;
	private volatile boolean running = false;
	private volatile boolean finished = false;
	private volatile boolean failed = false;

	@Override
	public synchronized void reset() throws IllegalStateException {
		// A finished task may be reset only when isRepeatable is true; a task that has not
		// finished can always be reset while idle.
		if (isFinished() && !isRepeatable())
			throw new IllegalStateException(
					"Can't reset task! The task is not repeatable! Once it's finished it cannot be rerun or reset.");
		if (isRunning())
			throw new IllegalStateException("Can't reset task! Reset is not possible while the task is running!!");

		// Only the outcome flags are cleared; initialized and shortDescription keep their values.
		finished = false;
		failed = false;
	}

	protected void onBeforeExecution() {
		fireTaskEvent(TaskEventKind.BEFORE_EXECUTION, null);
	}

	protected void onAfterExecution() {
		fireTaskEvent(TaskEventKind.AFTER_EXECUTION, null);
	}

	protected abstract void onExecute(Map<String, Object> binding) throws Exception;

	@Override
	public synchronized void execute(Map<String, Object> binding) throws Exception {
		if (isRunning())
			throw new IllegalStateException("Can't execute task! The task is already running.");

		if (!isInitialized())
			throw new IllegalStateException("Can't execute task! The task hasn't been initialized!");

		// Clears failed from an earlier run, and also makes execute of a finished non-repeatable
		// task throw IllegalStateException.
		this.reset();

		// The custom thread group sends throwables that escape run to the exception listeners.
		workerThread = new Thread(new BackgroundTaskTaskThreadGroup(), new java.lang.Runnable() {
			@Override
			public void run() {
				AbstractBackgroundTask.this.onBeforeExecution();

				// running is already set by execute() before the worker starts, so isRunning()
				// is true as soon as execute() returns.
				AbstractBackgroundTask.this.finished = false;
				AbstractBackgroundTask.this.running = true;
				try {
					// A throwable from onExecute goes to the exception listeners instead of ending
					// the thread, so the flags below and AFTER_EXECUTION still follow.
					AbstractBackgroundTask.this.onExecute(binding);
				} catch (Throwable ex) {
					AbstractBackgroundTask.this.fireTaskEvent(ex);
				}
				// The flags are final before AFTER_EXECUTION fires, so listeners can read
				// isFinished and isFailed from that event.
				AbstractBackgroundTask.this.running = false;
				AbstractBackgroundTask.this.finished = true;

				AbstractBackgroundTask.this.onAfterExecution();

				AbstractBackgroundTask.this.workerThread = null;
			}
		});
		running = true;
		workerThread.start();
	}

	protected Thread getWorkerThread() {
		return workerThread;
	}

	@Override
	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	protected synchronized void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public boolean isFailed() {
		return failed;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public abstract boolean isRepeatable();

	@Override
	public void addTaskListener(TaskListener listener) {
		taskListeners.add(listener);
	}

	@Override
	public void removeTaskListener(TaskListener listener) {
		taskListeners.remove(listener);
	}

	protected void fireTaskEvent(TaskEventKind event, Object tag) {
		for (TaskListener l : taskListeners)
			l.taskEventOccurred(new TaskEvent(this, event, tag));
	}

	@Override
	public void addExceptionListener(ExceptionListener listener) {
		exceptionListeners.add(listener);
	}

	@Override
	public void removeExceptionListener(ExceptionListener listener) {
		exceptionListeners.remove(listener);
	}

	/**
	 * Each exception listener gets its own ExceptionEvent; handled starts false and carries the
	 * verdict of earlier listeners to the next one, and failed becomes true if any listener marks
	 * the event fatal.
	 */
	protected void fireTaskEvent(Throwable ex) {
		boolean handled = false;
		if (exceptionListeners.size() > 0) {
			for (ExceptionListener l : exceptionListeners) {
				ExceptionEvent event = new ExceptionEvent(this, ex);
				event.setHandled(handled);

				l.exceptionThrown(event);
				// Example: listener A sets handled but not fatal, then B sets fatal; failed ends
				// true, handled ends true and no INSTANT_ERROR fires.
				failed |= event.isFatal();

				handled |= event.isHandled();
			}
		} else
			failed |= true; // nobody catches the exception => it's fatal!

		// With no listener, or none setting handled, task listeners get INSTANT_ERROR with the
		// throwable as tag.
		if (!handled)
			fireTaskEvent(TaskEventKind.INSTANT_ERROR, ex);
	}

	class BackgroundTaskTaskThreadGroup extends ThreadGroup {
		public BackgroundTaskTaskThreadGroup() {
			super("AbstractBackgroundTask Exception Handler");
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			fireTaskEvent(e);
		}
	}
}
