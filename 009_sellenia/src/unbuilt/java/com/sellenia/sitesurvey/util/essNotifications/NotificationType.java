package com.sellenia.sitesurvey.util.essNotifications;

/**
 * Each priority pairs a display time with a CSS style class; DEFAULT is the only one shown for 5
 * seconds instead of 15.
 */
public enum NotificationType {
    SURVEY_STOPPED(15000, "error"),
    ERROR(15000, "error"),
    URGENT(15000, "urgent"),
    WARNING(15000, "warning"),
    INFO(15000, "info"),
    DEFAULT(5000, "info");

    private final String styleClass;
    private final int durationMillis;

    private NotificationType(int durationMillis, String styleClass) {
        this.durationMillis = durationMillis;
        this.styleClass = styleClass;
    }

    /**
     * @return The css class that defines the style of icon for this notification.
     */
    public String getStyleClass() {
        return styleClass;
    }

    /**
     * Used to indicate how long a notification should be displayed for.
     *
     * @return The duration in milliseconds.
     */
    public int getDurationMillis() {
        return durationMillis;
    }
}
