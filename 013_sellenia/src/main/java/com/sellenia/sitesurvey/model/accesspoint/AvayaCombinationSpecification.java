/*
 * Combines two WLAN radios when their base MACs under the Avaya identifying mask both carry the
 * Avaya OUI and are equal. The hex picked out by LAST_BYTE must also be adjacent on the two
 * radios, with the smaller value even.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class AvayaCombinationSpecification implements RadioCombinationSpecification {
    /**
     * Mask passed to BaseMacAddress.from to single out the high hex of the last byte.
     */
    private static final long LAST_BYTE = 0xF0;

    @Override
    public boolean areCombinable(Radio p, Radio o) {
        if (p.isWlanRadio() && o.isWlanRadio()) {
            WifiRadio pivot = (WifiRadio) p;
            WifiRadio other = (WifiRadio) o;
            Optional<MACAddress> pivotBase = BaseMacAddress.from(pivot, Vendor.AVAYA.getAccessPointIdentifyingMask());
            Optional<MACAddress> otherBase = BaseMacAddress.from(other, Vendor.AVAYA.getAccessPointIdentifyingMask());
            return GroupingLogicUtil.bothMacsMatchVendorOUI(pivotBase, otherBase, OUIdentifier.AVAYA)
                    && pivotBase.get().equals(otherBase.get()) && isLastByteCompatible(pivot, other);
        } else {
            return false;
        }
    }

    private boolean isLastByteCompatible(WifiRadio pivot, WifiRadio other) {
        Optional<MACAddress> pivotLastByte = BaseMacAddress.from(pivot, LAST_BYTE);
        Optional<MACAddress> otherLastByte = BaseMacAddress.from(other, LAST_BYTE);
        // Dividing by 0x10 drops the low four bits, leaving that hex as a value from 0 to 15.
        long pivotByte = pivotLastByte.get().toLong() / 0x10;
        long otherByte = otherLastByte.get().toLong() / 0x10;
        // For example, 4 and 5 combine because the smaller, 4, is even, while 5 and 6 do not.
        // Equal values or a gap of two are rejected.
        if (Math.abs(otherByte - pivotByte) == 1) {
            return (otherByte > pivotByte && (pivotByte & 1) == 0) || (pivotByte > otherByte && (otherByte & 1) == 0);
        } else {
            return false;
        }
    }
}
