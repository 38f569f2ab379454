/*
 * Notification types, each with a duration and a style class name; declaration order sets
 * priority, so earlier constants are dispatched first by the service.
 */
package com.sellenia.sitesurvey.util.essNotifications;

public enum NotificationType {

	SURVEY_STOPPED(15_000, "error"),
	ERROR(15_000, "error"),
	URGENT(15_000, "urgent"),
	WARNING(15_000, "warning"),
	INFO(15_000, "info"),
	DEFAULT(5_000, "info");

	private final String styleClass;

	private final int duration;

	NotificationType(int duration,String styleClass) {
		this.duration = duration;
		this.styleClass = styleClass;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public int getDuration() { return duration; }
}
