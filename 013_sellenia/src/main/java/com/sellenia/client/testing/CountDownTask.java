/*
 * Timer task that, when the timer fires, counts the latch down once, releasing threads awaiting it
 * when the count reaches zero.
 */
package com.sellenia.client.testing;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * A timer task that counts down a {@link CountDownLatch}.
 */
class CountDownTask extends TimerTask {
    final CountDownLatch latch;
    final DefaultDelayService service;

    CountDownTask(DefaultDelayService service, CountDownLatch latch) {
        this.service = service;
        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
