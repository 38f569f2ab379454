package com.sellenia.planning.api.frequency;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

/**
 * An additional limitation of a frequency policy: whether a channel may be assigned in a band.
 */
public interface AllowedChannelFilter {

    boolean isChannelAllowed(FrequencyBand band, NextGenerationRadioChannel channel);
}
