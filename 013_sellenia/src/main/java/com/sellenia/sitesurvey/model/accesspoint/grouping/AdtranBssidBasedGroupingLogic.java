package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

public class AdtranBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public AdtranBssidBasedGroupingLogic() {
        super("adtran", "ADTRAN");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        return newMeasurement.getMac().matches(OUIdentifier.ADTRAN);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress mac1, MACAddress mac2) {

        long getOnlyLastHexCharMask = 0x0f;


        // Keeps only the last hex digit, e.g. ...:a5 gives 5.
        long mac1_lastHex = mac1.toLong() & getOnlyLastHexCharMask;
        long mac2_lastHex = mac2.toLong() & getOnlyLastHexCharMask;

        if(mac1.equals(mac2)) return true; // Ideally should never be true, as each MAC identifies one AP.

        // Check for "All but the last hex character are equal"
        if(allHexCharsUntilLastMatch(mac1,mac2)){

            // 1. Check for the case that both are range 1-8
            if(mac1_lastHex < 9 && mac1_lastHex > 0 && mac2_lastHex < 9 && mac2_lastHex > 0) return true;

            // 2. Check for the case that both are range 9-f
            if(mac1_lastHex >= 9 && mac2_lastHex >= 9) return true;

        } else {

            // Check the extremes in between: a0 - b0
            if(mac1_lastHex == 0 && mac1.toLong() - mac2.toLong() <= 7 && mac1.toLong() - mac2.toLong() >= 1){
                // mac1 ends in 0 and mac2 is 1 to 7 below it. Example: ...:b0 minus ...:a9 is 7,
                // so they group, while ...:a8 (difference 8) does not. A trailing 0 thus joins the
                // 9-f digits of the previous value.
                return true;
            }
            if(mac2_lastHex == 0 && mac2.toLong() - mac1.toLong() <= 7 && mac2.toLong() - mac1.toLong() >= 1){
                return true;
            }
        }

        // With an equal prefix, a last digit of 0 is in neither range, so it never groups with a
        // 1-f sibling.
        return false;
    }

    private boolean allHexCharsUntilLastMatch(MACAddress mac1, MACAddress mac2){
        // The mask keeps the 48 address bits except the lowest 4, so ...:40 to ...:4f compare
        // equal.
        return ((mac1.toLong() & 0x0000FFFFFFFFFFF0L ) == (mac2.toLong() & 0x0000FFFFFFFFFFF0L));
    }
}
