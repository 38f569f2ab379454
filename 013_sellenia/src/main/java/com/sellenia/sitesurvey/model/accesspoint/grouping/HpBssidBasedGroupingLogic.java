/*
 * Treats measurements whose MAC matches any of four OUI constants as groupable. Two BSSIDs match
 * when they are equal after the vendor's identifying mask is applied.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.oui.OUIdentifier;

public class HpBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public HpBssidBasedGroupingLogic() {
        super("HP", "HP/3Com/H3C/Colubris");
    }

    /**
     * Lets subclasses reuse the OUI check and the base-MAC match under their own name and display
     * name.
     */
    protected HpBssidBasedGroupingLogic(String name, String displayName) {
        super(name, displayName);
    }

    /**
     * Protected, so subclasses can read the mask, while getBaseMacValue below stays private to
     * this class.
     */
    protected static final long BASE_MAC_MASK = Vendor.HP.getAccessPointIdentifyingMask();

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {

        return newMeasurement.getMac().matches(OUIdentifier.HP) ||
                newMeasurement.getMac().matches(OUIdentifier.THREECOM) ||
                newMeasurement.getMac().matches(OUIdentifier.H3C) ||
                newMeasurement.getMac().matches(OUIdentifier.COLUBRIS);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress left, MACAddress right) {
        long baseMacValueLeft = getBaseMacValue(left.toLong());
        long baseMacValueRight = getBaseMacValue(right.toLong());

        // Only the bits kept by the mask are compared; addresses that differ only in cleared bits
        // match.
        return baseMacValueLeft == baseMacValueRight;
    }

    private long getBaseMacValue(long address) {
        return address & BASE_MAC_MASK;
    }

}
