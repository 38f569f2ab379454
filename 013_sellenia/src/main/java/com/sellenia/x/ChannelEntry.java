package com.sellenia.x;

import com.sellenia.math.radio.newtools.DefaultNextGenerationRadioChannelInfoProvider;

/**
 * One channel of a band in radio.conf: its number and its center frequency in MHz.
 */
public class ChannelEntry {

	public final int number;
	public final double frequency;

	public ChannelEntry(DefaultNextGenerationRadioChannelInfoProvider provider, int number, double frequency) {
		this.number = number;
		this.frequency = frequency;
	}
}
