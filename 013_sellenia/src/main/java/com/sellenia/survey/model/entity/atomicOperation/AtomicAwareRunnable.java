package com.sellenia.survey.model.entity.atomicOperation;

/**
 * Runs the wrapped runnable at once when no atomic operation is running, else once when the running
 * operation completes (however often it is asked to run meanwhile). A run asked for while the wrapped runnable is
 * running (it fires what asks for it again, as the handle system's cache clearer does) is dropped.
 */
public class AtomicAwareRunnable implements Runnable {

    private final Runnable runnable;
    private AtomicOperation pendingFor;
    private boolean running;

    public AtomicAwareRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        final AtomicOperation current = AtomicOperation.current();
        if (!current.isActive() || current.isCompleting()) {
            runOnce();
            return;
        }
        if (pendingFor == current) {
            return;
        }
        pendingFor = current;
        current.registerListener(() -> {
            pendingFor = null;
            runOnce();
        });
    }

    private void runOnce() {
        if (running) {
            return;
        }
        running = true;
        try {
            runnable.run();
        } finally {
            running = false;
        }
    }
}
