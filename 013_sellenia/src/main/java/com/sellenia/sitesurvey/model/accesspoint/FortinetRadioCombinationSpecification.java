/*
 * Decides whether two WLAN radios share an access point by comparing each radio's lowest globally
 * administered BSSID. Both bases must match the vendor OUI through GroupingLogicUtil. The radios
 * then combine when the bases differ by 8, by 7 with last hex values 1 and 8, by 16 with both last
 * hex values 1, or by 12 when the smaller base's last hex is 5 and the larger's is 1.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class FortinetRadioCombinationSpecification implements RadioCombinationSpecification {

    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        if (!pivot.isWlanRadio() || !other.isWlanRadio()) {
            return false;
        }
        // Locally administered BSSIDs are skipped, and min picks the lowest remaining address as
        // the radio's base.
        Optional<MACAddress> pivotBase = ((WifiRadio) pivot).bssIdValues().filter(mac -> !mac.isLocallyAdministered()).min(MACAddress::compareTo);
        Optional<MACAddress> otherBase = ((WifiRadio) other).bssIdValues().filter(mac -> !mac.isLocallyAdministered()).min(MACAddress::compareTo);

        if (!GroupingLogicUtil.bothMacsMatchVendorOUI(pivotBase, otherBase, OUIdentifier.FORTINET)) {
            return false;
        }

        // Example: bases ending 0x10 and 0x18 differ by 8 and combine with no last-hex condition.
        if (Math.abs(pivotBase.get().toLong() - otherBase.get().toLong()) == 8) {
            return true;
        } else if (Math.abs(pivotBase.get().toLong() - otherBase.get().toLong()) == 7 &&
                otherLastHexEqualsOneAndTheOtherEqualsEight(pivotBase.get(), otherBase.get())) {
            return true;
        } else if (GroupingLogicUtil.lastHexAsLong(pivotBase.get()) == 1 &&
                GroupingLogicUtil.lastHexAsLong(otherBase.get()) == 1 &&
                Math.abs(pivotBase.get().toLong() - otherBase.get().toLong()) == 16) {
            return true;
        } else if (smallerMacLastHexEqualsFiveAndLargerMacLastHexEqualsOne(pivotBase.get(), otherBase.get()) &&
                Math.abs(pivotBase.get().toLong() - otherBase.get().toLong()) == 12) {
            return true;
        }
        return false;
    }

    private static boolean otherLastHexEqualsOneAndTheOtherEqualsEight(MACAddress mac1, MACAddress mac2) {
        long mac1LastHex = GroupingLogicUtil.lastHexAsLong(mac1);
        long mac2LastHex = GroupingLogicUtil.lastHexAsLong(mac2);

        return (mac1LastHex == 1 && mac2LastHex == 8) || (mac2LastHex == 1 && mac1LastHex == 8);
    }

    private static boolean smallerMacLastHexEqualsFiveAndLargerMacLastHexEqualsOne(MACAddress mac1, MACAddress mac2) {
        MACAddress smaller = mac1.toLong() < mac2.toLong() ? mac1 : mac2;
        // When both values are equal, smaller and larger are the same address, so the test cannot
        // pass.
        MACAddress larger = smaller.toLong() == mac1.toLong() ? mac2 : mac1;

        return GroupingLogicUtil.lastHexAsLong(smaller) == 5 && GroupingLogicUtil.lastHexAsLong(larger) == 1;
    }
}
