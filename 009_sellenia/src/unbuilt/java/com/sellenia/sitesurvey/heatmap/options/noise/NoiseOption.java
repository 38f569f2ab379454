/*
 * Common view of a noise choice as a channel value plus a name.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

import com.sellenia.wifi.channel.Channel;

public interface NoiseOption
{
    Channel getvalue();
    String getName();
}
