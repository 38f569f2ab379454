/*
 * Contract shared by the noise choices: an integer value plus a name.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

public interface NoiseOption {
    public int getvalue();
    public String getName();
}
