/*
 * Combines two WLAN radios whose first BSSIDs both carry the Aruba OUI and differ only in the last
 * hex. One last hex must be in 0 to 7 and the other in 8 to 15.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class ArubaRadioCombinationSpecification implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        if (pivot.isWlanRadio() && other.isWlanRadio()) {
            Optional<MACAddress> mac1 = ((WifiRadio) pivot).bssIdValues().findFirst();
            Optional<MACAddress> mac2 = ((WifiRadio) other).bssIdValues().findFirst();

            if (GroupingLogicUtil.bothMacsMatchVendorOUI(mac1, mac2, OUIdentifier.ARUBA)) {
                long mac1_lastHex = GroupingLogicUtil.lastHexAsLong(mac1.get());
                long mac2_lastHex = GroupingLogicUtil.lastHexAsLong(mac2.get());
                // For example, last hexes 3 and 0xB combine. Last hexes 3 and 5, or 9 and 0xE, do
                // not, since both values sit in the same half.
                if (GroupingLogicUtil.allHexesUntilLastMatch(mac1.get(), mac2.get())
                        && ((mac1_lastHex <= 7 && mac2_lastHex >= 8) || (mac1_lastHex >= 8 && mac2_lastHex <= 7))) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }
}
