/*
 * Periodic task run by the service's scheduler. Each run first removes closed helpers so that
 * their slots count as vacant, and then dispatches pending notifications into those slots.
 */
package com.sellenia.sitesurvey.util.essNotifications;

import org.slf4j.LoggerFactory;

class NotificationDispatcher implements Runnable {

    final EssNotificationService service;

    NotificationDispatcher(EssNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.pruneCurrentlyDisplayedNotificationsQueue();
            service.dispatchNotifications();
        } catch (RuntimeException e) {
            LoggerFactory.getLogger(EssNotificationService.class).error("Notification dispatch run failed", e);
        }
    }
}
