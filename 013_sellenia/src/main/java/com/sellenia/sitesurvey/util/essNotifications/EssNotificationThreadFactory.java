/*
 * Thread factory for the notification service's scheduler; every thread it makes is named
 * EssNotificationService and runs the given task.
 */
package com.sellenia.sitesurvey.util.essNotifications;

import java.util.concurrent.ThreadFactory;

class EssNotificationThreadFactory implements ThreadFactory {

	final EssNotificationService essNotificationService;

	EssNotificationThreadFactory(EssNotificationService essNotificationService) {
		this.essNotificationService = essNotificationService;
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r,"EssNotificationService");
	}
}
