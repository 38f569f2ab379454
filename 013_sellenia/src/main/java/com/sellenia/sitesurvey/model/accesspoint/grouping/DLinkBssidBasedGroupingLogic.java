/*
 * Groups measurements whose MAC matches the D-Link OUI. Two measurements match only when they
 * share a primary channel and their BSSIDs agree in every hex digit but the last, with last digits
 * at most one apart.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

public class DLinkBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public DLinkBssidBasedGroupingLogic() {
        super("d-link",
                "D-Link");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return newMeasurement.getMac().matches(OUIdentifier.DLINK);
    }

    @Override
    protected boolean doAccessPointMeasurementsMatch(AccessPointMeasurement apm1, AccessPointMeasurement apm2) {
        // The channel is compared first, so adjacent BSSIDs on different primary channels never
        // match.
        if (apm1.getChannel().getPrimaryNumber() == apm2.getChannel().getPrimaryNumber()) {
            return doBssidsMatch(apm1.getMac(), apm2.getMac());
        }
        return false;
    }

    /**
     * Returns true if all hexes but the last match and the last hexes differ by at most one.
     */
    @Override
    protected boolean doBssidsMatch(MACAddress mac1, MACAddress mac2) {
        // Example: ...:a4 and ...:a5 match (4 vs 5), ...:a4 and ...:a6 do not (difference 2), and
        // ...:af and ...:b0 do not, because the second-to-last digit differs.
        return GroupingLogicUtil.allHexesUntilLastMatch(mac1, mac2) &&
                Math.abs(GroupingLogicUtil.lastHexAsLong(mac1) - GroupingLogicUtil.lastHexAsLong(mac2)) <= 1;
    }

}
