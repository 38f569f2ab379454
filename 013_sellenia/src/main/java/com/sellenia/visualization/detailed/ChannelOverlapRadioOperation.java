package com.sellenia.visualization.detailed;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.UUID;

/**
 * Called for each radio overlapping a point's channel, with whether its channel overlaps
 * completely (co-channel) rather than partly (adjacent channel).
 */
@FunctionalInterface
public interface ChannelOverlapRadioOperation {

    void radio(UUID radioId, WlanBand band, NextGenerationRadioChannel channel, double rssi, boolean completelyInOverlap);
}
