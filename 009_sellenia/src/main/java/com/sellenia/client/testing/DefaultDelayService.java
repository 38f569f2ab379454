/*
 * Blocks the caller until a given time by having the timer's background thread open a one-count
 * latch at that moment.
 */
package com.sellenia.client.testing;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.timeutil.SystemClock;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class DefaultDelayService implements DelayService {
    
    private Timer timer = new Timer();

    public void waitUntil(TimePoint time) throws InterruptedException {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // A time that is now or already past skips scheduling and returns without waiting.
        if (time.isAfter(SystemClock.now())) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    countDownLatch.countDown();
                }
            }, time.asJavaUtilDate());
            countDownLatch.await();
        }
    }

}
