/*
 * Gives the scheduler's thread the name EssNotificationService, so that it can be picked out in
 * thread dumps and logs.
 */
package com.sellenia.sitesurvey.util.essNotifications;

import java.util.concurrent.ThreadFactory;

class NotificationThreadFactory implements ThreadFactory {

    NotificationThreadFactory(EssNotificationService service) {
        
    }
    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "EssNotificationService");
    }
}
