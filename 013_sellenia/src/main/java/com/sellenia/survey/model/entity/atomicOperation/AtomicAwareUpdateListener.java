package com.sellenia.survey.model.entity.atomicOperation;

import com.sellenia.commons.event.UpdateListener;

/**
 * An update listener that, while an atomic operation runs, hears its updates once, when the
 * operation completes (as AtomicAwareRunnable).
 */
public abstract class AtomicAwareUpdateListener implements UpdateListener {

    private final AtomicAwareRunnable runnable = new AtomicAwareRunnable(this::stateUpdatedAtomically);

    @Override
    public void stateUpdated() {
        runnable.run();
    }

    public abstract void stateUpdatedAtomically();
}
