package com.sellenia.sitesurvey.util.essNotifications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.controlsfx.tools.Utils;

/**
 * This class maintains a list of currently displayed and
 * pending notifications. It dispatches notification using a scheduled thread.
 * The scheduled thread runs at a fixed rate. If there is a vacancy,
 * it displays the pending notifications in priority order; sticky
 * notifications are only displayed while a window is focused.
 */

public class EssNotificationService {

	private static final int MAX_NO_OF_DISPLAYED_NOTIFICATIONS = 5;

	private static final int INITIAL_DELAY_MILLISECONDS = 1000;

	/**
	 * Dispatch runs every 3000 ms after a 1000 ms delay; an exception in a run is logged and later
	 * runs go on.
	 */
	private static final int NOTIFICATION_SERVICE_DUTY_CYCLE_PERIOD_MILLISECONDS = 3000;

	private final List<EssNotificationMonitorHelper> currentlyDisplayedNotificationList;

	private final PriorityBlockingQueue<EssNotification> pendingNotificationsQueue;

	private final EssNotificationMonitorHelperFactory essNotificationMonitorHelperFactory;

	private final List<NotificationDispatchEventListener> notificationDispatchEventListeners;

	private final ScheduledExecutorService scheduler;

	public EssNotificationService(EssNotificationMonitorHelperFactory essNotificationMonitorHelperFactory) {
		this.currentlyDisplayedNotificationList =
				Collections.synchronizedList(new ArrayList<EssNotificationMonitorHelper>(MAX_NO_OF_DISPLAYED_NOTIFICATIONS));
		this.pendingNotificationsQueue = new PriorityBlockingQueue<>();
		this.essNotificationMonitorHelperFactory = essNotificationMonitorHelperFactory;
		this.notificationDispatchEventListeners = new ArrayList<>();
		this.scheduler = Executors.newSingleThreadScheduledExecutor(new EssNotificationThreadFactory(this));
	}

	/**
	 * Each call schedules another dispatcher; they share the single thread, so runs never overlap.
	 */
	public void start() {
		scheduler.scheduleAtFixedRate(new NotificationDispatcher(), INITIAL_DELAY_MILLISECONDS,
				NOTIFICATION_SERVICE_DUTY_CYCLE_PERIOD_MILLISECONDS,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * Drops a notification equal, by title, message, type and stickiness, to one already displayed
	 * or pending.
	 */
	public void addNotification(EssNotification essNotification) {
		if (isNotCurrentlyDisplayed(essNotification) && isNotCurrentlyPending(essNotification)) {
			pendingNotificationsQueue.add(essNotification);
		}
	}

	public void addNotificationDisplayedEventListener(NotificationDispatchEventListener listener) {
		this.notificationDispatchEventListeners.add(listener);
	}

	public void removeNotificationDisplayedEventListener(NotificationDispatchEventListener listener) {
		this.notificationDispatchEventListeners.remove(listener);
	}

	private boolean isNotCurrentlyPending(EssNotification essNotification) {
		return pendingNotificationsQueue.stream().
				filter(notification -> notification.equals(essNotification)).count() == 0;
	}

	private boolean isNotCurrentlyDisplayed(EssNotification essNotification) {
		return currentlyDisplayedNotificationList.stream().
				filter(notificationMonitorHelperNotification ->
						notificationMonitorHelperNotification.getNotification().equals(essNotification)).
				count() == 0;
	}

	/**
	 * While there is a vacancy on the screen and a displayable notification is pending,
	 * takes the next pending notification, displays it, keeps a reference to it in the
	 * currently displayed list and informs the dispatch listeners. Sticky notifications
	 * are held back while no window is focused. If interrupted, it is logged.
	 */

	void dispatchNotifications() {
		// Focus is read once per run so the loop condition and the deferral test agree.
		final boolean isFocused = isFocused();
		// sticky notifications set aside until a window has focus
		final List<EssNotification> deferredStickyNotifications = new ArrayList<>();
		try {
			// isPending guarantees a displayable item is queued, so take() returns without
			// waiting; stickies ahead of it are deferred.
			while (isVacancy() && isPending(isFocused)) {
				try {
					final EssNotification essNotification = pendingNotificationsQueue.take();
					if (essNotification.isSticky() && !isFocused) {
						deferredStickyNotifications.add(essNotification);
						continue;
					}
					EssNotificationMonitorHelper toBeDisplayedNotification = essNotificationMonitorHelperFactory.
							createHelper(essNotification);
					// Added before display so the vacancy count and duplicate checks already see
					// it.
					currentlyDisplayedNotificationList.add(toBeDisplayedNotification);
					// Closing only sets the flag; the slot is freed by the next run's prune, up to
					// 3000 ms later.
					toBeDisplayedNotification.displayNotification(() -> toBeDisplayedNotification.setClosed(true));
					notificationDispatchEventListeners.stream().
							forEach((notificationDispatchEventListener) ->
									notificationDispatchEventListener.
											notificationDispatched(toBeDisplayedNotification.getNotification()));
				} catch (InterruptedException e) {
					Logger.getLogger(EssNotificationService.class).
							error("Interrupted while waiting for notifications", e);
				}
			}
		} finally {
			// Deferred stickies go back to the queue even if display or a listener throws.
			pendingNotificationsQueue.addAll(deferredStickyNotifications);
		}
	}

	private boolean isFocused() {
		// A non-null window from ControlsFX is taken to mean a window has focus.
		return Utils.getWindow(null) != null;
	}

	private boolean isPending(final boolean isFocused) {
		return pendingNotificationsQueue.stream().anyMatch(notification ->
				notification.isSticky() ? isFocused : true);
	}

	private boolean isVacancy() {
		return currentlyDisplayedNotificationList.size() < MAX_NO_OF_DISPLAYED_NOTIFICATIONS;
	}

	/**
	 * Prunes the currentlyDisplayed list to remove the notifications which have been closed.
	 */

	void pruneCurrentlyDisplayedNotificationsQueue() {
		if (!currentlyDisplayedNotificationList.isEmpty()) {
			currentlyDisplayedNotificationList.removeIf(EssNotificationMonitorHelper::isClosed);
		}
	}

	/**
	 * Scheduled task: removes closed notifications from the currently displayed list
	 * to free up vacancies, then dispatches pending notifications (if any).
	 */

	private class NotificationDispatcher implements Runnable {

		@Override
		public void run() {
			try {
				// Pruning first lets slots freed since the last run be filled in this run.
				pruneCurrentlyDisplayedNotificationsQueue();
				dispatchNotifications();
			} catch (RuntimeException e) {
				Logger.getLogger(EssNotificationService.class).
						error("Notification dispatch run failed", e);
			}
		}

	}

}
