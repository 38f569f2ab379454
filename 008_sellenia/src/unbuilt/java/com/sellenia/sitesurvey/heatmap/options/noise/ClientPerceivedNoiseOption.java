/*
 * Noise option whose value is the fixed constant 1000 rather than a channel number, shown under a
 * localized name.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

public class ClientPerceivedNoiseOption implements NoiseOption {

    private static final int ROAMING_LOGIC_SELECTION_MAGIC_VALUE = 1000;

    @Override
    public int getvalue() {
        return ROAMING_LOGIC_SELECTION_MAGIC_VALUE;
    }

    @Override
    public String toString() {
        return Messages.getString("ClientPerceivedNoiseOption.Name");
    }

}
