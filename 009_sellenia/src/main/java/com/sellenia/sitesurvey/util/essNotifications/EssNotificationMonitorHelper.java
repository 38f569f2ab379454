/*
 * Pairs one notification with a closed flag that starts false. Subclasses display the notification
 * and are given a callback; the callback the service passes sets this flag, and the service then
 * drops helpers whose flag is set.
 */
package com.sellenia.sitesurvey.util.essNotifications;

public abstract class EssNotificationMonitorHelper {

    private final EssNotification notification;
    private boolean isClosed = false;

    public EssNotificationMonitorHelper(EssNotification notification) {
        this.notification = notification;
    }

    public EssNotification getNotification() {
        return notification;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public void setClosed(boolean isClosed) {
        this.isClosed = isClosed;
    }

    public abstract void displayNotification(Runnable closeCallback);

}
