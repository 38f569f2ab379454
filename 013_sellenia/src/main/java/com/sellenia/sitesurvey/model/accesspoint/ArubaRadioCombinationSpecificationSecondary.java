/*
 * Pairs Aruba WLAN radios only when each radio's owner has exactly one radio, then compares their
 * first BSSIDs. All hexes before the last two must match, and the second-to-last hexes must be
 * adjacent with the larger one passing largerIsOdd.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

/**
 * A special case addition to ArubaRadioCombinationSpecification to group two single-radio access points whose
 * second-to-last MAC hexes differ by one.
 */
public class ArubaRadioCombinationSpecificationSecondary implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        if (pivot.isWlanRadio() && other.isWlanRadio()) {
            Optional<MACAddress> mac1 = ((WifiRadio) pivot).bssIdValues().findFirst();
            Optional<MACAddress> mac2 = ((WifiRadio) other).bssIdValues().findFirst();

            if (GroupingLogicUtil.bothMacsMatchVendorOUI(mac1, mac2, OUIdentifier.ARUBA)) {
                // only 1 Radio per AP
                if (pivot.getOwner().radios().count() == 1 && other.getOwner().radios().count() == 1) {
                    long mac1_2ndLastHex = GroupingLogicUtil.get2ndLastHexAsLong(mac1.get());
                    long mac2_2ndLastHex = GroupingLogicUtil.get2ndLastHexAsLong(mac2.get());
                    // For example, second-to-last hexes 4 and 5 differ by one and the larger, 5,
                    // is odd. Hexes 5 and 6 also differ by one, but the larger is even. The last
                    // hex is never compared.
                    if (GroupingLogicUtil.allHexesUntilTwoLastMatch(mac1.get(), mac2.get())
                            && Math.abs(mac1_2ndLastHex - mac2_2ndLastHex) == 1
                            && GroupingLogicUtil.largerIsOdd(mac1_2ndLastHex, mac2_2ndLastHex)) {
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }
}
