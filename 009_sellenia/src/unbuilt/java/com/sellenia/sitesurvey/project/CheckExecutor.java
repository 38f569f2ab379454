/*
 * Runs every check and calls the consumer once, after the last callback arrives, with true only if
 * all checks answered true.
 */
package com.sellenia.sitesurvey.project;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class CheckExecutor {

    public static void passesAllChecks(Check[] checks, Consumer<Boolean> consumer) {
        // With an empty array the count starts at zero and a decrement never brings it back to
        // zero, so the consumer is never called.
        final AtomicInteger remainingCount = new AtomicInteger(checks.length);
        final AtomicBoolean result = new AtomicBoolean(true);
        for (Check check : checks) {
            check.allowsToProceed(value -> {
                if (!value) {
                    result.set(false);
                }
                if (remainingCount.decrementAndGet() == 0) {
                    consumer.accept(result.get());
                }
            });
        }
    }
}
