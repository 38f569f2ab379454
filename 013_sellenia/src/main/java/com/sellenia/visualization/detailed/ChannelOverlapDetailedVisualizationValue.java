/*
 * Detailed per-point view of channel overlap, tied to a slot and a NextGenerationRadioChannel. A
 * caller checks hasChannelOverlap, then walks the bands in the order getFrequencyBandsOrdered
 * gives them. For each band it reads the overlap count and passes a ChannelOverlapRadioOperation
 * that receives each overlapping access point radio in sorted order.
 */
package com.sellenia.visualization.detailed;

import com.sellenia.visualization.options.SelectedChannelType;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.List;

public interface ChannelOverlapDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {
    boolean hasChannelOverlap();
    int getSlotID();
    SelectedChannelType.SelectedChannelTypeValue getUserSelectedChannelNumber();
    NextGenerationRadioChannel getChannel();
    List<FrequencyBand> getFrequencyBandsOrdered();
    void forEachOverlappingAccessPointRadioInFrequencyBandSorted(FrequencyBand frequencyBand,
                                                                 ChannelOverlapRadioOperation operator);
    /**
     * Returns an int overlap figure for a single band, in addition to the per-radio callbacks
     * above.
     */
    int getOverlapForBand(FrequencyBand frequencyBand);
}
