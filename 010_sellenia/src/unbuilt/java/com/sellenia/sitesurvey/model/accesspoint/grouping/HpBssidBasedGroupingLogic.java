/*
 * Groups HP measurements whose MAC addresses agree on every bit kept by the HP access point mask,
 * regardless of the bits it clears.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.OUIdentifier;
import com.sellenia.wifi.Vendor;

public class HpBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    protected static final long BASE_MAC_MASK = Vendor.HP.getAccessPointIdentifyingMask();



    public HpBssidBasedGroupingLogic() {
        super("HP", Messages.getString("HpBssidBasedGroupingLogic.DisplayName"));
    }



    /**
     * Only MACs matching the HP OUI are considered; others are left to other logics.
     */
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return newMeasurement.getMac().matches(OUIdentifier.HP);
    }



    protected boolean doBssidsMatch(MACAddress left, MACAddress right) {
        long baseMacValueLeft = getBaseMacValue(left.toLong());
        long baseMacValueRight = getBaseMacValue(right.toLong());

        return (baseMacValueLeft == baseMacValueRight);
    }
    
    
    
    /**
     * Bitwise AND with the vendor mask; bits outside the mask never affect the comparison.
     */
    private long getBaseMacValue(long address) {
        return address & BASE_MAC_MASK;
    }
}
