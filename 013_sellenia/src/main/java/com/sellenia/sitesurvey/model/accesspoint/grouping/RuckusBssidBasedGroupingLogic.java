package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.oui.OUIdentifier;

/**
 * Grouping logic for Ruckus access points based on their BSSID.
 * <p>
 * BSSIDs belong to the same access point when they are equal after applying
 * the vendor's access point identifying mask.
 */
public class RuckusBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public RuckusBssidBasedGroupingLogic() {
        super("ruckus", "Ruckus Wireless");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        // Grouping requires the Ruckus OUI. There is no masked fallback for other prefixes.
        return newMeasurement.getMac().matches(OUIdentifier.RUCKUS_WIRELESS);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress first, MACAddress other) {
        // The vendor mask is read on every call. Both addresses must use the same mask for the
        // equality to mean anything.
        long mask = Vendor.RUCKUS_WIRELESS.getAccessPointIdentifyingMask();
        long fidexPartOfFirstAddress = first.toLong() & mask;
        long fixedPartOfOtherAddress = other.toLong() & mask;
        return fidexPartOfFirstAddress == fixedPartOfOtherAddress;
    }

}
