/*
 * Buffers analytics events in a deque bounded at 100, and a background thread saves them to the
 * session analytics file with Java serialization. At start, the thread deletes a legacy file,
 * hands each event left in the session file to the AnalyticsHandler and deletes that file. It then
 * loops: it drains the queue, merges the drained events with those on disk, rewrites the file and
 * sleeps an hour or until interrupted. currThread is the shared stop signal, and the loop runs
 * only while it names the running thread. persistAnalyticsData performs the same merge-and-save
 * from the caller's thread.
 */
package com.sellenia.sitesurvey.cloud.event;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.SessionTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.log4j.Logger;

public class DefaultAnalyticsLogger implements AnalyticsLogger {

    private final static Logger LOGGER = Logger.getLogger(DefaultAnalyticsLogger.class);

    /**
     * On a full deque, add throws IllegalStateException, and doLogEvent relies on that to evict
     * the oldest event.
     */
    private static final int EVENT_QUEUE_SIZE = 100;

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour; the worker sleeps this long after each pass that
     * does not throw, unless interrupted.
     */
    private static final long MAX_ON_ERROR_SLEEP_TIME_MILLIS = 60 * 60 * 1000;

    private final AnalyticsHandler analyticsService;

    private final LinkedBlockingDeque<AnalyticsEvent> eventQueue = new LinkedBlockingDeque<>(
        EVENT_QUEUE_SIZE);

    private final SessionTracker userSessionMonitor;

    /**
     * Volatile because the worker sets it to null on a poison event while destroy reads it from
     * another thread.
     */
    private volatile Thread currThread;

    public DefaultAnalyticsLogger(AnalyticsHandler analyticsService, SessionTracker sessionTracker) {
        this.analyticsService = analyticsService;
        analyticsService.onProjectClosed();
        userSessionMonitor = sessionTracker;
        currThread = new Thread(() -> {
            deleteLegacyAnalyticsFile();
            sendSessionAnalyticsData();
            doRun();
        }, "AnalyticsLogger");

        currThread.start();

        // user active property is to track eas active status and to track the
        // session
        sessionTracker.activeProperty()
            .addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    analyticsService.onProjectClosed();
                } else {
                    analyticsService.onProjectOpened();
                }
            });
    }

    private void doRun() {
        while (currThread == Thread.currentThread()) {
            AnalyticsEvent event = null;

            List<AnalyticsEvent> list = new ArrayList<>();
            try {
                // Drains everything queued into one batch, so a single file rewrite covers all
                // events that arrived during the last sleep.
                while (!eventQueue.isEmpty()) {
                    event = eventQueue.take();

                    // a poison event stops the logger thread
                    boolean shouldTerminate = event.getProjectSessions()
                        .stream()
                        .anyMatch(session -> EventType.POISON_EVENT.equals(session.getEventType()));
                    // Events taken before the poison stay in list and are still flushed below.
                    // Clearing the queue drops the rest, and with currThread null the outer loop
                    // ends after the sleep.
                    if (shouldTerminate == true) {
                        eventQueue.clear();
                        currThread = null;
                        break;
                    }

                    if (event != null) {
                        list.add(event);
                    }
                }
                if (!list.isEmpty()) {
                    flushEventToFile(list);
                    LOGGER.debug("Analytics Events saved to file");
                }
                try {
                    Thread.sleep(MAX_ON_ERROR_SLEEP_TIME_MILLIS);
                } catch (InterruptedException e) {
                    // try to flush immediately after sleep
                }

            } catch (
                IOException e) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Could not flush analytics log event, waiting before retry", e);
                }
                reQueueEvent(list);
            } catch (Throwable t) {
                LOGGER.debug("Unexpected exception in analytics logger thread", t);
                reQueueEvent(list);
            }
        }
    }

    /**
     * Rewrites the whole file rather than appending, because one serialized array holds all stored
     * events: 3 events on disk plus 2 new ones are written back as a 5-element array. A missing or
     * unreadable file is only logged and leaves rawObjects empty, while a ClassNotFoundException
     * propagates to doRun.
     */
    private void flushEventToFile(List<AnalyticsEvent> list) throws IOException, ClassNotFoundException {

        Path path = FilePathsUtil.getSessionAnalyticsPath();
        List<AnalyticsEvent> rawObjects = new ArrayList<>();
        try {
            rawObjects = loadAnalyticsData(path.toString());
            // Deleted only after a successful load, so a file that fails to load stays until the
            // write below truncates it.
            deleteSessionAnalyticsFile();
        } catch (IOException e) {
            LOGGER.debug("Error while loading saved events ", e);
        }

        rawObjects.addAll(list);

        // If the merged list cannot be written, all of it, disk events included, goes back to the
        // queue head.
        if (!rawObjects.isEmpty() && !writeObjectToFile(rawObjects)) {
            reQueueEvent(rawObjects);
        }
    }

    private void deleteSessionAnalyticsFile() throws IOException {
        Path path = FilePathsUtil.getSessionAnalyticsPath();
        File errorFile = path.toFile();
        errorFile.delete();
    }

    /**
     * Does nothing unless called on the worker while it is still running, so after a poison event
     * the failed events are dropped. Each event is added at the head in list order, so [a, b, c]
     * ends up at the front as c, b, a.
     */
    private void reQueueEvent(List<AnalyticsEvent> list) {

        if (currThread != Thread.currentThread()) {
            return; // on shutdown exit thread
        }

        list.forEach(e -> {
            doLogEvent(e, true);
        });
    }

    /**
     * Appending to a full deque evicts the head, the oldest event, and retries once; if another
     * producer takes the freed slot first, the event is logged and dropped. A failed addFirst,
     * used for retries, drops the event without evicting.
     */
    private void doLogEvent(AnalyticsEvent event, boolean addFirst) {
        try {
            if (addFirst) {
                eventQueue.addFirst(event);
            } else {
                eventQueue.add(event);
            }
        } catch (IllegalStateException e) {
            if (addFirst) {
                return; // discard exception silently
            }
            try {
                eventQueue.remove();
            } catch (NoSuchElementException e2) {
                // queue became empty, should not happen as add would not throw then...
            }
            try {
                eventQueue.add(event);
            } catch (IllegalStateException e3) {
                LOGGER.debug("Skipping analytics event: " + event.toString());
                // ok, discard this event
            }
        }
    }

    /**
     * Drops events whose session has no id. The event and its session must be non-null, because
     * getSession is dereferenced directly.
     */
    @Override
    public void logEvent(AnalyticsEvent event) {

        if (event.getSession().getSessionId() == null) {
            LOGGER.debug("Cannot log analytics event was not sent as the session ID is unknown");
            return;
        }
        doLogEvent(event, false);
    }

    /**
     * Hands a poison project session to the handler and interrupts the worker's sleep so that the
     * next pass runs promptly.
     */
    public synchronized void destroy() {
        ProjectSession projectSession = new ProjectSession(EventType.POISON_EVENT, EventLocation.LOCAL);
        getAnalyticsService().onProjectSession(projectSession);
        getAnalyticsService().onProjectOpened();
        notifyAll();
        // Copied to a local first, because the worker may set currThread to null between the check
        // and the interrupt.
        Thread worker = currThread;
        if (worker != null) {
            worker.interrupt();
        }
    }

    @Override
    public AnalyticsHandler getAnalyticsService() {
        return analyticsService;
    }

    /**
     * Merges the stored file with everything still queued and rewrites it. Returns true when there
     * is nothing to write and false only when the write fails. If loading fails, the queued events
     * alone overwrite the file.
     */
    @Override
    public boolean persistAnalyticsData() {
        boolean isSaved = true;
        List<AnalyticsEvent> list = new ArrayList<>();
        try {
            list = loadAnalyticsData(FilePathsUtil.getSessionAnalyticsPath().toString());
            deleteSessionAnalyticsFile();
        } catch (Exception e) {
            LOGGER.debug("Error while loading saved events ", e);
        }

        while (!eventQueue.isEmpty()) {
            // poll returns null instead of blocking if the worker empties the queue between the
            // check and the call.
            AnalyticsEvent event = eventQueue.poll();
            if (event != null) {
                list.add(event);
            }
        }

        if (!list.isEmpty()) {
            isSaved = writeObjectToFile(list);
        }
        return isSaved;

    }

    /**
     * Writes an array because loadAnalyticsData casts the object it reads to AnalyticsEvent[].
     * Sharing this instance's monitor with that method keeps a read from interleaving with a
     * write. Any exception yields false.
     */
    private synchronized boolean writeObjectToFile(List<AnalyticsEvent> list) {
        boolean isWriteSuccess = true;
        try (ObjectOutputStream obj = new ObjectOutputStream(
            new FileOutputStream(FilePathsUtil.getSessionAnalyticsPath().toString()));) {
            obj.writeObject(list.toArray(new AnalyticsEvent[list.size()]));
            LOGGER.debug("Analytics data saved successfully");
        } catch (Exception e) {
            LOGGER.debug("persisting analytics data failed.", e);
            isWriteSuccess = false;
        }
        return isWriteSuccess;
    }

    /**
     * Reads one serialized object. A missing file throws FileNotFoundException, and content that
     * is not an AnalyticsEvent[] throws ClassCastException. The instanceof test skips null array
     * elements.
     */
    @Override
    public synchronized List<AnalyticsEvent> loadAnalyticsData(String path)
        throws FileNotFoundException, IOException, ClassNotFoundException {
        List<AnalyticsEvent> list = new ArrayList<>();
        AnalyticsEvent[] object = null;
        try (
            ObjectInputStream obj = new ObjectInputStream(new FileInputStream(path));) {
            object = (AnalyticsEvent[]) obj.readObject();
            LOGGER.debug("Analytics data loaded successfully.");
        }
        if (object != null) {
            for (AnalyticsEvent analyticsEvent : object) {
                if (analyticsEvent instanceof AnalyticsEvent) {
                    list.add(analyticsEvent);
                }
            }
        }
        return list;

    }

    private void deleteLegacyAnalyticsFile() {
        try {
            File legacyErrorFile = new File(FilePathsUtil.getLegacyAnalyticsPath().toString());
            if (legacyErrorFile.exists()) {
                legacyErrorFile.delete();
            }
        } catch (IOException e) {
            LOGGER.debug("Error while deleting legacy analytics file ", e);
        }

    }

    /**
     * Resends events left by an earlier run, in file order. The file is deleted in finally whether
     * or not sending succeeds. On failure the loaded list is requeued at the head, and a failed
     * load leaves the list empty, so nothing is requeued.
     */
    private void sendSessionAnalyticsData() {
        List<AnalyticsEvent> list = new ArrayList<>();
        File file = null;
        try {
            Path path = FilePathsUtil.getSessionAnalyticsPath();
            file = new File(path.toString());
            if (file.exists()) {
                list = loadAnalyticsData(path.toString());

                for (int i = 0; i < list.size(); i++) {
                    AnalyticsEvent event = list.get(i);
                    analyticsService.onAnalyticsEvent(event);
                }
                LOGGER.debug("Analytics data resent successfully.");
            }
        } catch (
            IOException e) {
            LOGGER.debug("Exception Occured ", e);
            reQueueEvent(list);
        } catch (Throwable t) {
            LOGGER.debug("Unexpected exception in analytics logger thread", t);
            reQueueEvent(list);
        } finally {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public SessionTracker getUserSessionMonitor() {
        return userSessionMonitor;
    }
}
