/*
 * Delays tasks on one shared background timer thread and then posts them to the Swing event queue
 * or the JavaFX application thread. Named tasks are kept in a map guarded by the instance lock, so
 * at most one task per name is pending: scheduling a name again cancels the earlier task. An
 * optional cap stops repeated rescheduling from pushing the run past a limit counted from the
 * first scheduling. Each timer callback removes its own map entry before posting, so isScheduled
 * turns false once the task has been handed to the UI thread.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

public class DefaultUiScheduler implements UiScheduler {

    private final static DefaultUiScheduler AWT_INSTANCE;
    private final static DefaultUiScheduler JFX_INSTANCE;
    
    static {
        // The AWT and JavaFX instances share this one timer thread, but each keeps its own map of
        // named tasks.
        ScheduledExecutorService actualExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "UiScheduler");
            }
        });
        
        AWT_INSTANCE = new DefaultUiScheduler(actualExecutor, true);
        JFX_INSTANCE = new DefaultUiScheduler(actualExecutor, false);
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
    private final Map<String, ScheduledTask> scheduledTasks = new HashMap<>();
    private final boolean isAwt;

    public DefaultUiScheduler(ScheduledExecutorService executor, boolean isAwt) {
        this.executor = executor;
        this.isAwt = isAwt;
    }

    private void runInCorrectThread(String name, Runnable runnable) {
        if (name != null) {
            scheduledTasks.remove(name);
        }
        if (isAwt) {
            SwingUtilitiesSellenia.invokeLater(runnable);
        } else {
            Platform.runLater(runnable);
        }
    }
    
    @Override
    public void cancel(String name) {
        doCancel(name);
    }
    
    /**
     * Synchronized because the HashMap is used both by callers and by the timer thread.
     * cancel(false) does not interrupt a callback that has already started, so such a task may
     * still be posted. The removed task is returned so that schedule can reuse its first
     * scheduling time.
     */
    private synchronized Optional<ScheduledTask> doCancel(String name) {
        if (name != null) {
            ScheduledTask task = scheduledTasks.remove(name);
            if (task != null) {
                task.future.cancel(false);
                return Optional.of(task);
            }
        }
        return Optional.empty();
    }

    @Override
    public void schedule(Runnable runnable, long delayMs) {
        schedule(null, runnable, delayMs);
    }

    @Override
    public void schedule(String name, Runnable runnable, long delayMs) {
        schedule(name, runnable, delayMs, -1);
    }
    
    @Override
    public synchronized void schedule(String name, Runnable runnable, long delayMs, long maxDelayMs) {
        Optional<ScheduledTask> oldTask = doCancel(name); // Only one task per name
        // nanoTime is used because only elapsed time matters, and it is not affected by changes to
        // the wall clock.
        long originalSchedulingNanos = System.nanoTime();
        // The cap applies only when maxDelayMs is positive and an earlier task with this name was
        // still pending; the three-argument overload passes -1 to turn it off. Example: with a cap
        // of 1000 ms, a reschedule 700 ms after the first with a delay of 500 ms gets min(500,
        // 300) = 300 ms, so the task still runs 1000 ms after the first scheduling. Once the cap
        // has passed, the delay becomes 0.
        if (maxDelayMs > 0 && oldTask.isPresent()) {
            long timeFromOriginalToCancelSchedulingMs = (originalSchedulingNanos - oldTask.get().originalSchedulingNanos) / 1_000_000;
            long timeFromOriginalToScheduleMaxMs = maxDelayMs - timeFromOriginalToCancelSchedulingMs;
            delayMs = Math.min(delayMs, Math.max(timeFromOriginalToScheduleMaxMs, 0));
            // The first scheduling time is carried forward, so later reschedules are still capped
            // from the first scheduling and not from this one.
            originalSchedulingNanos = oldTask.get().originalSchedulingNanos;
        }
        // The one-element array lets the callback refer to its own ScheduledTask, which can only
        // be created after executor.schedule has returned the future.
        ScheduledTask[] self = new ScheduledTask[1];
        ScheduledFuture<?> future = executor.schedule(() -> {
            // This method holds the lock until the entry is stored, so a callback that fires at
            // once waits here and then finds its own task.
            synchronized (this) {
                if (name != null) {
                    // The two-argument remove deletes the entry only if it is still this task, so
                    // a stale callback never removes a newer task with the same name.
                    scheduledTasks.remove(name, self[0]);
                }
            }
            // The name is passed as null because the entry has already been removed above.
            runInCorrectThread(null, runnable);
        }, delayMs, TimeUnit.MILLISECONDS);
        // Unnamed tasks are not tracked, so they cannot be cancelled or queried.
        if (name != null) {
            self[0] = new ScheduledTask(this, future, originalSchedulingNanos);
            scheduledTasks.put(name, self[0]);
        }
    }
    
    @Override
    public synchronized boolean isScheduled(String name) {
        return scheduledTasks.get(name) != null;
    }
    
    /**
     * Stores the future used for cancelling and the first scheduling time used by the cap.
     */
    static class ScheduledTask {
        final ScheduledFuture<?> future;
        final long originalSchedulingNanos;
        
        public ScheduledTask(DefaultUiScheduler parent, ScheduledFuture<?> future, long originalSchedulingNanos) {
            super();
            this.future = future;
            this.originalSchedulingNanos = originalSchedulingNanos;
        }
    }
}
