/*
 * Groups only measurements whose MAC has the Aerohive OUI, and treats two BSSIDs as one access
 * point when they agree on every bit kept by the vendor's identifying mask.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.OUIdentifier;
import com.sellenia.wifi.Vendor;

public class AerohiveBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    protected static final long BASE_MAC_MASK = Vendor.AEROHIVE.getAccessPointIdentifyingMask();

    public AerohiveBssidBasedGroupingLogic() {
        super("Aerohive", Messages.getString("AerohiveBssidBasedGroupingLogic.DisplayName"));
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return newMeasurement.getMac().matches(OUIdentifier.AEROHIVE);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress address, MACAddress address2) {
        // Both MACs are reduced to long values and ANDed with the mask; differences in bits
        // outside the mask are ignored, so several BSSIDs of one device compare equal.
        long baseMacValue1 = getBaseMacValue(address.toLong());
        long baseMacValue2 = getBaseMacValue(address2.toLong());
        return baseMacValue1 == baseMacValue2;
    }

    private long getBaseMacValue(long address) {
        return address & BASE_MAC_MASK;
    }
}
