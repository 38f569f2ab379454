/*
 * Records each sub-channel number passed to perform in the caller's set, where the caller reads
 * them afterwards. Returning true lets the walk continue to the end.
 */
package com.sellenia.x;

import com.sellenia.math.radio.newtools.DefaultNextGenerationRadioChannelInfoProvider;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil.ChannelNumberOper;

import java.util.Set;

/**
 * Collects the 20 MHz sub-channel numbers of the interfered channel.
 */
public class SubChannelCollector implements ChannelNumberOper {

	private final Set<Integer> subChannels;

	public SubChannelCollector(DefaultNextGenerationRadioChannelInfoProvider provider, Set<Integer> subChannels) {
		this.subChannels = subChannels;
	}

	@Override
	public boolean perform(int channelNumber) {
		// A number seen twice is stored once.
		subChannels.add(channelNumber);
		return true;
	}
}
