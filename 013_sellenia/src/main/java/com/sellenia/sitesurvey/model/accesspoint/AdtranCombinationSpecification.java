/*
 * Decides whether two WLAN radios belong to one Adtran access point, using only the first BSSID of
 * each. Non-WLAN radios and BSSIDs without the Adtran OUI are never combined.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class AdtranCombinationSpecification implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        if (pivot.isWlanRadio() && other.isWlanRadio()) {
            Optional<MACAddress> mac1 = ((WifiRadio) pivot).bssIdValues().findFirst();
            Optional<MACAddress> mac2 = ((WifiRadio) other).bssIdValues().findFirst();
            if (GroupingLogicUtil.bothMacsMatchVendorOUI(mac1, mac2, OUIdentifier.ADTRAN)) {
                long mac1_lastHex = GroupingLogicUtil.lastHexAsLong(mac1.get());
                long mac2_lastHex = GroupingLogicUtil.lastHexAsLong(mac2.get());
                // When everything but the last hex matches, exactly one of the two last hexes must
                // fall in 1 to 8. For example, last hexes 3 and 0xC combine, while 3 and 5, or 0xA
                // and 0xC, do not.
                if (GroupingLogicUtil.allHexesUntilLastMatch(mac1.get(), mac2.get())) {
                    if ((is24GigMac(mac1_lastHex) && !is24GigMac(mac2_lastHex)) || (!is24GigMac(mac1_lastHex) && is24GigMac(mac2_lastHex)))  {
                        return true;
                    }
                } else {
                    // Covers pairs whose earlier hexes differ. The address ending in hex 0 must be
                    // the larger, the other must end in 1 to 8, and their numeric gap must be at
                    // most 15. For example, ...:10 and ...:05 differ by 11 and combine.
                    if (mac1_lastHex == 0 && mac1.get().toLong() > mac2.get().toLong() && is24GigMac(mac2_lastHex) && mac1.get().toLong()-mac2.get().toLong() <= 15) {
                        return true;
                    } else if (mac2_lastHex == 0 && mac2.get().toLong() > mac1.get().toLong() && is24GigMac(mac1_lastHex) && mac2.get().toLong()-mac1.get().toLong() <= 15) {
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    private boolean is24GigMac(long macLastHex) {
        return macLastHex >= 1 && macLastHex <= 8;
    }
}
