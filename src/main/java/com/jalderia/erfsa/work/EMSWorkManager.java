/*
 * Runs Runnable tasks on a fixed-size pool with an unbounded queue, and can refuse a task when one
 * of the same class is already running. The inner ThreadPool records the class of the task each
 * worker thread runs, keyed by thread name. beforeExecute adds that entry and afterExecute removes
 * it on the same thread. submitSingletonTask reads the map through getActiveTasksByClass before it
 * calls execute. MyFutureTask keeps the Runnable given to submit, so the class that is recorded
 * and logged is the task's own class rather than the wrapper's.
 */
package com.jalderia.erfsa.work;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMSWorkManager
{
    private Logger logger = LoggerFactory.getLogger(EMSWorkManager.class);
    private final ThreadPool threadPool;

    public EMSWorkManager(int maxPoolSize)
    {
        logger.info("Initializing EMS thread pool with pool size: " + maxPoolSize);
        threadPool = new ThreadPool(maxPoolSize);
    }

    public void shutdown()
    {
        // in case of shutdown, force to terminate all tasks
        logger.info("Trying to shutdown thread pool ...");
        // shutdownNow interrupts running workers and returns the tasks that never started; that
        // list is dropped here.
        threadPool.shutdownNow();
        logger.info("Thread pool shutdown completed");
    }

    /**
     * Only tasks a worker has already started are counted, so a task of the same class still
     * waiting in the queue does not cause a rejection.
     */
    public void submitSingletonTask(Runnable task)
    {
        // A nonzero count means a running task whose class is this task's class or a subclass of
        // it; a rejected task is only logged and the caller gets no signal.
        int count = threadPool.getActiveTasksByClass(task.getClass());
        if (count != 0) {
            logger.warn("Rejecting singleton task: " + task);
            return;
        }
        threadPool.execute(task);
    }

    public void submitTask(Runnable task)
    {
        threadPool.execute(task);
    }

    /**
     * This private class holds the EMSWorkManager thread poool
     */
    private class ThreadPool extends ThreadPoolExecutor
    {
        /**
         * Keyed by thread name, so each worker has at most one entry; a concurrent map lets
         * submitting threads read it while workers update it.
         */
        private Map<String, Class<?>> activeTasks = new ConcurrentHashMap<>();

        public ThreadPool(int poolSize)
        {
            // a fixed-size thread pool: core-size = max-size
            // LinkedBlockingQueue with capacity Integer.MAX_VALUE
            super(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        /**
         * Used by submit(), not execute(); the wrapper keeps the original Runnable so getTaskType
         * can report its class.
         */
        @Override
        protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value)
        {
            return new MyFutureTask<>(runnable, value);
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r)
        {
            super.beforeExecute(t, r);
            Class<?> taskType = getTaskType(r);
            logger.info("Starting " + taskType.getName());
            activeTasks.put(t.getName(), taskType);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t)
        {
            super.afterExecute(r, t);
            // afterExecute runs on the worker thread itself, so this name is the same key that
            // beforeExecute stored for t.
            activeTasks.remove(Thread.currentThread().getName());
            Class<?> taskType = getTaskType(r);
            // Tasks passed to execute() are not wrapped, so their exceptions reach here as t;
            // tasks wrapped by submit() in a FutureTask report t as null.
            if (t == null) {
                logger.info("Finished " + taskType.getName(), t);
            } else {
                logger.error("Error while executing " + taskType.getName(), t);
            }
        }

        public int getActiveTasksByClass(Class<?> filter)
        {
            Collection<Class<?>> tasks = activeTasks.values();
            List<Class<?>> matchedTasks = new ArrayList<>();
            for (Class<?> clazz : tasks) {
                // isAssignableFrom also accepts subclasses: with filter A, a running task of
                // subclass B of A counts, while an unrelated class does not.
                if (filter.isAssignableFrom(clazz)) {
                    matchedTasks.add(clazz);
                }
            }
            return matchedTasks.size();
        }

        private Class<?> getTaskType(Runnable r)
        {
            if (r == null) {
                return null;
            }
            if (r instanceof MyFutureTask) {
                return ((MyFutureTask<?>) r).getDelegate().getClass();
            }
            return r.getClass();
        }
    }

    private static class MyFutureTask<V> extends FutureTask<V>
    {
        private Runnable delegate;

        public MyFutureTask(Runnable runnable, V result)
        {
            super(runnable, result);
            this.delegate = runnable;
        }

        public Runnable getDelegate()
        {
            return this.delegate;
        }
    }
}
