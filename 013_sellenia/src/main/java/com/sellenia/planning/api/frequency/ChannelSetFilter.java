/*
 * Allows a channel only when its primary channel number, turned into a Channel by
 * Channel.fromNumber, is in the given set; the band argument plays no part.
 */
package com.sellenia.planning.api.frequency;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

public class ChannelSetFilter implements AllowedChannelFilter {

	/**
	 * The set passed to the constructor is stored as is, so later changes to that set change what
	 * this filter allows.
	 */
	private ChannelSet allowedChannels;

	public ChannelSetFilter(ChannelSet c) {
		allowedChannels = c;
	}

	@Override
	public boolean isChannelAllowed(FrequencyBand band, NextGenerationRadioChannel channel) {
		return allowedChannels.contains(Channel.fromNumber(channel.getPrimaryChannel()));
	}

}
