/*
 * Holds a shared scheduled executor, run on one named thread, for cloud polling tasks.
 */
package com.sellenia.executors;

import com.sellenia.commons.concurrency.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class SelleniaExecutors {

    /**
     * It is built when the class loads, and its tasks run one at a time.
     */
    public static final ScheduledExecutorService CLOUD_POLL_EXECUTOR =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("CloudPollExecutor"));
}
