package com.sellenia.sitesurvey.util.essNotifications;

/**
 * Told each time a notification is shown.
 */
public interface NotificationDispatchEventListener {

    void notificationDispatched(EssNotification notification);
}
