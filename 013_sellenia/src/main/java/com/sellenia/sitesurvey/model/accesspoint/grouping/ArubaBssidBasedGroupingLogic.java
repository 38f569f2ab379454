package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

public class ArubaBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public static final String NAME = "aruba";

    public ArubaBssidBasedGroupingLogic() {
        super(NAME, "Aruba");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return newMeasurement.getMac().matches(OUIdentifier.ARUBA);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress mac1, MACAddress mac2) {

        // One prefix holds two APs, split on the last hex digit as 0-7 and 8-f. Example: ...:13
        // and ...:17 group, but ...:17 and ...:18 do not.
        long mac1_lastHex = GroupingLogicUtil.lastHexAsLong(mac1);
        long mac2_lastHex = GroupingLogicUtil.lastHexAsLong(mac2);

        if (mac1.equals(mac2))
            return true; // Ideally should never be true, as each MAC identifies one AP.

        // Check for "All hex characters but the last are equal"
        if (GroupingLogicUtil.allHexesUntilLastMatch(mac1, mac2)) {

            // 1. Check for the case that both are range 0-7
            if (mac1_lastHex <= 0x07 && mac2_lastHex <= 0x07)
                return true;

            // 2. Check for the case that both are range 8-f
            if (mac1_lastHex >= 0x08 && mac2_lastHex >= 0x08)
                return true;
        }

        // Addresses that differ before the last hex digit never group here.
        return false;
    }

}
