package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

/**
 * Grouping logic for Lancom access points based on their BSSID.
 * BSSIDs belong to the same access point when they are equal after applying
 * the vendor's access point identifying mask.
 */
public class LancomBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public LancomBssidBasedGroupingLogic() {
        super("lancom", "LANCOM");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        if (newMeasurement.getMac().matches(OUIdentifier.LANCOM)) {
            return true;
        }
        // A MAC outside the Lancom OUI is still groupable if it matches the OUI after applying the
        // vendor's identifying mask.
        return maskedAddressMatchesMaskedOuis(newMeasurement.getMac(), Vendor.LANCOM.getAccessPointIdentifyingMask(), OUIdentifier.LANCOM, 0xFFFF);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress left, MACAddress right) {
        // The mask is read from the vendor on every call, so changing it in Vendor changes both
        // grouping and the fallback check above.
        long leftBase = left.toLong() & Vendor.LANCOM.getAccessPointIdentifyingMask();
        long rightBase = right.toLong() & Vendor.LANCOM.getAccessPointIdentifyingMask();
        return leftBase == rightBase;
    }

    @Override
    public Optional<String> getDisplayNote() {
        return Optional.of(Messages.getString("GroupingOptionsController.APNameBroadcastNote"));
    }
}
