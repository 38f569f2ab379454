package com.sellenia.survey.model.entity.atomicOperation;

/**
 * Runs the wrapped runnable at once when no atomic operation is running, else once when the running
 * operation completes (however often it is asked to run meanwhile).
 */
public class AtomicAwareRunnable implements Runnable {

    private final Runnable runnable;
    private AtomicOperation pendingFor;

    public AtomicAwareRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        final AtomicOperation current = AtomicOperation.current();
        if (!current.isActive()) {
            runnable.run();
            return;
        }
        if (current.isCompleting()) {
            runnable.run();
            return;
        }
        if (pendingFor == current) {
            return;
        }
        pendingFor = current;
        current.registerListener(() -> {
            pendingFor = null;
            runnable.run();
        });
    }
}
