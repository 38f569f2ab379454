/*
 * Holds one immutable notification (title, message, type, sticky flag) and defines how
 * notifications are ordered and matched. The builder creates instances and the service keeps
 * pending ones in a priority queue, so compareTo decides dispatch order while equals keeps a
 * notification from being queued or shown twice.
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
		return notificationType.getDuration();
	}

	public NotificationType getPriority() {
		return notificationType;
	}

	public boolean isSticky() {
		return sticky;
	}

	@Override
	public int compareTo(EssNotification other) {
		// Notifications with the same title and message tie in ordering, whatever their type.
		if (title.equals(other.getTitle()) && message.equals(other.getMessage())) {
			return 0;
		}
		// Enum comparison follows declaration order: ERROR against INFO gives a negative result,
		// so ERROR leaves the queue first.
		return getPriority().compareTo(other.getPriority());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof EssNotification) {
			EssNotification other = (EssNotification) obj;
			// Unlike compareTo, equality also needs the same type and sticky flag; the duration
			// check follows from the type.
			if (title.equals(other.title) && message.equals(other.message) &&
					notificationType.equals(other.notificationType) &&
					sticky ==  other.sticky &&
					notificationType.getDuration() == other.notificationType.getDuration()) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 1;
		hash = hash * 71 + (this.title == null ? 0 : this.title.hashCode());
		hash = hash * 71 + (this.message == null ? 0 : this.message.hashCode());
		hash = hash * 71 + (this.notificationType == null ? 0 : this.notificationType.hashCode());
		// Duration is folded in last, with 71 as the multiplier at each step.
		hash = hash * 71 + this.notificationType.getDuration();
		return hash;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("\nNotification Details :");
		stringBuilder.append("\nTitle : "+this.title);
		stringBuilder.append("\nMessage : "+this.message);
		stringBuilder.append("\nPriority : "+this.notificationType);
		stringBuilder.append("\nDuration : "+this.notificationType.getDuration());
		stringBuilder.append("\nSticky : "+this.sticky);
		return stringBuilder.toString();
	}

}
