package com.sellenia.sitesurvey.heatmap;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs an action once the delay has passed without a newer request: a request made while another
 * is still waiting replaces it, so a burst of requests runs only the last action.
 */
public class ProtectedDelayAction {

    private final long delay;
    private final TimeUnit unit;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ProtectedDelayAction");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> pending;

    public ProtectedDelayAction(long delay, TimeUnit unit) {
        this.delay = delay;
        this.unit = unit;
    }

    public synchronized void runDelayed(Runnable action) {
        if (pending != null) {
            pending.cancel(false);
        }
        pending = executor.schedule(action, delay, unit);
    }
}
