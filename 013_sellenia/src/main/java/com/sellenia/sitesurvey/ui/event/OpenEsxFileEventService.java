/*
 * Queues incoming open-file events and delivers them to subscribers on one daemon thread. receive
 * adds to an unbounded queue. start, only on macOS, submits a loop that takes each event while at
 * least one subscriber exists and publishes it to every subscriber in turn. Events wait in the
 * queue while no one is subscribed, and hasPendingEvents reports whether any remain.
 */
package com.sellenia.sitesurvey.ui.event;

import com.sellenia.commons.os.OS;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

public class OpenEsxFileEventService implements OpenFileEventAggregator {
    private static final Logger LOG = Logger.getLogger(OpenEsxFileEventService.class);
    /**
     * Copy-on-write lets subscribe and unSubscribe run on other threads while publish iterates;
     * forEach walks a snapshot.
     */
    private final List<OpenFileEventSubscriber> subscribers = new CopyOnWriteArrayList<>();
    private final BlockingQueue<OpenEsxFileEvent> eventQueue = new LinkedBlockingQueue<>();
    /**
     * A single worker thread keeps delivery serial and in queue order. It is a daemon, so it does
     * not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        return createDaemonThread(runnable);
    });

    private Thread createDaemonThread(Runnable runnable) {
        Thread t = new Thread(runnable, "OpenEsxFileEventListener");
        t.setDaemon(true);
        return t;
    }

    public void start() {
        // On other systems nothing takes from the queue, so after the first receive
        // hasPendingEvents stays true.
        if (OS.isMacOS()) {
            this.executor.submit(() -> {
                startPublishing();
            });
        }
    }

    private void startPublishing() {
        boolean running = true;
        while (running && !Thread.interrupted()) {
            try {
                if (!this.subscribers.isEmpty()) {
                    // take blocks until an event arrives. An interrupt while blocked lands in the
                    // catch below and ends the loop.
                    OpenEsxFileEvent event = this.eventQueue.take();
                    publish(event);
                }
            } catch (InterruptedException e) {
                LOG.error("File Event loop interrupted", e);
                running = false;
            } catch (Exception e2) {
                LOG.error("Encountered unexpected exception", e2);
            }
        }
    }

    @Override // com.sellenia.sitesurvey.ui.event.OpenFileEventAggregator
    public void subscribe(OpenFileEventSubscriber subscriber) {
        this.subscribers.add(subscriber);
    }

    @Override // com.sellenia.sitesurvey.ui.event.OpenFileEventAggregator
    public void publish(OpenEsxFileEvent event) {
        Consumer<? super OpenFileEventSubscriber> consumer = subscriber -> {
            subscriber.receive(event);
        };
        // Runs on the caller's thread when called directly, and on the worker thread when called
        // from the loop.
        this.subscribers.forEach(consumer);
    }

    @Override // com.sellenia.sitesurvey.ui.event.OpenFileEventAggregator
    public void receive(OpenEsxFileEvent event) {
        this.eventQueue.add(event);
    }

    @Override // com.sellenia.sitesurvey.ui.event.OpenFileEventAggregator
    public void unSubscribe(OpenFileEventSubscriber subscriber) {
        this.subscribers.remove(subscriber);
    }

    @Override // com.sellenia.sitesurvey.ui.event.OpenFileEventAggregator
    public boolean hasPendingEvents() {
        return !this.eventQueue.isEmpty();
    }
}
