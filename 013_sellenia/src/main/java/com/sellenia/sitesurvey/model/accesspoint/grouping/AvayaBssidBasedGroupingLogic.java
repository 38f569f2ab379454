/*
 * Groups measurements whose MAC matches the AVAYA identifier, and treats two BSSIDs as one access
 * point when only their last hex digit differs.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

public class AvayaBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public AvayaBssidBasedGroupingLogic() {
        super("avaya", "Avaya");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return newMeasurement.getMac().matches(OUIdentifier.AVAYA);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress first, MACAddress other) {

        // Keeps the 48 address bits except the lowest four. For example, 02:00:00:00:00:50 and
        // 02:00:00:00:00:5F both mask to ...:50 and match, while ...:60 does not.
        long mask = 0x0000FFFFFFFFFFF0L;

        long fidexPartOfFirstAddress = first.toLong() & mask;
        long fixedPartOfOtherAddress = other.toLong() & mask;

        return fidexPartOfFirstAddress == fixedPartOfOtherAddress;
    }

}
