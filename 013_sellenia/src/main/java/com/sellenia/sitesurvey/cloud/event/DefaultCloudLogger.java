/*
 * Sends trace entities to the cloud service from one background thread that reads a bounded queue.
 * logEvent appends to the tail, and the worker takes from the head and passes each entity to
 * CloudService.logEvent. After a false result or an exception, the entity goes back to the head
 * and the worker pauses before retrying. destroy stops the worker by clearing the queue, adding a
 * poison entity and clearing the thread reference.
 */
package com.sellenia.sitesurvey.cloud.event;

import com.amazonaws.xray.entities.Entity;
import com.sellenia.client.CloudStorageException;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.EntityUtils;
import com.sellenia.sitesurvey.project.XrayTraceBuilder;
import com.sellenia.sitesurvey.version.Version;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.log4j.Logger;

public class DefaultCloudLogger implements CloudLogger {

    private static final Logger LOGGER = Logger.getLogger(CloudLogger.class);
    private static final String POISON_EVENT = "POISON_EVENT";
    /**
     * When the queue is full, a new event pushes out the oldest one and a retried event is
     * dropped.
     */
    private static final int EVENT_QUEUE_SIZE = 100;
    /**
     * 1 * 60 * 1000 = 60000 ms, so a failed push pauses the worker for one minute unless destroy
     * wakes it early.
     */
    private static final long ON_ERROR_SLEEP_TIME_MILLIS = 1 * 60 * 1000L;

    /**
     * Volatile because destroy and the interrupt handler clear it while the worker rereads it on
     * each pass; null or a different thread ends the loop.
     */
    private volatile Thread currThread;
    private final CloudService cloudService;
    private final LinkedBlockingDeque<Entity> eventQueue = new LinkedBlockingDeque<Entity>(EVENT_QUEUE_SIZE);

    public DefaultCloudLogger(CloudService cloudService) {
        this.cloudService = cloudService;
        this.currThread = new Thread(() -> {
            doRun();
        }, "CloudLogger");
        this.currThread.start();
    }

    private void doRun() {
        try {
            while (currThread == Thread.currentThread()) {
                Entity event = null;
                try {
                    event = eventQueue.take();
                    if (POISON_EVENT.equals(event.getName())) {
                        return;
                    }
                    // A false result is handled like an exception: the event returns to the head
                    // and the worker pauses.
                    if (!cloudService.logEvent(event)) {
                        reQueueEventAndWaitBeforeRetry(event);
                    }
                    else if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Logged cloud event: " + event.toString());
                    }
                }
                catch (CloudStorageException | IOException ex) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Could not push cloud log event, waiting before retry", ex);
                    }
                    // event is still null if take itself threw, and then nothing is requeued.
                    reQueueEventAndWaitBeforeRetry(event);
                }
                catch (Throwable ex) {
                    LOGGER.error("Unexpected exception in cloud logger thread", ex);
                    reQueueEventAndWaitBeforeRetry(event);
                }
            }
        }
        catch (Throwable ex) {
            LOGGER.error("Unexpected exception in exception handler of cloud logger thread", ex);
        }
        finally {
            LOGGER.info("Cloud logger thread is quitting.");
        }
    }

    /**
     * Synchronized so that wait may be called. wait releases the monitor, which lets logEvent
     * callers and destroy proceed, and notifyAll in destroy ends the pause early. The method does
     * nothing for a thread that is no longer the current worker.
     */
    private synchronized void reQueueEventAndWaitBeforeRetry(Entity traceEvent) {
        if (currThread != Thread.currentThread()) {
            return;
        }
        // Entities the library reports as already emitted are not put back.
        if (traceEvent != null && !traceEvent.isEmitted()) {
            doLogEvent(traceEvent, true);
        }
        try {
            wait(ON_ERROR_SLEEP_TIME_MILLIS);
        }
        catch (InterruptedException ex) {
            LOGGER.error("Unexpected thread interruption in cloud logger thread, terminating", ex);
            currThread = null;
        }
    }

    private synchronized void doLogEvent(Entity traceEvent, boolean atFront) {
        try {
            if (atFront) {
                eventQueue.addFirst(traceEvent);
            }
            else {
                eventQueue.add(traceEvent);
            }
        }
        catch (IllegalStateException ex) {
            if (atFront) {
                return;
            }
            try {
                eventQueue.remove();
            }
            catch (NoSuchElementException ignore) {
                // ignore
            }
            try {
                eventQueue.add(traceEvent);
            }
            catch (IllegalStateException ex2) {
                LOGGER.warn("Skipping cloud event: " + traceEvent.toString());
            }
        }
    }

    @Override
    public void logEvent(Entity traceEvent) {
        // Only alpha, beta and development builds queue anything; on any other version every call
        // is ignored.
        if (Version.getInstance().isAlphaVersion() || Version.getInstance().isBetaVersion() || Version.getInstance().isDevelopmentVersion()) {
            // Root entities (no parent id) must name a project: an empty project name or a null
            // project id rejects the event.
            if(traceEvent.getParentId() == null && ("".equals(EntityUtils.getProjectName(traceEvent)) || EntityUtils.getProjectId(traceEvent) == null)) {
                LOGGER.warn("Cannot log cloud event \"" + traceEvent.getName() + "\" because the project ID is unknown");
                return;
            }
            doLogEvent(traceEvent, false);
        }
    }

    public synchronized void destroy() {
        // Clearing first leaves room for the poison entity, which makes a worker blocked in take
        // return. Nulling the thread and calling notifyAll end a worker that is waiting in a retry
        // pause.
        eventQueue.clear();
        eventQueue.add(new XrayTraceBuilder((CloudLogger) null, POISON_EVENT).getSegment());
        currThread = null;
        notifyAll();
    }

}
