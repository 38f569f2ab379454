/*
 * Shows a modal progress dialog for each reported task and keeps the dialogs in a map keyed by
 * task id. taskStarted and taskCompleted do not act on the caller's thread. They put runnables on
 * a queue, and a single-thread worker drains the queue in FIFO order. The dialog calls themselves
 * run on a cached thread pool. taskUpdated skips the queue and reads the map directly. The map is
 * shared by caller, worker and pool threads, so every access synchronizes on it.
 */
package com.sellenia.sitesurvey.ui.progress;

import com.sellenia.concurrency.ProgressCancellationHandle;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.ModalDialogTaskProgressMonitor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

import org.apache.log4j.Logger;

public class ProgressReporter implements ProgressListener {

    static final Logger LOGGER = Logger.getLogger(ProgressReporter.class);

    private final WindowContext parent;
    /**
     * Runs each monitor's taskStarted and the completion lookup off the queue worker, so one
     * dialog call cannot hold up the queue.
     */
    private ExecutorService reporterExecutor = Executors.newCachedThreadPool();
    /**
     * Unbounded, so put does not wait for space; it can only fail by interruption.
     */
    LinkedBlockingQueue<Runnable> queue;
    /**
     * Holds one monitor per started task. It is filled on the queue worker and emptied on a pool
     * thread.
     */
    private Map<Object, ModalDialogTaskProgressMonitor> tasksDialogs;

    public ProgressReporter(WindowContext parent) {
        this.parent = parent;
        this.queue = new LinkedBlockingQueue<>();
        this.tasksDialogs = new HashMap<>();

        final ExecutorService service = Executors.newSingleThreadExecutor();
        // The worker takes one runnable, runs it, then submits itself again, so queued actions run
        // strictly one after another. If the resubmission is rejected, the loop stops and only a
        // debug line is logged.
        service.execute(new Runnable() {
            public void run() {
                try {
                    // An interruption while waiting skips this round, and the resubmission below
                    // still runs.
                    queue.take().run();
                } catch (InterruptedException e) {
                    // just retry
                    LOGGER.debug("queueWorker interrupted", e);
                }
                try {
                    service.execute(this);
                } catch (RejectedExecutionException e) {
                    LOGGER.debug("queueWorker rejected execution", e);
                }
            }
        });
    }


    @Override
    public void taskStarted(Object taskId, String name, String message, ProgressCancellationHandle cancellationHandle) {
        // Because this runs on the queue worker, the put into the map happens before any later
        // queued completion for the same id is handled.
        Runnable runnable = () -> {
            ModalDialogTaskProgressMonitor monitor = new ModalDialogTaskProgressMonitor(parent, name, message,
                                                                                        cancellationHandle);
            reporterExecutor.execute(() -> {
                monitor.taskStarted();
            });

            synchronized (tasksDialogs) {
                tasksDialogs.put(taskId, monitor);
            }
        };

        try {
            // If the caller is interrupted here, the start is logged and dropped, so no dialog is
            // ever created for this id.
            queue.put(runnable);
        } catch (InterruptedException e) {
            LOGGER.error("Interrupted", e);
        }
    }

    @Override
    public void taskCompleted(Object taskId) {
        Runnable runnable = () -> {
            // The removal runs on a pool thread. A completion with no matching start throws
            // IllegalStateException there, not to the caller.
            reporterExecutor.execute(() -> {
                ModalDialogTaskProgressMonitor monitor;
                synchronized (tasksDialogs) {
                    monitor = tasksDialogs.remove(taskId);
                }
                if (monitor == null) {
                    throw new IllegalStateException("did not find dialog for task id " + taskId);
                }
                monitor.taskCompleted();
            });
        };
        try {
            queue.put(runnable);
        } catch (InterruptedException e) {
            LOGGER.error("Interrupted", e);
        }
    }

    @Override
    public void taskUpdated(Object taskId, int step, int totalWork, int worked, String message) {
        ModalDialogTaskProgressMonitor monitor;
        synchronized (tasksDialogs) {
            monitor = tasksDialogs.get(taskId);
        }
        // Updates that arrive before the queued start has registered the monitor, or after
        // completion removed it, are silently ignored.
        if (monitor == null) {
            return;
        }
        monitor.taskUpdated(step, totalWork, worked, message);
    }

}
