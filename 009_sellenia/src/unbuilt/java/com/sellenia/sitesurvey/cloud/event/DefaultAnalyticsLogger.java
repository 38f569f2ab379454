/*
 * Buffers analytics events in a bounded in-memory deque and uses one background worker thread to
 * move them into a serialized file, which is handed to the reporting service and deleted the next
 * time a worker starts. Callers add events through logEvent, and the worker drains the deque about
 * once an hour and merges each batch with what the file already holds. persistAnalyticsData lets
 * another thread force the same merge at once. The worker's identity lives in currThread, which
 * the loop test and reQueueEvent compare with the running thread, so replacing or clearing it
 * retires the old worker. Loading and writing the file go through synchronized methods sharing
 * this object's lock.
 */
package com.sellenia.sitesurvey.cloud.event;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.sitesurvey.project.CloudServiceHelper;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.UserSessionMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of AnalyticsLogger. This implementation uses a queue
 * to store analytics data. It also uses an internal thread to post already
 * saved analytics data to the analytics service.
 *
 */
public class DefaultAnalyticsLogger implements AnalyticsLogger {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultAnalyticsLogger.class);

    /**
     * Capacity of eventQueue; once 100 events are held, add and addFirst throw
     * IllegalStateException, which doLogEvent handles.
     */
    private static final int EVENT_QUEUE_SIZE = 100;

    /**
     * Pause between worker passes: 3600000 ms is one hour. It follows only passes that finish
     * without an exception; a failed pass loops again at once.
     */
    private static final long MAX_ON_ERROR_SLEEP_TIME_MILLIS = 3600000;

    private final ReportingHooks analyticsService;

    /**
     * Shared by callers of logEvent and persistAnalyticsData and by the worker; requeued events go
     * to the head and new ones to the tail.
     */
    private final LinkedBlockingDeque<AnalyticsEvent> eventQueue = new LinkedBlockingDeque<>(EVENT_QUEUE_SIZE);

    private final UserSessionMonitor userSessionMonitor;

    /**
     * Volatile because startAnalyticsThread and the worker write it while the worker loop and
     * destroy read it on other threads; null means there is no active worker.
     */
    private volatile Thread currThread;


    public DefaultAnalyticsLogger(
            ReportingHooks analyticsService,
            UserSessionMonitor userSessionMonitor) {
        this.analyticsService = analyticsService;
        // The service is resumed once at construction, before the listener exists, so it starts
        // resumed whatever the session monitor currently reports.
        analyticsService.onResume();
        this.userSessionMonitor = userSessionMonitor;
        // After that, each change of the session-active property resumes the service when it
        // becomes true and pauses it when it becomes false.
        userSessionMonitor.sessionActiveProperty().addListener((value, oldValue, newValue) -> {
            if (newValue.booleanValue()) {
                analyticsService.onResume();
            }
            else {
                analyticsService.onPause();
            }
        });
    }

    /**
     * Start sending sessions analytics thread.
     */
    public void startAnalyticsThread() {
        // The worker first removes the old-format file, then hands any stored events to the
        // service, and only then enters the loop. Calling this again replaces currThread, so the
        // previous worker leaves its loop at its next check.
        currThread = new Thread(() -> {
            deleteLegacyAnalyticsFile();
            sendSessionAnalyticsData();
            doRun();
        }, "AnalyticsLogger");
        currThread.start();
    }

    private void doRun() {
        AnalyticsDebugCode.logIfDetailsShown(() -> { return "Starting analytics thread."; });
        // The loop continues only while this thread is still the registered worker; the poison
        // branch or a later startAnalyticsThread call ends it.
        while (currThread == Thread.currentThread()) {
            List<AnalyticsEvent> events = new ArrayList<>();
            try {
                // Drains everything currently queued into one batch, so the batch needs a single
                // file write.
                while (!eventQueue.isEmpty()) {
                    AnalyticsEvent event = eventQueue.take();
                    // An event carrying any project session of type POISON_EVENT stops the worker,
                    // and that event is not added to the batch.
                    if (event.getProjectSessions().stream()
                            .anyMatch( session -> EventType.POISON_EVENT.equals(session.getEventType())) ) {
                        AnalyticsDebugCode.logIfDetailsShown(() -> { return "Stopping analytics thread."; });
                        eventQueue.clear(); // just in case
                        // Clearing currThread ends the outer loop after this pass and turns
                        // reQueueEvent into a no-op. The clear above drops anything queued behind
                        // the poison event, but events already batched are still flushed, and the
                        // thread sleeps once before the loop test.
                        currThread = null;
                        break;
                    }
                    if (event != null) {
                        events.add(event);
                    }
                }
                // An empty batch skips the file entirely, so a quiet pass neither rewrites nor
                // deletes it.
                if (!events.isEmpty()) {
                     flushEventToFile(events);
                     AnalyticsDebugCode.logIfDetailsShown(() -> { return "Analytics data saved successfully on file."; });
                     LOGGER.debug("Analytics Events saved to file");
                }
                // An interrupt, such as the one destroy sends, cuts the wait short; the exception
                // is swallowed and the loop test decides whether another pass runs.
                try {
					/*
					 * Wait before collecting the next batch of events.
					 */
                    Thread.sleep(MAX_ON_ERROR_SLEEP_TIME_MILLIS);
                }
                catch (InterruptedException e) {
                    // do nothing
                }
            }
            catch (IOException e) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Could not flush analytics log event, waiting before retry", e);
                }
                // On failure the batch goes back to the head of the deque, and the next pass
                // starts without sleeping.
                reQueueEvent(events);
            }
            catch (Throwable e) {
                LOGGER.debug("Unexpected exception in analytics logger thread", e);
                // Any other throwable, including ClassNotFoundException from reading the file in
                // flushEventToFile, is handled the same way.
                reQueueEvent(events);
            }
        }
    }

    /**
     * Reads existing saved files and deletes file, appends new events and writes back again in file.
     * @param events : List of events to appended on existing analytics File.
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void flushEventToFile(List<AnalyticsEvent> events) throws IOException, ClassNotFoundException {
        // Merges the batch with the file: it reads the stored events, deletes the file, appends
        // the batch and rewrites it. For example, 3 stored events and 2 new ones produce a file of
        // 5.
        Path filePath = FilePathsUtil.getSessionAnalyticsPath();
        List<AnalyticsEvent> existingEvents =  new ArrayList<>();
        try {
            // loadAnalyticsData returns a fresh ArrayList, so the addAll below can extend it.
            existingEvents = loadAnalyticsData(filePath.toString());
            deleteSessionAnalyticsFile();
        } catch (IOException e) {
            AnalyticsDebugCode.logIfDetailsShown(() -> { return "Error while loading persisted analytics events."; });
            LOGGER.debug("Error while loading saved events ", e);
        }
        AnalyticsDebugCode.logIfDetailsShown(() -> { return "New analytics data (" + events.size() + " events) to persist."; });
        existingEvents.addAll(events);
        // If the write fails, the whole merged list, stored events included, goes back to the head
        // of the deque; any requeued event that meets a full deque is dropped.
        if (!existingEvents.isEmpty() && !writeObjectToFile(existingEvents)) {
            reQueueEvent(existingEvents);
        }
    }

    private void deleteSessionAnalyticsFile() throws IOException {
        AnalyticsDebugCode.logIfDetailsShown(() -> { return "Deleting stored analytics file."; });
        // The boolean result of File.delete is ignored, so a file that cannot be removed raises no
        // error.
        FilePathsUtil.getSessionAnalyticsPath().toFile().delete();
    }

    private void reQueueEvent(List<AnalyticsEvent> events) {
        // Only the registered worker may requeue, so a stopped or replaced worker drops its events
        // instead.
        if (currThread != Thread.currentThread()) {
            // Not current thread anymore
            return;
        }
        // Each event is pushed to the head in list order, so the list ends up reversed at the
        // front: requeuing [a, b] leaves b ahead of a.
        events.forEach((event) -> {
            doLogEvent(event, true);
        });
    }

    private void doLogEvent(AnalyticsEvent event, boolean isRequeue) {
        try {
            if (isRequeue) {
                // addFirst puts requeued events ahead of newer ones, so the next pass takes them
                // first.
                eventQueue.addFirst(event);
            }
            else {
                eventQueue.add(event);
            }
        }
        catch (IllegalStateException e) {
            // A requeue into a full deque is abandoned for that event.
            if (isRequeue) {
                // Not important to requeue old events
                return;
            }

            // We probably don't have enough space in queue, discard oldest event
            try {
                // For a new event on a full deque, the head event is removed to make room; with
                // 100 held, removing one and adding this one keeps the count at 100.
                eventQueue.remove();
            }
            catch (NoSuchElementException e2) {
                // Ignore
            }
            try {
                // The second add can still fail if another thread filled the freed slot; the new
                // event is then dropped with a debug log.
                eventQueue.add(event);
            }
            catch (IllegalStateException e2) {
                // Then discard current event
                LOGGER.debug("Skipping analytics event: " + event.toString());
            }
        }
    }

    /**
     * Events whose session id is null are dropped before they reach the deque; all others go to
     * the tail through doLogEvent.
     */
    @Override
    public void logEvent(AnalyticsEvent event) {
        // Cannot send events without session id
        if (event.getSession().getSessionId() == null) {
            AnalyticsDebugCode.logIfDetailsShown(() -> { return "Analytics event without session ID!"; });
            LOGGER.debug("Cannot log analytics event was not sent as the session ID is unknown");
            return;
        }
        doLogEvent(event, false);
    }

    /**
     * Sends a poison session to the analytics service and pauses it.
     */
    public synchronized void destroy() {
        // The poison session goes straight to the reporting service rather than into eventQueue,
        // and the service is paused right after.
        ProjectSession poisonSession = new ProjectSession(EventType.POISON_EVENT, EventLocation.LOCAL);
        getAnalyticsService().onProjectSession(poisonSession);
        getAnalyticsService().onPause();
        // notifyAll wakes threads waiting on this object's monitor; the method is synchronized, so
        // the call holds that monitor as required.
        notifyAll();
        Thread worker = currThread;
        if (worker != null) {
            // Reading currThread once into a local avoids dereferencing null if the worker clears
            // it concurrently; the interrupt cuts the worker's sleep short.
            worker.interrupt();
        }
    }

    @Override
    public ReportingHooks getAnalyticsService() {
        return analyticsService;
    }

    @Override
    public boolean persistAnalyticsData() {
        AnalyticsDebugCode.logIfDetailsShown(() -> { return "Attempting to save accumulated analytics events on file."; });
        // Runs on the caller's thread and merges the stored file with everything queued, in the
        // same read, delete, append and write order as flushEventToFile.
        List<AnalyticsEvent> objectList = new ArrayList<>();
        try {
            objectList = loadAnalyticsData(FilePathsUtil.getSessionAnalyticsPath().toString());
            deleteSessionAnalyticsFile();
        } catch (Exception e) {
            // Catching Exception covers both IOException and ClassNotFoundException; the list then
            // starts empty.
            AnalyticsDebugCode.logIfDetailsShown(() -> { return "Error while loading persisted analytics events."; });
            LOGGER.debug("Error while loading saved events ", e);
        }
        AnalyticsEvent event = null;
        int count = 0;
        // poll is used rather than take, so if the worker drains the deque at the same time the
        // loop ends instead of blocking, and the null check covers that race.
        while (!eventQueue.isEmpty()) {
            event = eventQueue.poll();
            if (event != null) {
                objectList.add(event);
                count++;
            }
        }
        // count is copied to an effectively final local so the lambda can capture it.
        final int count1 = count;
        if (count1 > 0) {
            AnalyticsDebugCode.logIfDetailsShown(() -> { return "New analytics data (" + count1 + " events) to persist."; });
        }
        // Returns true when there is nothing to write, otherwise the result of the write; on a
        // false result the drained events are not put back into the deque.
        if (!objectList.isEmpty()) {
            return writeObjectToFile(objectList);
        }
        return true;
    }

    /**
     * Write java objects to a file.
     * @param objectList : list of java objects to be persisted
     */
    private synchronized boolean writeObjectToFile(List<AnalyticsEvent> objectList) {
        try {
            // FileOutputStream truncates any existing file, so after a successful write the file
            // holds exactly the list passed in.
            try (ObjectOutputStream objectStream = new ObjectOutputStream(new FileOutputStream(FilePathsUtil.getSessionAnalyticsPath().toString()))) {
                // Written as an AnalyticsEvent array, the form loadAnalyticsData casts back to, so
                // changing one side breaks reading with the other.
                objectStream.writeObject(objectList.toArray(new AnalyticsEvent[objectList.size()]));
                AnalyticsDebugCode.logIfDetailsShown(() -> { return "Analytics data saved successfully on file."; });
                LOGGER.debug("Analytics data saved successfully");
            }
            return true;
        }
        catch (Exception e) {
            AnalyticsDebugCode.logIfDetailsShown(() -> { return "Persisting analytics data on file failed."; });
            LOGGER.debug("persisting analytics data failed.", e);
            // Any failure, whether I/O or serialization, is logged and reported as false rather
            // than thrown.
            return false;
        }
    }

    /**
     * Load the persisted Java objects from a file.
     * @param filePath : existing file path
     * @return : list of java objects present in file
     * @exception IOException on input error
     * @exception ClassNotFoundException when deserializing a class that cannot be found
     */
    @Override
    public synchronized List<AnalyticsEvent> loadAnalyticsData(String filePath) throws IOException, ClassNotFoundException {
        List<AnalyticsEvent> objectList = new ArrayList<>();
        AnalyticsEvent[] events = null;
        try (ObjectInputStream objectStream = new ObjectInputStream(new FileInputStream(filePath))){
            // If the file's top object is not an AnalyticsEvent array, a ClassCastException is
            // raised, which is not among the declared exceptions.
            events = (AnalyticsEvent[])objectStream.readObject();
            AnalyticsDebugCode.logIfDetailsShown(() -> { return "Existing analytics data loaded successfully."; });
            LOGGER.debug("Analytics data loaded successfully.");
        }
        if (events != null) {
            for (AnalyticsEvent event: events) {
                // instanceof is false for null, so null array slots are skipped.
                if (event instanceof AnalyticsEvent) {
                    objectList.add((AnalyticsEvent)event);
                }
            }
        }
        return objectList;
    }

    /*
     * Delete analytics file in old format
     */
    private void deleteLegacyAnalyticsFile() {
        // Removed at each worker start if present, and a failed delete is ignored.
        File legacyAnalyticsFile = new File(FilePathsUtil.getLegacyAnalyticsPath().toString());
        if (legacyAnalyticsFile.exists()) {
            legacyAnalyticsFile.delete();
        }
    }

    /**
     * Load stored analytics events and pass them to the analytics service.
     * The stored file is deleted afterwards.
     *
     */
    private void sendSessionAnalyticsData() {
        File file = null;
        List<AnalyticsEvent> listObjs = new ArrayList<>();
        AnalyticsDebugCode.logIfDetailsShown(() -> { return "Analytics event URL in use: " + CloudServiceHelper.EVENT_API_URL; });
        try {
            Path filePath = FilePathsUtil.getSessionAnalyticsPath();
            file = new File(filePath.toString());
            // With no stored file, nothing is sent and the finally block has nothing to delete.
            if (file.exists()) {
                AnalyticsDebugCode.logIfDetailsShown(() -> { return "Loading stored analytics file for upload."; });
                listObjs = loadAnalyticsData(filePath.toString());
                int eventCount = listObjs.size();
                if (eventCount > 0) {
                    AnalyticsDebugCode.logIfDetailsShown(() -> { return "Sending analytics data (" + eventCount + " objects)."; });
                    for(int index=0 ; index < eventCount ; index++) {
                        AnalyticsEvent analyticsEvent = listObjs.get(index);
                        // Events go to the service one at a time in file order; a failure partway
                        // through reaches the catch, which requeues the full loaded list,
                        // including events already handed over.
                        analyticsService.logEvent(analyticsEvent);
                    }
                    AnalyticsDebugCode.logIfDetailsShown(() -> { return "Analytics data sent successfully."; });
                    LOGGER.debug("Analytics data sent successfully.");
                }
                else {
                    AnalyticsDebugCode.logIfDetailsShown(() -> { return "No analytics data loaded to send."; });
                }
            }
        }
        catch (IOException e) {
            AnalyticsDebugCode.logIfDetailsShown(() -> { return "Requeuing analytics sending because of analytics exception: " + e; });
            LOGGER.debug("Exception occurred ", e);
            // If loading itself failed, listObjs is still empty and nothing is requeued.
            reQueueEvent(listObjs);
        }
        catch (Throwable e) {
            AnalyticsDebugCode.logIfDetailsShown(() -> { return "Requeuing analytics sending because of unexpected analytics exception: " + e; });
            LOGGER.debug("Unexpected exception in analytics logger thread", e);
            reQueueEvent(listObjs);
        }
        finally {
            // The stored file is deleted after success and failure alike, so events survive a
            // failed pass only through requeuing.
            if (file != null && file.exists()) {
                AnalyticsDebugCode.logIfDetailsShown(() -> { return "Deleting stored analytics file."; });
                file.delete();
            }
        }
    }

    @Override
    public UserSessionMonitor getUserSessionMonitor() {
        return userSessionMonitor;
    }

}
