/*
 * Two Wi-Fi radios combine when both base MACs, derived with the Ruckus access-point mask, carry
 * the Ruckus OUI and are equal.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class RuckusCombinationSpecification implements RadioCombinationSpecification {
    @Override
    public boolean areCombinable(Radio pivotRadio, Radio otherRadio) {
        // Non-WLAN radios never combine; this check also guards the WifiRadio casts below.
        if (!pivotRadio.isWlanRadio() || !otherRadio.isWlanRadio()) {
            return false;
        }
        WifiRadio pivot = (WifiRadio) pivotRadio;
        WifiRadio other = (WifiRadio) otherRadio;
        Optional<MACAddress> pivotBase = BaseMacAddress.from(pivot, Vendor.RUCKUS_WIRELESS.getAccessPointIdentifyingMask());
        Optional<MACAddress> otherBase = BaseMacAddress.from(other, Vendor.RUCKUS_WIRELESS.getAccessPointIdentifyingMask());
        // The OUI check runs first, so the get() calls are reached only after it has passed.
        return GroupingLogicUtil.bothMacsMatchVendorOUI(pivotBase, otherBase, OUIdentifier.RUCKUS_WIRELESS)
               && pivotBase.get().equals(otherBase.get());
    }
}
