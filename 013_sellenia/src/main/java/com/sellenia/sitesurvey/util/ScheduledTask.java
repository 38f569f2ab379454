/*
 * Record of one pending DefaultUiScheduler task. Its future allows cancelling, and its nanoTime
 * marks when its rescheduling chain first began, which the max-delay cap uses.
 */
package com.sellenia.sitesurvey.util;

import java.util.concurrent.ScheduledFuture;

class ScheduledTask {
    final ScheduledFuture<?> future;
    final long originalSchedulingNanos;
    
    @SuppressWarnings("unused")
    final DefaultUiScheduler scheduler;

    public ScheduledTask(DefaultUiScheduler scheduler, ScheduledFuture<?> future, long originalSchedulingNanos) {
        this.scheduler = scheduler;
        this.future = future;
        this.originalSchedulingNanos = originalSchedulingNanos;
    }
}
