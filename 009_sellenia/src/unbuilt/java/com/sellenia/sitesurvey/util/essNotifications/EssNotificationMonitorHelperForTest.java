/*
 * Test helper that writes the notification's multi-line toString to the log instead of showing it;
 * it never calls the close callback itself.
 */
package com.sellenia.sitesurvey.util.essNotifications;

import org.slf4j.LoggerFactory;

public class EssNotificationMonitorHelperForTest extends EssNotificationMonitorHelper {

    public EssNotificationMonitorHelperForTest(EssNotification notification) {
        super(notification);
    }

    @Override
    public void displayNotification(Runnable closeCallback) {
        LoggerFactory.getLogger(EssNotificationMonitorHelperForTest.class).info(getNotification().toString());

    }

}
