package com.sellenia.x;

import com.sellenia.math.curve.Curve;
import com.sellenia.math.radio.newtools.DefaultNextGenerationRadioChannelInfoProvider;
import com.sellenia.util.collections.ObjectPair;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.util.HashMap;
import java.util.Map;

/**
 * The spectrum of one WLAN band from radio.conf: its frequency range in MHz, its channels by number and
 * its transmit masks per frequency band and channel bandwidth.
 */
public class BandSpectrum {

	public final double minFrequency;
	public final double maxFrequency;
	public final Map<Integer, ChannelEntry> channelsByNumber;
	public final Map<ObjectPair<FrequencyBand, ChannelBandwidth>, Curve> masks =
			new HashMap<ObjectPair<FrequencyBand, ChannelBandwidth>, Curve>();

	public BandSpectrum(DefaultNextGenerationRadioChannelInfoProvider provider, double minFrequency,
			double maxFrequency, Map<Integer, ChannelEntry> channelsByNumber) {
		this.minFrequency = minFrequency;
		this.maxFrequency = maxFrequency;
		this.channelsByNumber = channelsByNumber;
	}

	public void putMask(FrequencyBand frequencyBand, ChannelBandwidth bandwidth, Curve mask) {
		masks.put(new ObjectPair<FrequencyBand, ChannelBandwidth>(frequencyBand, bandwidth), mask);
	}

	/**
	 * @return the mask, or null when the band has none for the frequency band and bandwidth.
	 */
	public Curve getMask(FrequencyBand frequencyBand, ChannelBandwidth bandwidth) {
		return masks.get(new ObjectPair<FrequencyBand, ChannelBandwidth>(frequencyBand, bandwidth));
	}

	/**
	 * Two bands can interfere when their frequency ranges overlap.
	 */
	public boolean isCompatibleWith(BandSpectrum other) {
		return minFrequency < other.maxFrequency && other.minFrequency < maxFrequency;
	}
}
