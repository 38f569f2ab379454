/*
 * Common type for the noise choices; each one supplies a single integer value.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

public interface NoiseOption {

    int getvalue();

}
