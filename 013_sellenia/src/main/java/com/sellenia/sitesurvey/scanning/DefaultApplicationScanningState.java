/*
 * Turns two UI flags into one scanning on/off state that listeners observe asynchronously. Each
 * setter flips its flag with compareAndSet and calls updateState. updateState computes the OR of
 * both flags, records it in pendingState, and queues a task tagged with a new execution id. That
 * task commits pendingState to state and runs the listeners only if no later request has been
 * queued since.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.commons.concurrency.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Scanning is enabled while the survey mode is selected or the survey inspector is open.
 * State changes are applied on the executor; only the latest request takes effect.
 */
public class DefaultApplicationScanningState implements ApplicationScanningState {
    
    private static final Logger LOGGER = Logger.getLogger(ApplicationScanningState.class);
    
    /**
     * All instances made with the no-argument constructor share this executor, so their state
     * changes run one at a time on a single thread.
     */
    private static final ScheduledExecutorService SCANNING_STATE_EXECUTOR = 
        Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("ScanningStateExecutor"));
    
    private final Executor executor;
    
    private final AtomicLong lastExecutionId = new AtomicLong(0L);

    private final AtomicBoolean surveyInspectorOpen = new AtomicBoolean(false);
    private final AtomicBoolean surveyModeSelected = new AtomicBoolean(false);
    private final AtomicBoolean pendingState = new AtomicBoolean(false);
    
    private final AtomicBoolean state = new AtomicBoolean(false);
    
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    
    public DefaultApplicationScanningState() {
        this(SCANNING_STATE_EXECUTOR);
    }
    
    public DefaultApplicationScanningState(Executor executor) {
        this.executor = executor;
    }
    
    @Override
    public void setSurveyModeSelected(boolean selected) {
        // compareAndSet(!selected, selected) succeeds only on a real change, so repeating the
        // current value does nothing.
        if (surveyModeSelected.compareAndSet(!selected, selected)) {
            updateState();
        }
    }

    @Override
    public void setSurveyInspectorOpen(boolean open) {
        if (surveyInspectorOpen.compareAndSet(!open, open)) {
            updateState();
        }
    }

    private void updateState() {
        boolean newState = surveyInspectorOpen.get() || surveyModeSelected.get();
        // No task is queued when the combined value equals the pending one. For example, opening
        // the inspector while survey mode is already selected leaves pendingState true and queues
        // nothing.
        if (pendingState.compareAndSet(!newState, newState)) {
            long executionId = lastExecutionId.incrementAndGet();
            executor.execute(() -> {
                // update state only if the executionId matches the last request
                if (executionId != lastExecutionId.get()) {
                    return;
                }
                // The commit reads pendingState instead of a captured value, and it fires
                // listeners only if state actually flips. An exception from one listener is
                // logged, and the remaining listeners still run.
                if (state.compareAndSet(!pendingState.get(), pendingState.get())) {
                    // transition state
                    LOGGER.debug("Application scanning state changing to: " + state.get());
                    listeners.forEach(l -> {
                        try {
                            l.run();
                        } catch(Throwable t) {
                            LOGGER.error("Unexpected exception when changing application scanning state.", t);
                        }
                    });
                }
            });
        }
    }

    public boolean getState() {
        return state.get();
    }
    
    public void addStateListener(Runnable listener) {
        listeners.add(listener);
    }
    
    public void removeStateListener(Runnable listener) {
        listeners.remove(listener);
    }
}
