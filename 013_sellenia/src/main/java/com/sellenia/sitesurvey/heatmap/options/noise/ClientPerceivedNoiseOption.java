/*
 * Noise option for client-perceived noise, taking its value and name from
 * NoiseAtChannelType.CLIENT_PERCEIVED_NOISE, while toString returns a separate localized label.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.options.NoiseAtChannelType;

public class ClientPerceivedNoiseOption implements NoiseOption {

    @Override
    public int getvalue() {
        return NoiseAtChannelType.CLIENT_PERCEIVED_NOISE.get();
    }

    @Override
    public String getName() {
        return NoiseAtChannelType.CLIENT_PERCEIVED_NOISE.getName().get();
    }

    @Override
    public String toString() {
        // A default JavaFX cell shows this toString text, not the value of getName.
        return Messages.getString("ClientPerceivedNoiseOption.Name");
    }
}
