package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.functors.Transformer;
import com.sellenia.wifi.physics.Power;

/**
 * Writes a power limit in dBm, as the power specifications show it ("at least -67 dBm").
 */
public class PowerDbmTransformer implements Transformer<Power, String> {

    @Override
    public String transform(Power power) {
        return power.toDbmFormat();
    }
}
