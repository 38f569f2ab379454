package com.sellenia.executors;

import com.sellenia.commons.concurrency.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Both executors are static and shared across the application. Each runs its tasks one at a time,
 * in the order they were submitted.
 */
public class SelleniaExecutors
{
    /**
     * NOTE! When first used, this will start a single thread.
     */
    public static final ExecutorService SCAN_DEVICE_EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory("ScanDeviceExecutor"));
    
    /**
     * NOTE! When first used, this will start a single thread.
     */
    public static final ScheduledExecutorService CLOUD_POLL_EXECUTOR = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("CloudPollExecutor"));
}
