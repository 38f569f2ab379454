/*
 * Matches radios by the access point Ethernet MAC carried in Meru vendor information elements
 * instead of by BSSID; the simulated-radio and WLAN checks and the ? wildcard come from
 * MacPatternSpecification.
 */
package com.sellenia.support;

import com.sellenia.core.wifi.ie.vendorSpecific.MeruInformationElement;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.wifi.MACAddress;

import java.util.stream.Stream;

class MeruEthernetMacPatternSpecification extends MacPatternSpecification {

    MeruEthernetMacPatternSpecification(RadioSearchParser context, String pattern) {
        super(pattern);
    }

    @Override
    protected Stream<MACAddress> getMacAddresses(WifiRadio wifiRadio) {
        // Elements without an Ethernet MAC string are filtered out before MACAddress.parse runs on
        // the rest.
        return wifiRadio.informationElements()
                .filter(MeruInformationElement.class::isInstance)
                .map(MeruInformationElement.class::cast)
                .filter(e -> e.accessPointEthernetMacAddress() != null)
                .map(e -> MACAddress.parse(e.accessPointEthernetMacAddress()));
    }

}
