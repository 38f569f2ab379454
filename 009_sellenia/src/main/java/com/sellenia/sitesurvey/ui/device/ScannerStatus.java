/*
 * Lists the states a scanning card can be in, each holding a localized label that toString returns
 * for display.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.locale.Messages;

public enum ScannerStatus {
	DISABLED(Messages.getString("CardState.Disabled")),
	PASSIVE(Messages.getString("CardState.Passive")),
	PING(Messages.getString("CardState.Ping")),
	THROUGHPUT(Messages.getString("CardState.Throughput"));

	private final String description;

	ScannerStatus(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
