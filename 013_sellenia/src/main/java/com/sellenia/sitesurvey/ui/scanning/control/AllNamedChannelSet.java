package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.specification.Specification;
import com.sellenia.commons.specification.Specifications;
import com.sellenia.locale.Messages;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.ChannelSet;

/**
 * Named channel set which always has all channels included in it.
 */

public class AllNamedChannelSet extends NamedChannelSet {

	/**
	 * Create a channel set that includes all channels.
	 *
	 * @param channels
	 *            All channels to be included in set.
	 */
	public AllNamedChannelSet(final ChannelSet channels) {
		// The display name comes from the localized messages, not from the channels.
		super(channels, Messages.getString("AllNamedChannelSet.AllOptionText")); //$NON-NLS-1$
	}

	/**
	 * Specification that matches all channel set instances of this class.
	 */
	public static Specification<NamedChannelSet> ofClass() {
		// Matches by class alone, so every AllNamedChannelSet matches whatever channels it holds.
		return Specifications.ofClass(AllNamedChannelSet.class);
	}
}
