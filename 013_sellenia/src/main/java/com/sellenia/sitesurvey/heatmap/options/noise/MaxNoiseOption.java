/*
 * Noise option for maximum noise over all channels, taking its value and name from
 * NoiseAtChannelType.MAX_NOISE_OVER_ALL_CHANNELS, while toString returns a separate localized
 * label.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.options.NoiseAtChannelType;

public class MaxNoiseOption implements NoiseOption {

    @Override
    public int getvalue() {
        return NoiseAtChannelType.MAX_NOISE_OVER_ALL_CHANNELS.get();
    }

    @Override
    public String getName() {
        return NoiseAtChannelType.MAX_NOISE_OVER_ALL_CHANNELS.getName().get();
    }

    @Override
    public String toString() {
        // A default JavaFX cell shows this toString text, not the value of getName.
        return Messages.getString("MaxNoiseOption.Name");
    }
}
