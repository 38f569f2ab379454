/*
 * Decides whether two WLAN radios belong together by taking any globally administered BSSID from
 * each. When the first radio's MAC lies outside GroupingLogicUtil's supported vendor OUIs, the
 * answer comes from GroupingLogicUtil.allHexesUntilLastMatch; every other case yields false.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class HeuristicRadioCombinationSpecification implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        if (pivot.isWlanRadio() && other.isWlanRadio()) {
            Optional<MACAddress> mac1 = ((WifiRadio)pivot).bssIdValues().filter(mac -> ! mac.isLocallyAdministered()).findAny();
            Optional<MACAddress> mac2 = ((WifiRadio)other).bssIdValues().filter(mac -> ! mac.isLocallyAdministered()).findAny();
            if (mac1.isPresent() && mac2.isPresent()) {
                // Only the pivot's MAC is checked against the vendor list; the other radio's OUI
                // is not tested here.
                if (!mac1.get().matches(OUIdentifier.GROUPING_LOGIC_SUPPORTED_VENDOR_OUIS)) {
                    return GroupingLogicUtil.allHexesUntilLastMatch(mac1.get(), mac2.get());
                }
            }
            return false;
        }
        return false;
    }

}
