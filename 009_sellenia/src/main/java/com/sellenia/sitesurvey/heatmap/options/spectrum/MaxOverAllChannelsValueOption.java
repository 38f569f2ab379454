/*
 * Provides the fixed value option for the maximum over all channels; toString supplies the
 * localized label a combo box shows for this entry.
 */
package com.sellenia.sitesurvey.heatmap.options.spectrum;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.options.ValueAtChannelType;
import com.sellenia.visualization.options.ValueAtChannelType.ValueAtChannelTypeValue;

public class MaxOverAllChannelsValueOption implements ValueChannelOption {

    @Override
    public ValueAtChannelTypeValue getValue() {
        return ValueAtChannelType.MAX_OVER_ALL_CHANNELS;
    }

    @Override
    public String toString() {
        return Messages.getString("MaxOverAllChannelsOption.Name");
    }
}
