package com.sellenia.visualization.detailed;

import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.UUID;

/**
 * Channel coloring at a point: the radio whose channel colors it, with that channel and its raw RSSI.
 */
public interface ChannelColoringDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    boolean hasValue();

    UUID getPssid();

    NextGenerationRadioChannel getChannel();

    double getRawRssiDBm();
}
