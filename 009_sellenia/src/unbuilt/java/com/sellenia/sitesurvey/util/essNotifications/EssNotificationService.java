/*
 * Queues notifications and shows at most five at a time. addNotification ignores a notification
 * equal to one already pending or displayed, and pending ones wait in a priority queue ordered by
 * compareTo. After start, a single scheduler thread runs NotificationDispatcher every 3 s after a
 * 1 s delay: each run prunes closed helpers and then takes notifications in priority order until
 * five are displayed or none is eligible. Sticky notifications wait until Utils.getWindow finds a
 * window.
 */
package com.sellenia.sitesurvey.util.essNotifications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.controlsfx.tools.Utils;
import org.slf4j.LoggerFactory;

public class EssNotificationService {

    /**
     * Set only by start, so it is null until start has been called.
     */
    public static EssNotificationService INSTANCE;
    private static final int MAX_NO_OF_DISPLAYED_NOTIFICATIONS                              = 5;
    private static final int INITIAL_DELAY_MILLISECONDS                                     = 1000;
    private static final int NOTIFICATION_SERVICE_DUTY_CYCLE_PERIOD_MILLISECONDS            = 3000;

    /**
     * Read by addNotification on caller threads and changed on the scheduler thread, hence the
     * synchronized wrapper.
     */
    private final List<EssNotificationMonitorHelper> currentlyDisplayedNotificationList     = Collections.synchronizedList(new ArrayList<>(
            MAX_NO_OF_DISPLAYED_NOTIFICATIONS));
    /**
     * Ordered by EssNotification.compareTo; take returns the least element first.
     */
    private final PriorityBlockingQueue<EssNotification> pendingNotificationsQueue          = new PriorityBlockingQueue<>();
    private final EssNotificationMonitorHelperFactory essNotificationMonitorHelperFactory;
    private final List<NotificationDispatchEventListener> notificationDispatchEventListeners = new ArrayList<>();
    private final ScheduledExecutorService scheduler                                        = Executors.newSingleThreadScheduledExecutor(new NotificationThreadFactory(this));

    public EssNotificationService(EssNotificationMonitorHelperFactory essNotificationMonitorHelperFactory) {
        this.essNotificationMonitorHelperFactory = essNotificationMonitorHelperFactory;
    }

    /**
     * Each call schedules another dispatcher task on the same single thread.
     */
    public void start() {
        scheduler.scheduleAtFixedRate(new NotificationDispatcher(this), INITIAL_DELAY_MILLISECONDS, NOTIFICATION_SERVICE_DUTY_CYCLE_PERIOD_MILLISECONDS,
                TimeUnit.MILLISECONDS);
        INSTANCE = this;
    }

    public void addNotification(EssNotification notification) {

        // A repeat that equals a pending or displayed notification (same title, message, type and
        // sticky flag) is silently dropped.
        if (isNotCurrentlyDisplayed(notification) && isNotCurrentlyPending(notification)) {
            pendingNotificationsQueue.add(notification);
        }
    }

    public void addNotificationDisplayedEventListener(NotificationDispatchEventListener listener) {
        this.notificationDispatchEventListeners.add(listener);
    }

    public void removeNotificationDisplayedEventListener(NotificationDispatchEventListener listener) {
        this.notificationDispatchEventListeners.remove(listener);
    }

    private boolean isNotCurrentlyPending(EssNotification notification) {
        return pendingNotificationsQueue.stream().filter(pendingNotification -> pendingNotification.equals(notification)).count() == 0;
    }

    private boolean isNotCurrentlyDisplayed(EssNotification notification) {
        return currentlyDisplayedNotificationList.stream().filter(helper -> helper.getNotification().equals(notification)).count() == 0;
    }

    void dispatchNotifications() {

        // The window check is sampled once, so every sticky decision within this run uses the same
        // answer.
        boolean focused = isFocused();
        List<EssNotification> heldBack = new ArrayList<>();
        // isPending only counts notifications that can be shown now, so take always finds an
        // element and does not block. Example: with no window, and a sticky notification A ranked
        // ahead of a non-sticky B, A is taken and held back, B is displayed, the loop then ends,
        // and A is queued again.
        while (isVacancy() && isPending(focused)) {
            try {
                EssNotification notification = pendingNotificationsQueue.take();
                // Sticky notifications are held back when no window is found and go back into the
                // queue once the loop ends.
                if (notification.isSticky() && !focused) {
                    heldBack.add(notification);
                    continue;
                }
                EssNotificationMonitorHelper helper = essNotificationMonitorHelperFactory.createHelper(notification);
                // The helper is listed before it is displayed, so it fills a slot at once and is
                // pruned only after its callback has marked it closed.
                currentlyDisplayedNotificationList.add(helper);
                // Closing only sets the flag; the helper's slot frees up on the next pruning run.
                helper.displayNotification(() -> helper.setClosed(true));
                // Listeners hear about a notification only after it has been handed to its helper
                // for display.
                notificationDispatchEventListeners.stream().forEach(listener -> listener.notificationDispatched(helper.getNotification()));
            } catch (InterruptedException e) {
                LoggerFactory.getLogger(EssNotificationService.class).error("Interrupted while waiting for notifications", e);
            }

        }
        // Held-back notifications are re-added only after the loop, so the same run cannot take
        // them again.
        pendingNotificationsQueue.addAll(heldBack);
    }

    private boolean isFocused() {
        return Utils.getWindow(null) != null;
    }

    /**
     * Sticky notifications count only when a window was found; non-sticky ones always count.
     */
    private boolean isPending(boolean focused) {
        return pendingNotificationsQueue.stream().anyMatch(notification -> notification.isSticky() ? focused : true);
    }

    private boolean isVacancy() {
        // Closed helpers that have not yet been pruned still take up a slot.
        return currentlyDisplayedNotificationList.size() < MAX_NO_OF_DISPLAYED_NOTIFICATIONS;
    }

    /**
     * Runs before each dispatch so that helpers closed since the last run give up their slots.
     */
    void pruneCurrentlyDisplayedNotificationsQueue() {
        if (!currentlyDisplayedNotificationList.isEmpty()) {
            currentlyDisplayedNotificationList.removeIf(helper -> helper.isClosed());
        }
    }
}
