/*
 * Names the 2.4 GHz ISM block and four 5 GHz U-NII blocks, each backed by a NamedChannelSet, and
 * tests whether a channel's frequency falls inside a block's span.
 */
package com.sellenia.wifi;

import java.util.Arrays;
import java.util.List;

public enum FrequencyBlock {
	// the 2.4ghz channel set
	ISM(NamedChannelSet.ISM),

	// 5ghz channels
	UNII_1(NamedChannelSet.UNII_1), 
	UNII_2(NamedChannelSet.UNII_2), 
	UNII_2E(NamedChannelSet.UNII_2E), 
	UNII_3(NamedChannelSet.UNII_3);

	/**
	 * Holds every block except ISM, as a fixed-size list.
	 */
	public static final List<FrequencyBlock> FIVE_GHZ_BLOCKS = Arrays.asList(
			UNII_1, UNII_2, UNII_2E, UNII_3);

	private NamedChannelSet namedChannelSet;

	private FrequencyBlock(NamedChannelSet namedChannelSet) {
		this.namedChannelSet = namedChannelSet;
	}

	public NamedChannelSet getNamedChannelSet() {
		return namedChannelSet;
	}

	public boolean includes(Channel channel) {
		// Inclusive range check between the lowest and highest channel frequencies, so a frequency
		// between listed channels also counts.
		if (this.namedChannelSet.channels.lowest().getFrequency()
				.lessThanOrEqualTo(channel.getFrequency())
				&& channel.getFrequency().lessThanOrEqualTo(
						this.namedChannelSet.channels.highest().getFrequency()))
			return true;
		else
			return false;
	}

}
