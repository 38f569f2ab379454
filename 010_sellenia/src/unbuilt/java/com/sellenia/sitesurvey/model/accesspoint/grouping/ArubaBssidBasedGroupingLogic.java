/*
 * Restricts BSSID grouping to measurements with the Aruba OUI, and treats two BSSIDs as one access
 * point when their values agree under the Aruba identifying mask.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.OUIdentifier;
import com.sellenia.wifi.Vendor;

public class ArubaBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public ArubaBssidBasedGroupingLogic() {
        super("aruba",
                Messages.getString("ArubaBssidBasedGroupingLogic.DisplayName"));
    }
    /**
     * Static despite being written after the constructor, so it is already set when any instance
     * is created.
     */
    private static final long BASE_MAC_MASK = Vendor.ARUBA.getAccessPointIdentifyingMask();

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return newMeasurement.getMac().matches(OUIdentifier.ARUBA);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress address1, MACAddress address2) {
        // Band and freeze-time checks stay in the inherited specification; only the address
        // comparison is replaced here.
        long baseMac1 = getBaseMacValue(address1.toLong());
        long baseMac2 = getBaseMacValue(address2.toLong());
        return baseMac1 == baseMac2;
    }

    protected long getBaseMacValue(long macValue) {
        return macValue & BASE_MAC_MASK;
    }
}
