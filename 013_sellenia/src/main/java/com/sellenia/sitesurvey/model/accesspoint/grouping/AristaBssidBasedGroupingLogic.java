/*
 * Groups measurements whose MAC matches the ARISTA identifier, and treats two BSSIDs as one access
 * point whenever GroupingLogicUtil.allHexesUntilLastMatch accepts the pair.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

public class AristaBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    private static final String NAME = "Arista";

    public AristaBssidBasedGroupingLogic() {
        // The internal name comes from NAME, while the display name differs from it.
        super(NAME, "Arista / Mojo Networks");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return newMeasurement.getMac().matches(OUIdentifier.ARISTA);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress mac1, MACAddress mac2) {
        return GroupingLogicUtil.allHexesUntilLastMatch(mac1, mac2);
    }
}
