/*
 * Tracks whether application-wide scanning is on and runs listeners when it flips. A request
 * passes through three atomic flags, scanningModeActive, pendingState and state, inside a
 * synchronized update, so listeners fire once per real change. Example: starting from false,
 * setScanningModeActive(true) sets all three to true and runs the listeners; a repeated true call
 * changes nothing.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.sitesurvey.license.features.FeatureManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultApplicationScanningState implements ApplicationScanningState {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationScanningState.class);

    private final AtomicLong lastExecutionId = new AtomicLong(0);
    private final AtomicBoolean scanningModeActive = new AtomicBoolean(false);
    private final AtomicBoolean pendingState = new AtomicBoolean(false);
    private final AtomicBoolean state = new AtomicBoolean(false);
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void setScanningModeActive(boolean active) {
        // While the external adapters feature is disabled, every request becomes false, so
        // scanning cannot turn on.
        if (FeatureManager.getInstance().isDisabled(FeatureManager.Feature.EXTERNAL_ADAPTERS)) {
            active = false;
        }
        // compareAndSet(!active, active) succeeds only when the stored value differs, so a
        // repeated request skips the update.
        if (scanningModeActive.compareAndSet(!active, active)) {
            updateState();
        }
    }

    private synchronized void updateState() {
        boolean active = scanningModeActive.get();
        if (pendingState.compareAndSet(!active, active)) {
            if (lastExecutionId.incrementAndGet() != lastExecutionId.get()) {
                // There is a new execution in progress, do not execute this one
                return;
            }

            if (state.compareAndSet(!pendingState.get(), pendingState.get())) {
                LOGGER.debug("Application scanning state changing to: " + state.get());
                // Listeners run on the calling thread while the lock is held. A listener's failure
                // is logged so the rest still run, and the copy-on-write list lets listeners be
                // added or removed during the loop.
                listeners.forEach(r -> {
                    try {
                        r.run();
                    } catch (Throwable t) {
                        LOGGER.error("Unexpected exception when changing application scanning state.", t);
                    }
                });
            }
        }
    }

    @Override
    public boolean getState() {
        return state.get();
    }

    @Override
    public void addStateListener(Runnable runnable) {
        listeners.add(runnable);
    }

    @Override
    public void removeStateListener(Runnable runnable) {
        listeners.remove(runnable);
    }
}
