/*
 * Lists the two channel assignment choices, each carrying a display title fetched from Messages by
 * key once, when the enum class is initialized.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.locale.Messages;

public enum ChannelAssignment {

	PATTERNS(Messages.getString("ChannelAssignment.ChannelPattersOptionText")), //$NON-NLS-1$
	SINGLE_CHANNEL(Messages.getString("ChannelAssignment.SingleChannelOptionText")), //$NON-NLS-1$

	;

	private final String title;

	private ChannelAssignment(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
	
}
