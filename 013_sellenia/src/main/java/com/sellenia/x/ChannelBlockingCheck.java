package com.sellenia.x;

import com.sellenia.math.radio.newtools.DefaultNextGenerationRadioChannelInfoProvider;
import com.sellenia.util.Flag;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil.ChannelNumberOper;

/**
 * Raises the flag, and stops, at the first 20 MHz sub-channel that the band's channel table does not
 * hold (a blocked sub-channel).
 */
public class ChannelBlockingCheck implements ChannelNumberOper {

	private final BandSpectrum spectrum;
	private final Flag blocked;

	public ChannelBlockingCheck(DefaultNextGenerationRadioChannelInfoProvider provider, BandSpectrum spectrum, Flag blocked) {
		this.spectrum = spectrum;
		this.blocked = blocked;
	}

	@Override
	public boolean perform(int channelNumber) {
		if (spectrum == null || !spectrum.channelsByNumber.containsKey(channelNumber)) {
			blocked.raise();
			return false;
		}
		return true;
	}
}
