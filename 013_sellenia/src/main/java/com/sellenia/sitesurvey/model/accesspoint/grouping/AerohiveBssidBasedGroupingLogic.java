/*
 * Groups measurements whose MAC matches the EXTREME identifier, and treats two BSSIDs as one
 * access point whenever GroupingLogicUtil.allHexesUntilLastMatch accepts the pair; the freeze and
 * band checks on the group come from the parent class.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.oui.OUIdentifier;

public class AerohiveBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    protected static final long BASE_MAC_MASK = Vendor.AEROHIVE.getAccessPointIdentifyingMask();

    public AerohiveBssidBasedGroupingLogic() {
        super("Aerohive", "Aerohive");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        // The parent's group check also skips any member that fails this test.
        return newMeasurement.getMac().matches(OUIdentifier.EXTREME);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress mac1, MACAddress mac2) {
        return GroupingLogicUtil.allHexesUntilLastMatch(mac1, mac2);
    }
}
