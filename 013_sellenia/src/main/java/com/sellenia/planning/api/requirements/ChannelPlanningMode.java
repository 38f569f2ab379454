/*
 * Selects which frequency bands channel planning covers: BOTH takes TWO and FIVE, and each of the
 * other two constants takes one band. Callers test a band or channel with contains, or visit the
 * covered bands in order with forEachFrequencyBand.
 */
package com.sellenia.planning.api.requirements;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;

import java.util.function.Consumer;

public enum ChannelPlanningMode {
	BOTH,
	ONLY_2G,
	ONLY_5G;
	
	/**
	 * BOTH returns true for any argument, even null, while the single-band modes need an exact
	 * match with TWO or FIVE.
	 */
	public boolean contains(FrequencyBand frequencyBand) {
		if (BOTH.equals(this)) {
			return true;
		} else if (ONLY_2G.equals(this) && FrequencyBand.TWO.equals(frequencyBand)) {
			return true;
		} else if (ONLY_5G.equals(this) && FrequencyBand.FIVE.equals(frequencyBand)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike the band overload, BOTH still checks the channel, so a channel that neither TWO nor
	 * FIVE contains gives false.
	 */
	public boolean contains(Channel channel) {
		if (BOTH.equals(this)) {
			return FrequencyBand.TWO.contains(channel) || FrequencyBand.FIVE.contains(channel);
		} else if (ONLY_2G.equals(this)) {
			return FrequencyBand.TWO.contains(channel);
		} else if (ONLY_5G.equals(this)) {
			return FrequencyBand.FIVE.contains(channel);
		}
		return false;
	}
	
	public void forEachFrequencyBand(Consumer<FrequencyBand> consumer) {
		// BOTH calls the consumer with TWO before FIVE; the default branch is not reached with the
		// three current constants.
		switch (this) {
			case BOTH:
				consumer.accept(FrequencyBand.TWO);
				consumer.accept(FrequencyBand.FIVE);
				break;

			case ONLY_2G:
				consumer.accept(FrequencyBand.TWO);
				break;

			case ONLY_5G:
				consumer.accept(FrequencyBand.FIVE);
				break;
				
			default:
				break;
		}
	}
}
