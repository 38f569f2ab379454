/*
 * Noise option whose value is the fixed constant -1 rather than a channel number, with a localized
 * display name.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

public class MaxNoiseOption implements NoiseOption {

    private static int MAX_NOISE_OVER_ALL_CHANNELS_MAGIC_VALUE = -1;

    @Override
    public int getvalue() {
        return MAX_NOISE_OVER_ALL_CHANNELS_MAGIC_VALUE;
    }

    @Override
    public String toString() {
        return Messages.getString("MaxNoiseOption.Name");
    }

}
