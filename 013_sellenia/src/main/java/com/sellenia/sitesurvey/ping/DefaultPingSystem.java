/*
 * Keeps at most one ping session and applies every change to it on a single executor thread, so
 * calls take effect in the order they were made, without locks. Starting stops and reports any old
 * session before making a new one, and a host change restarts only a session that is already
 * running.
 */
package com.sellenia.sitesurvey.ping;

import com.sellenia.accesspoint.ActiveSurveySettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class DefaultPingSystem implements PingSystem {

    static final Logger LOGGER = Logger.getLogger(DefaultPingSystem.class);

    final List<PingListener> pingListeners = new CopyOnWriteArrayList<>();
    private volatile Thread executorThread;
    /**
     * The factory records each thread it creates, so isExecutorThread can recognise code that is
     * already running inside the executor.
     */
    final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        executorThread = new Thread(task, "PingSystemExecutor");
        return executorThread;
    });

    private boolean isExecutorThread() {
        if (executorThread == null) {
            return false;
        }
        return Thread.currentThread().equals(executorThread);
    }

    private PingSession currPingSession = null;

    private final AtomicInteger initializingCtr = new AtomicInteger(0);

    volatile String host = null;

    @Override
    public void setHost(String newHost) {
        executor.execute(() -> {
            final boolean hasHostChanged;
            // Compares null-safely: null against null is no change, while any other pair of
            // differing values counts as a change.
            if (host == null) {
                hasHostChanged = newHost != null;
            } else {
                hasHostChanged = !host.equals(newHost);
            }
            if (hasHostChanged) {
                host = newHost;
                if (currPingSession != null) {
                    startSafe();
                }
            }
        });
    }

    @Override
    public void start() {
        executor.execute(() -> startSafe());
    }

    private void startSafe() {
        // The previous session is stopped and listeners hear stopped before its replacement is
        // created.
        initializingCtr.incrementAndGet();
        stopSafe();
        this.currPingSession = new PingSession(this);
    }

    @Override
    public void stop() {
        executor.execute(() -> stopSafe());
    }

    private void stopSafe() {
        final PingSession tmpPingSession = this.currPingSession;
        if (tmpPingSession != null) {
            tmpPingSession.stop();
            this.currPingSession = null;
            for (final PingListener listener : pingListeners) {
                listener.stopped();
            }
        }
    }

    private static final int PING_ERROR_SLEEP_TIME_SECONDS = 2;

    @Override
    public void addPingListener(PingListener pingListener) {
        executor.execute(() -> {
            pingListeners.add(pingListener);

            // A listener added while a session is active learns the host at once, instead of
            // waiting for a later start.
            final PingSession tmpPingSession = currPingSession;
            if (tmpPingSession != null) {
                if (tmpPingSession.remoteHost != null) {
                    pingListener.started(tmpPingSession.remoteHost);
                }
            }
        });
    }

    @Override
    public void removePingListener(PingListener pingListener) {
        executor.execute(() -> {
            pingListeners.remove(pingListener);
        });
    }

    @Override
    public boolean isRunning() {
        if (executor.isShutdown()) {
            return false;
        }
        // Waiting on the latch from the executor thread itself would block forever, because the
        // probe could only run after this task returns.
        if (isExecutorThread()) {
            return currPingSession != null;
        }
        final AtomicBoolean ab = new AtomicBoolean(false);
        final CountDownLatch latch = new CountDownLatch(1);
        executor.execute(() -> {
            ab.set(currPingSession != null);
            latch.countDown();
        });
        try {
            // A probe that does not run within 30 seconds is reported as an error rather than as a
            // false answer.
            if (latch.await(30, TimeUnit.SECONDS)) {
                return ab.get();
            } else {
                throw new RuntimeException("Ping system executor is blocked");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while waiting for ping system executor", e);
        }
    }

    @Override
    public void activeSurveyConfigurationChanged(ActiveSurveySettings activeSurvey) {
    }

    @Override
    public void shutdown() {
        // stop is queued before shutdown, and shutdown still runs tasks that are already queued,
        // so the session gets stopped; later execute calls are rejected by the executor.
        stop();
        executor.shutdown();
    }

}
