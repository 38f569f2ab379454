/*
 * Small helpers around SwingUtilities for running work on the AWT event dispatch thread. Work can
 * be queued, run inline when already on that thread, or run by a blocking variant that waits for
 * completion and rethrows any failure.
 */
package com.sellenia.ui.swing;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

public class SwingUtilitiesSellenia {

    /**
     * Queues the runnable on the event dispatch thread, even when called on it.
     */
    public static void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    public static boolean isEventDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }

    /**
     * On the dispatch thread the runnable finishes before this returns; from other threads it is
     * only queued.
     */
    public static void runInAwtThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * On the dispatch thread it runs directly, because waiting there for a queued task would block
     * the very thread that must run it.
     */
    public static void runInAwtThreadAndWait(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            CountDownLatch latch = new CountDownLatch(1);
            // Any Throwable raised on the dispatch thread is carried back here and wrapped once
            // the latch releases.
            AtomicReference<Throwable> failure = new AtomicReference<>(null);
            SwingUtilities.invokeLater(() -> {
                try {
                    r.run();
                } catch (Throwable t) {
                    failure.set(t);
                } finally {
                    latch.countDown();
                }
            });
            try {
                // Gives up after 60 seconds with an exception, though the queued task may still
                // run later.
                boolean result = latch.await(60, TimeUnit.SECONDS);
                if (!result) {
                    throw new RuntimeException("AWT thread is blocked.");
                }
            } catch (InterruptedException e) {
                throw new RuntimeException("Interrupted while waiting for AWT thread.");
            }
            if (failure.get() != null) {
                throw new RuntimeException("Error invoking AWT task", failure.get());
            }
        }
    }
}
