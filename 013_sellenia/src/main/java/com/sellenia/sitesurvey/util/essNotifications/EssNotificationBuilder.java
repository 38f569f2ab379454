/*
 * Collects notification fields through chained setters, each returning the builder, and creates an
 * EssNotification from whatever values are set when createEssNotification is called.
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
		// Type defaults to DEFAULT and sticky to false until a setter changes them.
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

	/**
	 * Each call builds a new instance, so one builder can make several notifications.
	 */
	public EssNotification createEssNotification(){
		return new EssNotification(this.title, this.message, this.notificationType, this.sticky);
	}

}
