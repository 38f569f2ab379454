/*
 * An effective-MAC resolver that returns its argument unchanged, exposed as a single shared
 * instance behind a private constructor.
 */
package com.sellenia.sitesurvey.ui.accesspoint.grouping;

import com.sellenia.wifi.MACAddress;
import com.sellenia.support.EffectiveMacResolver;

public class TrivialReplacedMacResolver implements EffectiveMacResolver {

    public static final TrivialReplacedMacResolver INSTANCE = new TrivialReplacedMacResolver();

    private TrivialReplacedMacResolver() {
    }

    @Override
    public MACAddress getEffectiveMac(MACAddress mac) {
        return mac;
    }
}
