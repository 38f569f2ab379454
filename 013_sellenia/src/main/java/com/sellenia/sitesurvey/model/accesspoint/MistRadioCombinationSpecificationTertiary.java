/*
 * Same as the secondary rule, but the last check requires the combined tenth and eleventh hex
 * digits to differ by one instead of by 2.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class MistRadioCombinationSpecificationTertiary implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        if (!pivot.isWlanRadio() || !other.isWlanRadio()) {
            return false;
        }
        WifiRadio pivotWifi = (WifiRadio) pivot;
        WifiRadio otherWifi = (WifiRadio) other;
        Optional<MACAddress> pivotmac = pivotWifi.bssIdValues().findAny();
        Optional<MACAddress> othermac = otherWifi.bssIdValues().findAny();
        // The checks run left to right and stop at the first false, so the get calls and owner
        // counts are only reached after the OUI check passes.
        return GroupingLogicUtil.bothMacsMatchVendorOUI(pivotmac, othermac, OUIdentifier.MIST) &&
                pivot.getOwner().radios().count() == 1 && other.getOwner().radios().count() == 1 &&
                GroupingLogicUtil.allHexesUntilThreeLastMatch(pivotmac.get(), othermac.get()) &&
                GroupingLogicUtil.tenthCombinedWithEleventhHexesDifferByOne(pivotmac.get(), othermac.get());
    }
}
