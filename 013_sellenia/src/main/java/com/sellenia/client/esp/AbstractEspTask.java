/*
 * Lets a caller block until a task has been handled or discarded and then learn whether handling
 * succeeded. handle runs the subclass's handleFinal and releases the one-shot latch whether it
 * returns or throws. discarded releases it too and leaves success false.
 */
package com.sellenia.client.esp;

import com.sellenia.accesspoint.EspException;
import com.sellenia.accesspoint.EspConnection;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractEspTask implements EspTask {

    private final CountDownLatch latch = new CountDownLatch(1);
    private final AtomicBoolean success = new AtomicBoolean(false);
    
    @Override
    public final boolean handle(EspConnection msg) throws IOException, EspException {
        try {
            boolean result = handleFinal(msg);
            // Reached only when handleFinal returns normally. An exception skips this line, so the
            // task counts as failed.
            success.set(true);
            return result;
        } finally {
            latch.countDown();
        }
    }
    
    protected abstract boolean handleFinal(EspConnection message) throws IOException, EspException;

    
    @Override
    public void discarded() {
        latch.countDown();
    }
    
    @Override
    public boolean waitUntilDone() {
        try {
            // The timeout result is ignored: after 60 seconds the method still returns whatever
            // success holds.
            latch.await(60, TimeUnit.SECONDS);
            return success.get();
        } catch (InterruptedException e) {
            return false;
        }
    }
    
}
