/*
 * Mutable builder for EssNotification. The title and message are given up front, the type defaults
 * to NotificationType.DEFAULT and the sticky flag defaults to false. The setters return the
 * builder for chaining, and createEssNotification copies the current values into a new immutable
 * notification, so the builder can be changed and used again afterwards.
 */
package com.sellenia.sitesurvey.util.essNotifications;

public class EssNotificationBuilder {

    private String title;
    private String message;
    private NotificationType notificationType;
    private boolean sticky = false;

    public EssNotificationBuilder(String title, String message) {
        this.title = title;
        this.message = message;
        this.notificationType = NotificationType.DEFAULT;
    }

    public EssNotificationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public EssNotificationBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public EssNotificationBuilder setSticky(boolean sticky) {
        this.sticky = sticky;
        return this;
    }

    public EssNotificationBuilder setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
        return this;
    }

    public EssNotification createEssNotification() {
        return new EssNotification(title, message, notificationType, sticky);
    }
}
