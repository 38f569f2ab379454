/*
 * Sends tasks through one shared background thread on their way to a UI thread. Each submit queues
 * a hand-off on that thread, which posts the task to the Swing event queue or to the JavaFX
 * application thread. The caller waits until the post is done, not until the task has run. The AWT
 * and JavaFX instances share the single executor, so hand-offs from both keep one order.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsExecutor {
    private final static Logger LOGGER = LoggerFactory.getLogger(AnalyticsExecutor.class);
    
    private final static AnalyticsExecutor AWT_INSTANCE;
    private final static AnalyticsExecutor JFX_INSTANCE;
    
    private final ExecutorService executor;
    private final boolean isAwt;
    
    static {
    	// A single thread runs the hand-offs one at a time, which is what keeps submitted tasks in
    	// order.
    	ScheduledExecutorService actualExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "AnalyticsExecutor");
            }
        });
    	
    	AWT_INSTANCE = new AnalyticsExecutor(actualExecutor, true);
        JFX_INSTANCE = new AnalyticsExecutor(actualExecutor, false);
    }
    
    public static AnalyticsExecutor getInstance() {
    	// The default instance posts to Swing.
    	return getAwtInstance();
    }
    
    public static AnalyticsExecutor getAwtInstance() {
        return AWT_INSTANCE;
    }
    
    public static AnalyticsExecutor getJfxInstance() {
        return JFX_INSTANCE;
    }
    
    public AnalyticsExecutor(ExecutorService executor, boolean isAwt) {
        this.executor = executor;
        this.isAwt = isAwt;
    }
    
    private void runInCorrectThread(Runnable runnable) {
        if (isAwt) {
            SwingUtilitiesSellenia.invokeLater(runnable);
        } else {
            Platform.runLater(runnable);
        }
    }
    
    /**
     * Passes the task through the "analytics" thread to the UI thread and waits
     * until it has been handed over. Tasks submitted here keep their order.
     * 
     * @param runnable runnable task to action.
     */
    public void submit(Runnable runnable) {
        // The background thread only posts the task, so the future completes as soon as the task
        // is queued on the UI thread.
        Future<?> future = executor.submit(() -> runInCorrectThread(runnable));
        try {
            future.get();
        } catch (Exception e) {
            // Failures and interruptions during the hand-off are logged and not rethrown, so the
            // caller goes on either way.
            LOGGER.error("Exception while running task ", e);
        }
    }
}
