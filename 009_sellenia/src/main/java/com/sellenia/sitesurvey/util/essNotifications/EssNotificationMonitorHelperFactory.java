/*
 * Chooses the helper type for each notification from a flag fixed at construction: with the flag
 * set, helpers only log the notification; otherwise they display it through NotificationsUtil.
 */
package com.sellenia.sitesurvey.util.essNotifications;

public class EssNotificationMonitorHelperFactory {

    private final boolean isForTest;
    
    public EssNotificationMonitorHelperFactory(boolean isForTest) {
        this.isForTest = isForTest;
    }

    public EssNotificationMonitorHelper createHelper(EssNotification notification) {

        if (isForTest) {
            return new EssNotificationMonitorHelperForTest(notification);
        }
        return new DefaultEssNotificationMonitorHelper(notification);
    }

}
