/*
 * Noise option for the maximum noise over all channels. Its channel value and name come from the
 * matching noise-at-channel constant, while toString returns a separately localized label.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.options.NoiseAtChannelType;
import com.sellenia.wifi.channel.Channel;

public class MaxNoiseOption implements NoiseOption
{
    @Override
    public Channel getvalue()
    {
        return NoiseAtChannelType.MAX_NOISE_OVER_ALL_CHANNELS.get();
    }

    @Override
    public String getName()
    {
        return NoiseAtChannelType.MAX_NOISE_OVER_ALL_CHANNELS.getName().get();
    }
    @Override
    public String toString()
    {
        return Messages.getString("MaxNoiseOption.Name");
    }
}
