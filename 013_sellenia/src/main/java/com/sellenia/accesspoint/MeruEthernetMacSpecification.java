/*
 * Reuses BssIdSpecification's compiled "?" pattern and its simulation and WLAN checks. It tests
 * Ethernet MAC addresses carried in Meru information elements instead of BSSIDs.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ie.MeruInformationElement;

import java.util.stream.Stream;

class MeruEthernetMacSpecification extends BssIdSpecification {

    final RadioSearchFilter filter;

    MeruEthernetMacSpecification(RadioSearchFilter filter, String searchText) {
        super(searchText);
        this.filter = filter;
    }

    @Override
    protected Stream<MACAddress> addressStream(WifiRadio radio) {
        // Keeps only Meru information elements and drops those whose Ethernet MAC is null. A radio
        // with no such element gives an empty stream, so it never matches.
        return radio.informationElements()
                .filter(ie -> ie instanceof MeruInformationElement)
                .map(ie -> (MeruInformationElement) ie)
                .filter(meruIe -> meruIe.getAccessPointEthernetMacAddress() != null)
                .map(MeruInformationElement::getAccessPointEthernetMacAddress);
    }
}
