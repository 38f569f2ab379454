/*
 * Test helper whose display step only logs the notification's toString text; it shows nothing and
 * does not run the closed callback.
 */
package com.sellenia.sitesurvey.util.essNotifications;

import org.apache.log4j.Logger;

public class EssNotificationMonitorHelperForTest extends EssNotificationMonitorHelper {
	public EssNotificationMonitorHelperForTest(EssNotification notification) {
		super(notification);
	}

	@Override
	public void displayNotification(Runnable notificationClosedCallBack) {
		Logger.getLogger(EssNotificationMonitorHelperForTest.class).info(getNotification());
	}
}
