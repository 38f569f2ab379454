/*
 * Wraps a task so that calls to run can be held back while one or more blockers are active. A run
 * requested while blocked is remembered and performed once, when the last unblock brings the count
 * back to zero. Calls to block and unblock must be paired, and the count and the pending flag are
 * atomics so different threads can use them.
 */
package com.sellenia.sitesurvey.util;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BlockableRunnable implements Runnable {

    private final Runnable runnable;
    private final AtomicInteger blockingCount = new AtomicInteger(0);
    private final AtomicBoolean mustRunAfterUnblocked = new AtomicBoolean(false);

    public BlockableRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (isBlocked()) {
            mustRunAfterUnblocked.set(true);
        } else {
            runnable.run();
        }
    }

    public void block() {
        blockingCount.incrementAndGet();
    }

    public void unblock() {
        int newValue = blockingCount.decrementAndGet();
        // Going below zero means unblock was called more often than block, so the count is put
        // back to zero before throwing and the wrapper stays usable.
        if (newValue < 0) {
            blockingCount.incrementAndGet();
            throw new IllegalStateException("error in nesting block/unblocks");
        } else if (newValue == 0 && mustRunAfterUnblocked.getAndSet(false)) {
            runnable.run();
        }
    }

    private boolean isBlocked() {
        return blockingCount.get() > 0;
    }

    /**
     * @param dataChanged if true, run after unblocked
     */
    public void isDataChanged(boolean dataChanged) {
        // Sets the pending flag directly. True makes the next unblock that reaches zero run the
        // task even if run was never called, and false drops a pending run.
        mustRunAfterUnblocked.set(dataChanged);
    }
}
