/*
 * Combines two WLAN radios when one BSSID of each carries the Arista OUI, all hexes except the
 * last three match, and tenthCombinedWithEleventhHexesDifferByOne holds for the pair. Anything
 * else, including non-WLAN radios, yields false.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class AristaRadioCombinationSpecification implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        if (pivot.isWlanRadio() && other.isWlanRadio()) {
            Optional<MACAddress> mac1 = ((WifiRadio) pivot).bssIdValues().findAny();
            Optional<MACAddress> mac2 = ((WifiRadio) other).bssIdValues().findAny();
            // findAny means a radio with several BSSIDs is judged by whichever one its stream
            // yields.
            if (
                GroupingLogicUtil.bothMacsMatchVendorOUI(mac1, mac2, OUIdentifier.ARISTA) &&
                GroupingLogicUtil.allHexesUntilThreeLastMatch(mac1.get(), mac2.get()) &&
                GroupingLogicUtil.tenthCombinedWithEleventhHexesDifferByOne(mac1.get(), mac2.get())) {
                return true;
            }
        }
        return false;
    }
}
