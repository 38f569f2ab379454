/*
 * Adds every sub-channel number it is handed to the caller's set. It always returns true, so the
 * channel walk that calls it runs to the end.
 */
package com.sellenia.x;

import com.sellenia.math.radio.newtools.DefaultNextGenerationRadioChannelInfoProvider;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil.ChannelNumberOper;

import java.util.Set;

/**
 * Collects the 20 MHz sub-channel numbers of the interfering (received) channel.
 */
public class ReceivedSubChannelCollector implements ChannelNumberOper {

	private final Set<Integer> subChannels;

	public ReceivedSubChannelCollector(DefaultNextGenerationRadioChannelInfoProvider provider, Set<Integer> subChannels) {
		this.subChannels = subChannels;
	}

	@Override
	public boolean perform(int channelNumber) {
		// A repeated number collapses into one set entry.
		subChannels.add(channelNumber);
		return true;
	}
}
