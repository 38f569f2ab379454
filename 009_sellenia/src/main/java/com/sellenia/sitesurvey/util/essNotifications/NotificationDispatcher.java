package com.sellenia.sitesurvey.util.essNotifications;

class NotificationDispatcher implements Runnable {

    final EssNotificationService service;

    NotificationDispatcher(EssNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Pruning first lets slots freed by closed notifications be reused in the same cycle.
        service.pruneCurrentlyDisplayedNotificationsQueue();
        service.dispatchNotifications();
    }
}
