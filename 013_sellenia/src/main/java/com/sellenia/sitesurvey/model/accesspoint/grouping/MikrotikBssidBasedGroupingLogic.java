/*
 * Groups MikroTik measurements. A BSSID is groupable when it carries the MikroTik OUI, or when it
 * passes the masked OUI check with its first octet dropped. Two BSSIDs match when they are equal,
 * or when one is globally administered and the other is locally administered with low five octets
 * at most 0x10 larger than the global one's.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

/**
 * Grouping logic for MikroTik access points.
 * A locally administered BSSID is grouped with a base MAC when, ignoring the first octet,
 * it is at most 16 above the base MAC.
 */
public class MikrotikBssidBasedGroupingLogic extends BssidBasedGroupingLogic {

    /**
     * Keeps the low 40 bits, that is, every octet after the first.
     */
    private static final long FIRST_OCTET_REMOVED_MASK = 0xFFFFFFFFFFL;

    public MikrotikBssidBasedGroupingLogic() {
        super("MikroTik", "MikroTik");
    }

    @Override
    public boolean isMeasurementGroupable(AccessPointMeasurement newMeasurement) {
        if (newMeasurement.getMac().matches(OUIdentifier.MIKROTIK)) {
            return true;
        }
        return maskedAddressMatchesMaskedOuis(newMeasurement.getMac(), FIRST_OCTET_REMOVED_MASK, OUIdentifier.MIKROTIK, 0xFFFF);
    }

    @Override
    protected boolean doBssidsMatch(MACAddress mac1, MACAddress mac2) {
        if (mac1.equals(mac2)) {
            return true;
        }
        if (!mac1.isLocallyAdministered() && mac2.isLocallyAdministered()) {
            return baseMacMatchesLocallyAdministeredMac(mac1, mac2);
        }
        if (!mac2.isLocallyAdministered() && mac1.isLocallyAdministered()) {
            return baseMacMatchesLocallyAdministeredMac(mac2, mac1);
        }
        // Two distinct globally administered MACs, or two distinct locally administered MACs,
        // never match.
        return false;
    }

    private static boolean baseMacMatchesLocallyAdministeredMac(MACAddress baseMac, MACAddress locallyAdministeredMac) {
        // Example: base 00:0C:42:11:22:40 and local 02:0C:42:11:22:4A mask to 0C4211224A and
        // 0C42112240; their difference is 0x0A, which is at most 0x10, so they match.
        return ((locallyAdministeredMac.toLong() & 0xFFFFFFFFFFL) - (baseMac.toLong() & 0xFFFFFFFFFFL)) <= 0x10;
    }

}
