/*
 * Groups measurements whose MAC matches the Fortinet OUI, directly or after masking, and refuses
 * any measurement that carries a Meru information element. BSSIDs match when they are equal, or
 * when both are universally administered and adjacent within the same last-hex block. They also
 * match when exactly one is locally administered and the low five octets of the two addresses
 * agree.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

public class FortinetBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    public FortinetBssidBasedGroupingLogic() {
        super("fortinet", "Fortinet");
    }

    /**
     * Keeps the low 40 bits and drops the first octet, which is where the locally administered bit
     * sits.
     */
    private static final long FIVE_LAST_OCTETS_MASK = 0xffffffffffL;

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        // This check runs before the OUI test, so a Meru element excludes the measurement even
        // when the OUI matches.
        if (MeruBssidBasedGroupingLogic.getMeruInformationElement(newMeasurement) != null) {
            // Never group measurements carrying a Meru IE with this logic
            return false;
        }

        if (newMeasurement.getMac().matches(OUIdentifier.FORTINET)) {
            return true;
        }
        // Also accept addresses whose masked bits match a masked Fortinet OUI
        return maskedAddressMatchesMaskedOuis(newMeasurement.getMac(),
                0xFFFF000000L,
                OUIdentifier.FORTINET,
                0x0000FFFFL);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress mac1, MACAddress mac2) {
        if (mac1.equals(mac2)) {
            // Same AP
            return true;
        }
        // Both universally administered, both locally administered, or mixed; the last case, when
        // the two addresses are not equal, falls through to false.
        if (!mac1.isLocallyAdministered() && !mac2.isLocallyAdministered()) {
            // Match if mac values are next to each other
            return macsWithinOUIsMatch(mac1, mac2);
        }
        if (!mac1.isLocallyAdministered() && mac2.isLocallyAdministered()) {
            // The universally administered address is always passed as the base MAC. The helper's
            // comparison is symmetric, so the order only names the roles.
            return baseMacMatchesWithLocallyAdministeredMac(mac1, mac2);
        }
        if (!mac2.isLocallyAdministered() && mac1.isLocallyAdministered()) {
            return baseMacMatchesWithLocallyAdministeredMac(mac2, mac1);
        }
        return false;
    }

    private static boolean macsWithinOUIsMatch(MACAddress mac1, MACAddress mac2) {
        // Example: ...:30 and ...:31 match; ...:2f and ...:30 are numerically adjacent but fail
        // the upper-hex check.
        long difference = Math.abs(mac1.toLong() - mac2.toLong());
        return GroupingLogicUtil.allHexesUntilLastMatch(mac1, mac2) && difference <= 1L;
    }

    private static boolean baseMacMatchesWithLocallyAdministeredMac(MACAddress baseMac,
            MACAddress locallyAdministeredMac) {
        // last five locally administered mac octets = last five octets from base mac
        return ((baseMac.toLong() & FIVE_LAST_OCTETS_MASK)
                == (locallyAdministeredMac.toLong() & FIVE_LAST_OCTETS_MASK));
    }
}
