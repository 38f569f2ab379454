/*
 * Combines two WLAN radios when the base MACs derived with the Arcadyan identifying mask both
 * carry the Arcadyan OUI and are equal. The two radios' channels must also map to different
 * frequency bands.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class ArcadyanRadioCombinationSpecification implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio p, Radio o) {
        if (p.isWlanRadio() && o.isWlanRadio()) {
            WifiRadio pivot = (WifiRadio) p;
            WifiRadio other = (WifiRadio) o;
            Optional<MACAddress> pivotBase =
                BaseMacAddress.from(pivot, Vendor.ARCADYAN.getAccessPointIdentifyingMask());
            Optional<MACAddress> otherBase =
                    BaseMacAddress.from(other, Vendor.ARCADYAN.getAccessPointIdentifyingMask());
            // The get calls run only after bothMacsMatchVendorOUI has returned true. Two radios
            // with the same base but channels in the same band are kept apart.
            return GroupingLogicUtil.bothMacsMatchVendorOUI(pivotBase, otherBase, OUIdentifier.ARCADYAN)
                && pivotBase.get().equals(otherBase.get()) && !FrequencyBand.forChannel(pivot.getChannel())
                    .equals(FrequencyBand.forChannel(other.getChannel()));
        } else {
            return false;
        }
    }

}
