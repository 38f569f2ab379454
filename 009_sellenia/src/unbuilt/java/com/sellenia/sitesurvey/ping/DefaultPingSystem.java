/*
 * Runs the real ping service by funnelling every state change through one single-threaded
 * scheduled executor, so currPingSession is only read and written on that thread. Public calls
 * just post work. start replaces any session with a new PingSession; stop tears down a running
 * session and tells listeners; setHost restarts a running session when the name changes. Listeners
 * live in a copy-on-write list, so they can be iterated while the list changes.
 */
package com.sellenia.sitesurvey.ping;

import com.sellenia.support.SurveyConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultPingSystem implements PingSystem {
    static final Logger LOGGER = LoggerFactory.getLogger(DefaultPingSystem.class);
    private static final int PING_ERROR_SLEEP_TIME_SECONDS = 2;

    final List<PingListener> pingListeners = new CopyOnWriteArrayList<>();
    private volatile Thread executorThread;
    /**
     * The thread factory records the one thread it makes, which isExecutorThread compares against.
     */
    final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor((r) -> {
        executorThread = new Thread(r, "PingSystemExecutor");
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
    public void setHost(final String host) {
        executor.execute(() -> {
            // Null-safe equality check; an unchanged host, including null to null, does nothing.
            if (!(this.host == null
                    ? host == null
                    : this.host.equals(host))) {
                this.host = host;
                // When nothing is running, the new host is only stored and is used by the next
                // start.
                if (currPingSession != null) {
                    // resolve hostname and restart
                    startSafe();
                }
            }
        });
    }

    @Override
    public void start() {
        executor.execute(this::startSafe);
    }

    private void startSafe() {
        initializingCtr.incrementAndGet();
        // Stopping first means listeners see stopped before the new session's started, for example
        // when the host changes.
        stopSafe();  // stop first, in case we were already running
        currPingSession = new PingSession(this);
    }

    @Override
    public void stop() {
        executor.execute(this::stopSafe);
    }

    private void stopSafe() {
        if (currPingSession != null) {
            currPingSession.stop();
            currPingSession = null;
            for (PingListener listener : pingListeners) {
                listener.stopped();
            }
        }
    }

    @Override
    public void activeSurveyConfigurationChanged(SurveyConfiguration configuration) {
    }

    @Override
    public void addPingListener(final PingListener listener) {
        executor.execute(() -> {
            pingListeners.add(listener);
            // A listener added after the host was resolved is told about it at once; if resolution
            // is still pending, the session's run reaches it through the shared list.
            if (currPingSession != null) {
                if (currPingSession.remoteHost != null) {
                    listener.started(currPingSession.remoteHost);
                }
            }
        });
    }

    @Override
    public void removePingListener(final PingListener listener) {
        executor.execute(() -> pingListeners.remove(listener));
    }

    @Override
    public boolean isRunning() {
        if (executor.isShutdown()) {
            return false;
        }
        // Waiting on the executor from its own thread would block forever behind the current task,
        // so the field is read directly.
        if (isExecutorThread()) {
            return currPingSession != null;
        }
        // Otherwise a task reads the field on the executor while the caller waits up to 30 seconds
        // for the answer.
        final AtomicBoolean ab = new AtomicBoolean(false);
        final CountDownLatch latch = new CountDownLatch(1);
        executor.execute(() -> {
            ab.set(currPingSession != null);
            latch.countDown();
        });
        try {
            if (!latch.await(30, TimeUnit.SECONDS)) {
                throw new RuntimeException("Ping system executor is blocked");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while waiting for ping system executor", e);
        }
        return ab.get();
    }

    @Override
    public void shutdown() {
        stop();
        // The stopSafe task queued by stop still runs, since shutdown lets already submitted tasks
        // finish.
        executor.shutdown();
    }
}
