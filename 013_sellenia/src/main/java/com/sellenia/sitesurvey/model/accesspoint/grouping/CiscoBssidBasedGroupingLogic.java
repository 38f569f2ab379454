/*
 * Groups measurements whose MAC matches the CISCO identifier. Two BSSIDs belong to one access
 * point when they agree on the bits kept by the vendor's access-point mask. Measurements that both
 * report the AC band, or both report the N band, must also share a channel.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.oui.OUIdentifier;

public class CiscoBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public static final String NAME = "cisco";

    public CiscoBssidBasedGroupingLogic() {
        super(NAME, "Cisco");
    }

    private static final long BASE_MAC_MASK = Vendor.CISCO.getAccessPointIdentifyingMask();

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return newMeasurement.getMac().matches(OUIdentifier.CISCO);
    }

    @Override
    protected boolean doAccessPointMeasurementsMatch(AccessPointMeasurement left, AccessPointMeasurement right) {
        // If both list AC, or both list N, the channels must be equal as well as the base MACs. A
        // pair where one lists only AC and the other only N falls to the MAC-only branch.
        if ((left.getAllWlanBands().contains(WlanBand.AC) && right.getAllWlanBands().contains(WlanBand.AC))
                || (left.getAllWlanBands().contains(WlanBand.N) && right.getAllWlanBands().contains(WlanBand.N))) {
            return left.getChannel().equals(right.getChannel()) && doBssidsMatch(left.getMac(), right.getMac());
        } else {
            return doBssidsMatch(left.getMac(), right.getMac());
        }
    }

    @Override
    protected boolean doBssidsMatch(MACAddress left, MACAddress right) {
        long baseMacValue1 = getBaseMacValue(left.toLong());
        long baseMacValue2 = getBaseMacValue(right.toLong());
        return baseMacValue1 == baseMacValue2;
    }

    /**
     * Overridable; doBssidsMatch compares only the bits that BASE_MAC_MASK keeps.
     */
    protected long getBaseMacValue(long macValue) {
        return macValue & BASE_MAC_MASK;
    }

}
