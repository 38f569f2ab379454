/*
 * Detailed per-point view of channel data. A caller first checks hasValue, then takes the bands in
 * the order getFrequencyBandsOrdered gives them. For each band it calls the sorted iterator, which
 * hands over a channel number paired with a double value for that channel.
 */
package com.sellenia.visualization.detailed;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;

import java.util.List;
import java.util.function.BiConsumer;

public interface ChannelDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {
    boolean hasValue();
    int getSlotID();
    Channel getChannel();
    List<FrequencyBand> getFrequencyBandsOrdered();
    void forEachChannelInFrequencyBandSorted(FrequencyBand frequencyBand,
                                             BiConsumer<Integer, Double> consumer);
}
