/*
 * Immutable notification made of a title, message, type and sticky flag, with its display duration
 * taken from the type. compareTo orders notifications by type for the service's priority queue,
 * while equals compares every field and is what the service uses to reject duplicates. The two
 * differ: a compareTo result of zero does not mean the notifications are equal.
 */
package com.sellenia.sitesurvey.util.essNotifications;

public class EssNotification implements Comparable<EssNotification> {

    private final String title;
    private final String message;
    private final NotificationType notificationType;
    private final boolean sticky;

    public EssNotification(String title, String message, NotificationType notificationType, boolean sticky) {
        this.title = title;
        this.message = message;
        this.notificationType = notificationType;
        this.sticky = sticky;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getDuration() {
        return notificationType.getDurationMillis();
    }

    public NotificationType getPriority() {
        return notificationType;
    }

    public boolean isSticky() {
        return sticky;
    }

    @Override
    public int compareTo(EssNotification essNotification) {
        // Notifications with the same title and message compare as 0 whatever their type or sticky
        // flag, so a sticky and a non-sticky copy of the same text tie here even though equals
        // tells them apart. Otherwise the order is the natural order of the two types.
        if (this.title.equals(essNotification.getTitle()) && this.message.equals(essNotification.getMessage())) {
            return 0;
        } else {
            return this.getPriority().compareTo(essNotification.getPriority());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof EssNotification)) {
            return false;
        }
        EssNotification other = (EssNotification) obj;
        // Equal notifications must match in title, message, type, sticky flag and the type's
        // duration in milliseconds.
        if (!this.title.equals(other.title)
                || !this.message.equals(other.message)
                || !this.notificationType.equals(other.notificationType)
                || (this.sticky != other.sticky)
                || (this.notificationType.getDurationMillis() != other.notificationType.getDurationMillis())
                ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines title, message, type and duration with the multiplier 71. The sticky flag is
        // left out, which still keeps equal notifications hashing alike, because equals requires
        // the flag to match.
        int hash = 71 * 1 + (this.title == null ? 0 : this.title.hashCode());

        hash = 71 * hash + (this.message == null ? 0 : this.message.hashCode());
        hash = 71 * hash + (this.notificationType == null ? 0 : this.notificationType.hashCode());
        hash = 71 * hash + (this.notificationType.getDurationMillis());
        return hash;
    }

    @Override
    public String toString() {

        // Produces multi-line text that starts with a newline; the test helper writes this text to
        // the log.
        StringBuilder builder = new StringBuilder();
        builder.append("\nNotification Details :");
        builder.append("\nTitle : " + title);
        builder.append("\nMessage : " + message);
        builder.append("\nPriority : " + notificationType);
        builder.append("\nDuration : " + notificationType.getDurationMillis());
        builder.append("\nSticky : " + sticky);
        return builder.toString();
    }

}
