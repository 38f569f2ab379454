/*
 * Production helper that shows its notification through NotificationsUtil and passes on the
 * callback that the service uses to mark the helper closed.
 */
package com.sellenia.sitesurvey.util.essNotifications;

public class DefaultEssNotificationMonitorHelper extends EssNotificationMonitorHelper {

    public DefaultEssNotificationMonitorHelper(EssNotification notification) {
        super(notification);
    }

    @Override
    public void displayNotification(Runnable closeCallback) {

        NotificationsUtil.createEssNotification(getNotification(), closeCallback);

    }

}
