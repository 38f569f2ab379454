/*
 * Buffers incoming open-file events in a queue and, only on macOS, forwards them to subscribers
 * from a single daemon worker thread. receive enqueues an event. The worker takes events one at a
 * time while at least one subscriber exists and passes each to publish, which calls every current
 * subscriber synchronously. Delivery begins only after start is called; until then, or on other
 * systems, events stay queued and hasPendingEvents reports them.
 */
package com.sellenia.sitesurvey.ui.event;

import com.sellenia.commons.os.OS;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenEsxFileEventService implements OpenFileEventAggregator {

    private static final Logger LOG = LoggerFactory.getLogger(OpenEsxFileEventService.class);

    /**
     * Copy-on-write, so publish can iterate while other threads subscribe or unsubscribe; a
     * subscriber added during a publish is not called for that event.
     */
    private final List<OpenFileEventSubscriber> subscribers = new CopyOnWriteArrayList<> ();
    private final BlockingQueue<OpenEsxFileEvent> eventQueue = new LinkedBlockingQueue<> ();
    /**
     * The thread is a daemon, so this loop does not keep the JVM alive.
     */
    private final ExecutorService executor =
            Executors.newSingleThreadExecutor(runnable -> createDaemonThread(runnable));

    private Thread createDaemonThread (Runnable runnable) {
        Thread thread = new Thread(runnable, "OpenEsxFileEventListener");
        thread.setDaemon(true);
        return thread;
    }

    public void start () {
        if (OS.isMacOS()) {
            executor.submit(() -> startPublishing());
        }
    }

    private void startPublishing () {
        boolean running = true;
        // With no subscribers, the loop does not take from the queue and events keep waiting. An
        // interrupt ends the loop. Other exceptions are logged and the loop continues, and the
        // event that was being delivered is not retried.
        while (running && !Thread.interrupted()) {
            try {
                if (!subscribers.isEmpty()) {
                    publish(eventQueue.take());
                }
            } catch (InterruptedException e) {
                LOG.error("File Event loop interrupted", e);
                running = false;
            } catch (Exception e) {
                LOG.error("Encountered unexpected exception", e);
            }
        }
    }

    @Override
    public void subscribe (OpenFileEventSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    @Override
    public void publish (OpenEsxFileEvent event) {
        // Can also be called directly, which bypasses the queue and delivers on the caller's
        // thread.
        subscribers.forEach(subscriber -> subscriber.receive(event));
    }

    @Override
    public void receive (OpenEsxFileEvent event) {
        eventQueue.add(event);
    }

    @Override
    public void unSubscribe (OpenFileEventSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    @Override
    public boolean hasPendingEvents () {
        return !eventQueue.isEmpty();
    }
}
