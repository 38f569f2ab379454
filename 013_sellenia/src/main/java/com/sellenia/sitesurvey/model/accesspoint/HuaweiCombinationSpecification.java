/*
 * Groups Huawei radios. Two WLAN radios combine when the addresses BaseMacAddress.from derives
 * with Huawei's access-point mask both match the Huawei OUI and are equal. The high nibbles of
 * their last bytes must also differ by exactly one.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Vendor;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class HuaweiCombinationSpecification implements RadioCombinationSpecification {

    /**
     * Keeps only the high nibble of the last MAC byte; isLastByteCompatible divides the masked
     * value by 16 to get a number from 0 to 15.
     */
    private static final long LAST_BYTE = 0xF0L;

    // TODO: refactor common code from the other spec implementations..
    @Override
    public boolean areCombinable(Radio radio, Radio otherRadio) {
        if (radio.isWlanRadio() && otherRadio.isWlanRadio()) {
            WifiRadio pivot = (WifiRadio) radio;
            WifiRadio other = (WifiRadio) otherRadio;
            Optional<MACAddress> pivotBase = BaseMacAddress.from(pivot, Vendor.HUAWEI.getAccessPointIdentifyingMask());
            Optional<MACAddress> otherBase = BaseMacAddress.from(other, Vendor.HUAWEI.getAccessPointIdentifyingMask());
            return GroupingLogicUtil.bothMacsMatchVendorOUI(pivotBase, otherBase, OUIdentifier.HUAWEI)
                    && pivotBase.get().equals(otherBase.get())
                    && isLastByteCompatible(pivot, other);
        }
        return false;
    }

    private boolean isLastByteCompatible(WifiRadio pivot, WifiRadio other) {
        Optional<MACAddress> pivotLastByte = BaseMacAddress.from(pivot, LAST_BYTE);
        Optional<MACAddress> otherLastByte = BaseMacAddress.from(other, LAST_BYTE);
        long pivotByte = pivotLastByte.get().toLong() / 16;
        long otherByte = otherLastByte.get().toLong() / 16;
        // There is no parity rule here, unlike the HP specification. Nibbles 5 and 6 combine,
        // while 5 and 7, or two equal nibbles, do not.
        return Math.abs(otherByte - pivotByte) == 1;
    }
}
