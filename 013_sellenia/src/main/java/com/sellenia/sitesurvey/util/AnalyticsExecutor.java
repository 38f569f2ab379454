/*
 * Hands tasks to either the Swing or the JavaFX UI thread by way of one shared background thread.
 * Two instances are created once and share a single daemon executor: the AWT one posts with
 * SwingUtilities.invokeLater and the JavaFX one with Platform.runLater. getInstance returns the
 * AWT instance. submit blocks the caller only until the task has been posted, not until it has run
 * on the UI thread.
 */
package com.sellenia.sitesurvey.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class AnalyticsExecutor {
    private static final Logger LOGGER = Logger.getLogger(AnalyticsExecutor.class);
    private static final AnalyticsExecutor AWT_INSTANCE;
    private static final AnalyticsExecutor JFX_INSTANCE;
    
    static {
        // A daemon thread does not keep the JVM alive. Because both instances share this one
        // thread, hand-offs from AWT and JavaFX callers are queued in a single order.
        ScheduledExecutorService singleThread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, "AnalyticsExecutorThread");
                result.setDaemon(true);
                return result;
            }
        });
        AWT_INSTANCE = new AnalyticsExecutor(singleThread, true);
        JFX_INSTANCE = new AnalyticsExecutor(singleThread, false);
    }
    
    public static AnalyticsExecutor getInstance() {
        return getAwtInstance();
    }
    
    public static AnalyticsExecutor getAwtInstance() {
        return AWT_INSTANCE;
    }
    
    public static AnalyticsExecutor getJfxInstance() {
        return JFX_INSTANCE;
    }

    private final ExecutorService executor;
    private final boolean isAwt;

    public AnalyticsExecutor(ExecutorService executor, boolean isAwt) {
        this.executor = executor;
        this.isAwt = isAwt;
    }
    
    private void runInCorrectThread(Runnable task) {
        if (isAwt) {
            SwingUtilities.invokeLater(task);
        } else {
            Platform.runLater(task);
        }
    }
    
    public void submit(Runnable task) {
        Future<?> future = executor.submit(() -> {
            runInCorrectThread(task);
        });
        try {
            // Waits only for the posting step to finish. Any failure is logged and never rethrown
            // to the caller.
            future.get();
        } catch (Exception ex) {
            LOGGER.error("Exception while running task ", ex);
        }
    }
}
