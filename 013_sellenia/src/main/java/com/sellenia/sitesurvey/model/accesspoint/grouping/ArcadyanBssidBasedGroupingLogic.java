/*
 * Groups measurements whose MAC matches the ARCADYAN identifier, and treats two BSSIDs as one
 * access point when they agree on every bit kept by the vendor's access-point mask.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.oui.OUIdentifier;

public class ArcadyanBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public ArcadyanBssidBasedGroupingLogic() {
        super("arcadyan", "Arcadyan");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return newMeasurement.getMac().matches(OUIdentifier.ARCADYAN);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress address, MACAddress address2) {
        long baseMacValue1 = getBaseMacValue(address);
        long baseMacValue2 = getBaseMacValue(address2);
        return baseMacValue1 == baseMacValue2;
    }

    /**
     * The mask is read from Vendor.ARCADYAN on each call; bits it clears are ignored, so addresses
     * differing only there still match.
     */
    private long getBaseMacValue(MACAddress mac) {
        return mac.toLong() & Vendor.ARCADYAN.getAccessPointIdentifyingMask();
    }

}
