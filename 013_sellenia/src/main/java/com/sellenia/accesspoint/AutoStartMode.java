/*
 * Three auto-start choices, each tied to a message key; toString returns localized text, while
 * fromName expects the constant name and throws IllegalArgumentException for anything else.
 */
package com.sellenia.accesspoint;

import com.sellenia.locale.Messages;

public enum AutoStartMode {
	
	MANUAL("ActiveSurveyAutoStart.Manual"),
	ALWAYS("ActiveSurveyAutoStart.Always"),
	ON_SURVEY("ActiveSurveyAutoStart.OnSurvey");
	
	private final String messageKey;

	public static AutoStartMode fromName(String name) {
		return Enum.valueOf(AutoStartMode.class, name);
	}

	private AutoStartMode(String messageKey) {
		this.messageKey = messageKey;
	}
	
	@Override
	public String toString() {
		return Messages.getString(this.messageKey);
	}
}
