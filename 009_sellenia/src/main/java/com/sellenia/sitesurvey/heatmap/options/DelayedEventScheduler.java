/*
 * Delays and coalesces change notifications. Each fireChangeEvent call cancels any pending Timer
 * and schedules a fresh one, so registered listeners are notified once, after
 * refreshEventTimerDelayMs has passed with no further call. The notification runs on the Timer's
 * own thread.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

import java.util.Timer;
import java.util.TimerTask;

public class DelayedEventScheduler {
    private final long refreshEventTimerDelayMs;

    private Timer updateTimer = null;

    UpdateSupport updateSupport = new UpdateSupport();

    public DelayedEventScheduler(long refreshEventTimerDelayMs) {
        this.refreshEventTimerDelayMs = refreshEventTimerDelayMs;
    }

    /**
     * Synchronized so two callers cannot both see the old timer and leave one of the new timers
     * uncancelled. Example with a 300 ms delay: calls at 0 ms and 200 ms produce a single
     * notification at about 500 ms.
     */
    public synchronized void fireChangeEvent() {
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        updateTimer = new Timer();
        updateTimer.schedule(new MyTimerTask(), this.refreshEventTimerDelayMs);
    }

    public void addUpdateListener(UpdateListener listener) {
        this.updateSupport.addUpdateListener(listener);
    }

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            updateSupport.stateUpdated();
        }
    }
}
