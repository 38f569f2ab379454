/*
 * Combines two WLAN radios whose Cisco-masked base MACs both carry the Cisco OUI. The pair
 * combines either because combinableByAiroNetAPName accepts it or because the two bases are equal.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class CiscoRadioCombinationSpecification implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio p, Radio o) {
        if (p.isWlanRadio() && o.isWlanRadio()) {
            WifiRadio pivot = (WifiRadio) p;
            WifiRadio other = (WifiRadio) o;
            Optional<MACAddress> pivotBase = BaseMacAddress.from(pivot, Vendor.CISCO.getAccessPointIdentifyingMask());
            Optional<MACAddress> otherBase = BaseMacAddress.from(other, Vendor.CISCO.getAccessPointIdentifyingMask());
            if (GroupingLogicUtil.bothMacsMatchVendorOUI(pivotBase, otherBase, OUIdentifier.CISCO)) {
                // The name test runs first, so radios whose bases differ can still combine by
                // name.
                if (GroupingLogicUtil.combinableByAiroNetAPName(pivot, other)) {
                    return true;
                }
                if (pivotBase.get().equals(otherBase.get())) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

}
