package com.sellenia.visualization.detailed;

import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.UUID;

/**
 * The radio whose channel colors a point, with its channel and signal there.
 */
public interface ChannelColoringDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    boolean hasValue();

    UUID getPssid();

    NextGenerationRadioChannel getChannel();

    double getRawRssiDBm();
}
