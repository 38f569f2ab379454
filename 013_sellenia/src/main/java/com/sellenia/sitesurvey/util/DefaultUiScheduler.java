/*
 * Delays tasks on a background thread and then posts them to the Swing or JavaFX thread. A task
 * scheduled with an id replaces any pending task with the same id, and an optional maximum delay
 * limits how long repeated rescheduling can postpone it. The AWT and JavaFX instances share one
 * daemon thread, but each keeps its own map of pending ids. That map is only touched while holding
 * the instance lock.
 */
package com.sellenia.sitesurvey.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

public class DefaultUiScheduler implements UiScheduler {
    private static final DefaultUiScheduler AWT_INSTANCE;
    private static final DefaultUiScheduler JFX_INSTANCE;

    static {
        ScheduledExecutorService singleThread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, "DefaultUiSchedulerThread");
                result.setDaemon(true);
                return result;
            }
        });
        AWT_INSTANCE = new DefaultUiScheduler(singleThread, true);
        JFX_INSTANCE = new DefaultUiScheduler(singleThread, false);
    }

    public static DefaultUiScheduler getInstance() {
        return getAwtInstance();
    }

    public static DefaultUiScheduler getAwtInstance() {
        return AWT_INSTANCE;
    }

    public static DefaultUiScheduler getJfxInstance() {
        return JFX_INSTANCE;
    }

    private final ScheduledExecutorService executor;
    /**
     * Holds entries only for non-null ids. An entry is removed by cancel, by rescheduling the same
     * id, or just before its task is posted.
     */
    private final Map<String, ScheduledTask> scheduledTasks = new HashMap<>();
    private final boolean isAwt;

    public DefaultUiScheduler(ScheduledExecutorService executor, boolean isAwt) {
        this.executor = executor;
        this.isAwt = isAwt;
    }

    /**
     * The task record is passed through a one-element array because the record can only be created
     * after executor.schedule has returned the future.
     */
    private void runInCorrectThread(String taskId, ScheduledTask[] scheduledTask, Runnable task) {
        if (taskId != null) {
            // The task is no longer pending once it is about to run. Only its own entry is
            // removed, never that of a task scheduled later under the same id.
            synchronized (this) {
                scheduledTasks.remove(taskId, scheduledTask[0]);
            }
        }
        if (isAwt) {
            SwingUtilities.invokeLater(task);
        } else {
            Platform.runLater(task);
        }
    }

    @Override
    public void cancel(String taskId) {
        doCancel(taskId);
    }

    /**
     * Returns the removed record so that schedule can read when the chain of reschedulings first
     * began.
     */
    private synchronized Optional<ScheduledTask> doCancel(String taskId) {
        if (taskId != null) {
            ScheduledTask scheduledTask = scheduledTasks.remove(taskId);
            if (scheduledTask != null) {
                scheduledTask.future.cancel(false);
                return Optional.of(scheduledTask);
            }
        }
        return Optional.empty();
    }

    @Override
    public void schedule(Runnable task, long delayMillis) {
        // With a null id the task is never tracked, so it cannot be cancelled, replaced or
        // queried.
        schedule(null, task, delayMillis);
    }

    @Override
    public void schedule(String taskId, Runnable task, long delayMillis) {
        // -1 disables the maximum-delay cap.
        schedule(taskId, task, delayMillis, -1);
    }

    @Override
    public synchronized void schedule(String taskId, Runnable task, long delayMillis, long maxDelayMillis) {
        Optional<ScheduledTask> previousTask = doCancel(taskId);

        long currentNanos = System.nanoTime();
        // Example: with max 500 ms, a first scheduling 400 ms ago and a new delay of 300 ms, the
        // remaining allowance is 100 ms, so the task runs after 100 ms. Without a pending
        // predecessor, the cap restarts from now.
        if (maxDelayMillis > 0 && previousTask.isPresent()) {
            long elapsedSinceOriginalScheduleMillis = (currentNanos - previousTask.get().originalSchedulingNanos)
                    / 1_000_000L;
            long maxRemainingMillis = maxDelayMillis - elapsedSinceOriginalScheduleMillis;
            // Once the cap has passed, the task runs without further delay.
            if (maxRemainingMillis < 0) {
                maxRemainingMillis = 0;
            }
            delayMillis = Math.min(delayMillis, maxRemainingMillis);
            // Carrying the original time forward makes the cap count from the first scheduling,
            // not from the latest one.
            currentNanos = previousTask.get().originalSchedulingNanos;
        }

        // This method holds the lock, so the executor thread waits in runInCorrectThread until
        // self[0] has been set and stored. The removal there therefore always sees the record.
        ScheduledTask[] self = new ScheduledTask[1];
        ScheduledFuture<?> future = executor.schedule(() -> runInCorrectThread(taskId, self, task), delayMillis,
                TimeUnit.MILLISECONDS);
        if (taskId != null) {
            self[0] = new ScheduledTask(this, future, currentNanos);
            scheduledTasks.put(taskId, self[0]);
        }
    }

    @Override
    public synchronized boolean isScheduled(String taskId) {
        return scheduledTasks.get(taskId) != null;
    }
}
