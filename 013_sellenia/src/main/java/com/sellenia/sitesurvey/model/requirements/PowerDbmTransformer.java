package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.functors.Transformer;
import com.sellenia.wifi.physics.Power;

/**
 * Writes a power limit in whole dBm, e.g. "-67 dBm".
 */
public class PowerDbmTransformer implements Transformer<Power, String> {

    @Override
    public String transform(Power power) {
        return Math.round(power.dBmValue()) + " " + Power.DBM_SYMBOL;
    }
}
