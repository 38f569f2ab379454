package com.sellenia.x;

import com.sellenia.math.radio.newtools.DefaultNextGenerationRadioChannelInfoProvider;
import com.sellenia.util.Flag;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil.ChannelNumberOper;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;

/**
 * Raises the flag, and stops, at the first 20 MHz sub-channel of the secondary 80 MHz part of the main
 * channel that the other channel overlaps.
 */
public class Secondary80Matcher implements ChannelNumberOper {

	private final DefaultNextGenerationRadioChannelInfoProvider provider;
	private final NextGenerationRadioBandChannel otherChannel;
	private final NextGenerationRadioBandChannel mainChannel;
	private final Flag found;

	public Secondary80Matcher(DefaultNextGenerationRadioChannelInfoProvider provider,
			NextGenerationRadioBandChannel otherChannel, NextGenerationRadioBandChannel mainChannel, Flag found) {
		this.provider = provider;
		this.otherChannel = otherChannel;
		this.mainChannel = mainChannel;
		this.found = found;
	}

	@Override
	public boolean perform(int channelNumber) {
		if (provider.channelOverlaps(otherChannel, channelNumber, mainChannel.getBand())) {
			found.raise();
			return false;
		}
		return true;
	}
}
