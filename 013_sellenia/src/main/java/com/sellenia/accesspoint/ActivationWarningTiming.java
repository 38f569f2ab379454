/*
 * Defines a fixed schedule of offline-activation notifications. Each constant pairs an offset in
 * minutes with a localized message key and a notification severity. Callers get one of two groups
 * from the static helpers, and each group lists its constants in descending offset order.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.util.essNotifications.NotificationType;

public enum ActivationWarningTiming {

    /**
     * Offsets are minutes, positive for the PRE_ constants and zero or negative for the POST_
     * ones. For example, PRE_48H is 48*60 = 2880 and POST_23_5H is -23*60-30 = -1410.
     */
    PRE_48H(48 * 60, "Activation.OfflineWarning.Reminder", NotificationType.INFO),
    PRE_24H(24 * 60, "Activation.OfflineWarning.Reminder", NotificationType.INFO),
    PRE_12H(12 * 60, "Activation.OfflineWarning.Reminder", NotificationType.INFO),
    POST_0H(0, "Activation.OfflineWarning.Warning", NotificationType.WARNING),
    POST_12H(-12 * 60, "Activation.OfflineWarning.Warning", NotificationType.WARNING),
    POST_23H(-23 * 60, "Activation.OfflineWarning.Urgent", NotificationType.URGENT),
    POST_23_5H(-23 * 60 - 30, "Activation.OfflineWarning.Urgent", NotificationType.URGENT),
    ;

    private final long offsetMinutes;
    private final String messageKey;
    private final NotificationType notificationType;

    ActivationWarningTiming(long offsetMinutes, String messageKey, NotificationType s) {
        this.offsetMinutes = offsetMinutes;
        this.messageKey = messageKey;
        this.notificationType = s;
    }

    public long getOffsetMinutes() {
        return offsetMinutes;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    /**
     * A new array is built on every call, so a caller may reorder or overwrite it without
     * affecting other callers.
     */
    public static ActivationWarningTiming[] preExpiryTimings() {
        return new ActivationWarningTiming[] {
                PRE_48H,
                PRE_24H,
                PRE_12H
        };
    }

    public static ActivationWarningTiming[] postExpiryTimings() {
        return new ActivationWarningTiming[] {
                POST_0H,
                POST_12H,
                POST_23H,
                POST_23_5H
        };
    }

}
