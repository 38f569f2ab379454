/*
 * Identity MacAddressResolver whose getEffectiveMac returns the given MAC unchanged; the private
 * constructor leaves INSTANCE as the only instance.
 */
package com.sellenia.sitesurvey.ui.accesspoint.grouping;

import com.sellenia.wifi.MACAddress;
import com.sellenia.accesspoint.MacAddressResolver;

public class TrivialReplacedMacResolver implements MacAddressResolver {

    public static final TrivialReplacedMacResolver INSTANCE = new TrivialReplacedMacResolver();

    private TrivialReplacedMacResolver() {}

    @Override
    public MACAddress getEffectiveMac(MACAddress mac) {
        return mac;
    }
}
