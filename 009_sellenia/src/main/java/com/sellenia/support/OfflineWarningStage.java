package com.sellenia.support;

import com.sellenia.sitesurvey.util.essNotifications.NotificationType;

/**
 * Enum representing all possible offline warning stages.
 */
public enum OfflineWarningStage {
    /**
     * Offsets are minutes, positive before the offline event and negative after it. For example,
     * 2880 is 48 × 60 and -1410 is 23.5 hours after.
     */
    PRE_48H(2880, "Activation.OfflineWarning.Reminder", NotificationType.INFO),
    PRE_24H(1440, "Activation.OfflineWarning.Reminder", NotificationType.INFO),
    PRE_12H(720, "Activation.OfflineWarning.Reminder", NotificationType.INFO),
    POST_0H(0, "Activation.OfflineWarning.Warning", NotificationType.WARNING),
    POST_12H(-720, "Activation.OfflineWarning.Warning", NotificationType.WARNING),
    POST_23H(-1380, "Activation.OfflineWarning.Urgent", NotificationType.URGENT),
    POST_23_5H(-1410, "Activation.OfflineWarning.Urgent", NotificationType.URGENT);

    private final long offsetMinutes;
    private final String messageKey;
    private final NotificationType notificationType;

    OfflineWarningStage(long offsetMinutes, String messageKey, NotificationType notificationType) {
        this.offsetMinutes = offsetMinutes;
        this.messageKey = messageKey;
        this.notificationType = notificationType;
    }

    /**
     * @return The stage-specific delay from the offline event, in minutes.
     */
    public long getOffsetMinutes() {
        return offsetMinutes;
    }

    /**
     * @return The key for notification message text.
     */
    public String getMessageKey() {
        return messageKey;
    }

    /**
     * @return The notification type.
     */
    public NotificationType getNotificationType() {
        return notificationType;
    }

    /**
     * @return Offline reminder stages.
     */
    public static OfflineWarningStage[] reminderStages() {
        // Each call returns a new array, so callers may reorder or change it.
        return new OfflineWarningStage[]{PRE_48H, PRE_24H, PRE_12H};
    }

    /**
     * @return Offline warning stages.
     */
    public static OfflineWarningStage[] warningStages() {
        // Listed in firing order, from the event itself to 23.5 hours after it.
        return new OfflineWarningStage[]{POST_0H, POST_12H, POST_23H, POST_23_5H};
    }
}
