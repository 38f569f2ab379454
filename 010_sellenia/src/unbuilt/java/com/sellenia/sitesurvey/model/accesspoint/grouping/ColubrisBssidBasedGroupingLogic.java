/*
 * Applies BSSID grouping only to measurements with the Colubris OUI; two BSSIDs match when their
 * long values agree under the vendor's identifying mask.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.OUIdentifier;
import com.sellenia.wifi.Vendor;

public class ColubrisBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public ColubrisBssidBasedGroupingLogic() {
        super("colubris",
                Messages.getString("ColubrisBssidBasedGroupingLogic.DisplayName"));
    }
    /**
     * Static, so it is set when the class loads, before any constructor runs, even though it is
     * written after the constructor.
     */
    private static final long BASE_MAC_MASK = Vendor.COLUBRIS.getAccessPointIdentifyingMask();

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return newMeasurement.getMac().matches(OUIdentifier.COLUBRIS);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress address, MACAddress address2) {
        long baseMacValue1 = getBaseMacValue(address.toLong());
        long baseMacValue2 = getBaseMacValue(address2.toLong());
        return baseMacValue1 == baseMacValue2;
    }

    /**
     * Protected, so a subclass can change how the base value used by doBssidsMatch is derived.
     */
    protected long getBaseMacValue(long macValue) {
        return macValue & BASE_MAC_MASK;
    }
}
