/*
 * Fallback logic for universally administered MACs whose OUI is outside the supported vendor list.
 * Two measurements match only when they are on the same primary channel and their MAC values are
 * consecutive within the same last-hex block.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

/**
 * Grouping logic for universally administered MACs outside the supported vendor OUIs:
 * groups measurements on the same channel whose MAC values differ by one.
 */
public class HeuristicsBasedGroupingLogic extends BssidBasedGroupingLogic {

    /**
     * Used as both the name and the display name. The factory matches configuration strings
     * against it case-insensitively.
     */
    public static final String NAME = "Heuristics";

    public HeuristicsBasedGroupingLogic() {
        super(NAME, NAME);
    }

    @Override
    protected boolean doAccessPointMeasurementsMatch(AccessPointMeasurement left, AccessPointMeasurement right) {
        MACAddress mac1 = left.getMac();
        MACAddress mac2 = right.getMac();

        int channel1 = left.getChannel().getPrimaryNumber();
        int channel2 = right.getChannel().getPrimaryNumber();

        // The difference must be exactly one, so identical MACs do not match here. Example: ...:40
        // and ...:41 match; ...:4f and ...:50 fail the upper-hex check.
        if (GroupingLogicUtil.allHexesUntilLastMatch(mac1, mac2) &&
                Math.abs(mac1.toLong() - mac2.toLong()) == 1 &&
                channel1 == channel2) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        // Locally administered MACs are excluded even when their OUI bits are not among the
        // supported vendors.
        return !newMeasurement.getMac().matches(OUIdentifier.GROUPING_LOGIC_SUPPORTED_VENDOR_OUIS) &&
                !newMeasurement.getMac().isLocallyAdministered();
    }
}
