/*
 * Combines two WLAN radios when one BSSID of each carries the DLINK OUI and all hexes before the
 * last two match. The second-to-last hexes must be adjacent with the larger passing largerIsOdd,
 * and the radios must be on different frequency bands.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class DLinkRadioCombinationSpecification implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        if (pivot.isWlanRadio() && other.isWlanRadio()) {
            Optional<MACAddress> mac1 = ((WifiRadio) pivot).bssIdValues().findAny();
            Optional<MACAddress> mac2 = ((WifiRadio) other).bssIdValues().findAny();
            if (GroupingLogicUtil.bothMacsMatchVendorOUI(mac1, mac2, OUIdentifier.DLINK)) {
                long mac1_2ndLastHex = GroupingLogicUtil.get2ndLastHexAsLong(mac1.get());
                long mac2_2ndLastHex = GroupingLogicUtil.get2ndLastHexAsLong(mac2.get());
                // For example, second-to-last hexes 6 and 7 on radios in different bands combine.
                // The same hexes on one band do not, and neither do 7 and 8, whose larger value is
                // even.
                return
                    GroupingLogicUtil.allHexesUntilTwoLastMatch(mac1.get(), mac2.get()) &&
                    Math.abs(mac1_2ndLastHex - mac2_2ndLastHex) == 1 &&
                    GroupingLogicUtil.largerIsOdd(mac1_2ndLastHex, mac2_2ndLastHex) &&
                    !pivot.getFrequencyBand().equals(other.getFrequencyBand());
            }
        } else {
            return false;
        }
        return false;
    }

}
