/*
 * Runs a set of Check objects that each report a boolean through a callback, and combines the
 * results as a logical AND. One method blocks until every check has reported. The other counts
 * reports atomically and calls the caller's callback when the last one arrives.
 */
package com.sellenia.sitesurvey.project;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

public class CheckExecutor {

    /**
     * Execute given {@link Check}s, and await all of them to complete
     * @param checks {@link Check}s to execute
     * @return true when all checks passed, false otherwise
     */
    public static boolean passesAllChecksBlocking(Check... checks) {
        // The latch is sized to the number of checks. With no checks, await returns at once and
        // the result is true. A check that never reports blocks this call until the thread is
        // interrupted.
        CountDownLatch countDownLatch = new CountDownLatch(checks.length);
        AtomicBoolean passes = new AtomicBoolean(true);
        for (Check check : checks) {
            check.allowsToProceed((result) -> {
                if(!result) {
                    passes.set(false);
                }
                countDownLatch.countDown();
            });
        }
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Logger.getLogger(CheckExecutor.class).error("Interrupted unexpectedly", e);
            passes.set(false);
        }
        return passes.get();
    }

    public static void passesAllChecks(Check[] checks, Consumer<Boolean> callback) {
        // Example: with three checks, the third report brings the counter to 0 and calls the
        // callback on whichever thread delivered that report. With an empty array the counter
        // starts at 0 and is never decremented, so the callback is never called.
        AtomicInteger countDownLatch = new AtomicInteger(checks.length);
        AtomicBoolean passes = new AtomicBoolean(true);
        for (Check check : checks) {
            check.allowsToProceed((result) -> {
                if (!result) {
                    passes.set(false);
                }
                if (countDownLatch.decrementAndGet() == 0) {
                    callback.accept(passes.get());
                }
            });
        }
    }
}
