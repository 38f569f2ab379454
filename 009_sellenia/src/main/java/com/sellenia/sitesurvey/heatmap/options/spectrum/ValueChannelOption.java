/*
 * Gives each value-channel combo entry its channel selection value.
 */
package com.sellenia.sitesurvey.heatmap.options.spectrum;

import com.sellenia.visualization.options.ValueAtChannelType.ValueAtChannelTypeValue;

public interface ValueChannelOption {
    ValueAtChannelTypeValue getValue();
}
