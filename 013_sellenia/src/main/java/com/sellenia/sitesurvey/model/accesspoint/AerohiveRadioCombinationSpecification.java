/*
 * Decides whether two WLAN radios belong to one access point from one BSSID of each. Both must
 * carry the EXTREME OUI, all hexes before the last two must match, and the second-to-last hexes
 * must be one apart, counting wrap-around.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class AerohiveRadioCombinationSpecification implements RadioCombinationSpecification {
    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        if (pivot.isWlanRadio() && other.isWlanRadio()) {
            Optional<MACAddress> pivotmac = ((WifiRadio) pivot).bssIdValues().findAny();
            Optional<MACAddress> othermac = ((WifiRadio) other).bssIdValues().findAny();
            return
                GroupingLogicUtil.bothMacsMatchVendorOUI(pivotmac, othermac, OUIdentifier.EXTREME) &&
                    GroupingLogicUtil.allHexesUntilTwoLastMatch(pivotmac.get(), othermac.get()) &&
                    secondToLastHexesDifferByOneIncludingOverflow(pivotmac.get(), othermac.get());
        } else {
            return false;
        }
    }

    /**
     * Takes the absolute difference of the second-to-last hexes. For example, 3 and 4 give 1 and 0
     * and 15 give 15, so both pairs pass, while 3 and 5 give 2 and fail.
     */
    private static boolean secondToLastHexesDifferByOneIncludingOverflow(MACAddress mac1, MACAddress mac2) {
        final long secondLastHexDifference =
            Math.abs(GroupingLogicUtil.get2ndLastHexAsLong(mac1) - GroupingLogicUtil.get2ndLastHexAsLong(mac2));
        return secondLastHexDifference == 1 || secondLastHexDifference == 15;
        // The second-to-last hex (0-15) will wrap around, so 15 == -1.
    }

}
