/*
 * Runs tasks on a supplied executor and sends their start, progress and completion to registered
 * listeners. Each submitted task is wrapped so that taskStarted fires before it runs and
 * taskCompleted fires after it, even when it throws, with the task object itself as the id. While
 * a task runs, Task binds the thread to an inner adapter, so progress reported through
 * Task.currentTask() comes back here and is passed to the same listener list.
 */
package com.sellenia.concurrency;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import org.slf4j.LoggerFactory;

public class DefaultProgressReportingWorker implements ProgressReportingWorker {

    private final Executor executor;
    /**
     * Copy-on-write: each loop below walks a snapshot, so addListener can run while worker threads
     * are firing events.
     */
    private final List<ProgressListener> listenerList = new CopyOnWriteArrayList<ProgressListener>();
    
    /**
     * Adapter handed to Task.start; its three callbacks route back into this worker's broadcast
     * methods.
     */
    ProgressListener progressListener;

    public DefaultProgressReportingWorker(Executor anExecutor) {
        this.executor = anExecutor;
        progressListener = new ProgressListener() {
            public void taskCompleted(Object taskId) {
                fireTaskCompleted(taskId);
            }
            public void taskStarted(Object taskId, String title, String description, ProgressCancellationHandle cancelHandle) {
                fireTaskStarted(taskId, title, description, cancelHandle);
            }
            public void taskUpdated(Object taskId, int value, int max, int millis, String description) {
                DefaultProgressReportingWorker.this.taskUpdated(taskId, value, max, millis, description);
            }
        };
    }

    public void run(final Runnable runnable, final String title, final String description, final ProgressCancellationHandle cancelHandle) {
        executor.execute(new Runnable() {
            public void run() {
                fireTaskStarted(runnable, title, description, cancelHandle);
                // Binds this thread to the adapter so code inside the runnable can report progress
                // via Task.currentTask(); Task.start throws if the thread already has an active
                // task.
                Task.start(runnable, progressListener);
                try {
                    runnable.run();
                }
                finally {
                    // Unbinding in finally lets a reused executor thread start its next task;
                    // without it the next Task.start on this thread would throw.
                    Task.end();
                    fireTaskCompleted(runnable);
                }
            }
        });
    }
    
    public void run(final WorkerTask workerTask, String title, String description, final ProgressCancellationHandle cancelHandle) {
        // The work task itself is the id, and the wrapping runnable binds and unbinds Task around
        // perform(); the start and completion events come from the private run.
        run(workerTask, new Runnable() {
            public void run() {
                Task.start(workerTask, progressListener);
                try {
                    workerTask.perform();
                }
                finally {
                    Task.end();
                }
            }
        }, title, description, cancelHandle);
    }

    private void run(final Object taskId, final Runnable task, final String title, final String description, final ProgressCancellationHandle cancelHandle) {
        executor.execute(new Runnable() {
            public void run() {
                fireTaskStarted(taskId, title, description, cancelHandle);
                try {
                    task.run();
                }
                finally {
                    fireTaskCompleted(taskId);
                }
            }
        });
    }

    void fireTaskStarted(Object taskId, String title, String description, ProgressCancellationHandle cancelHandle) {
        for (ProgressListener listener : listenerList) {
            listener.taskStarted(taskId, title, description, cancelHandle);
        }
    }
    
    public void taskStarted(Object taskId, String title, String description, ProgressCancellationHandle cancelHandle) {
        fireTaskStarted(taskId, title, description, cancelHandle);
    }

    void fireTaskCompleted(Object taskId) {
        for (ProgressListener listener : listenerList) {
            listener.taskCompleted(taskId);
        }
    }
    
    public void taskCompleted(Object taskId) {
        fireTaskCompleted(taskId);
    }
    
    public void taskUpdated(Object taskId, int value, int max, int millis, String description) {
        for (ProgressListener listener : listenerList) {
            listener.taskUpdated(taskId, value, max, millis, description);
        }
    }
    
    public void addListener(ProgressListener listener) {
        listenerList.add(listener);
    }

    /**
     * Returns once the empty task has run; whether all earlier tasks have finished by then depends
     * on the executor running tasks in submission order. Interruption and failure are only logged.
     */
    public void awaitUntilDone() {
        // Queues an empty task behind the submitted ones and waits for it to run
        FutureTask<Void> futureTask = new FutureTask<Void>(new Runnable() {
            public void run() {
            }
        }, null);
        executor.execute(futureTask);
        try {
            futureTask.get();
        } catch (InterruptedException e) {
            LoggerFactory.getLogger(getClass()).error("awaitUntilIdle interrupted", e);
        } catch (ExecutionException e) {
            LoggerFactory.getLogger(getClass()).error("awaitUntilIdle execution failed", e);
        }
    }

}
