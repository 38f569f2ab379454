/*
 * Groups HP, 3Com and H3C radios. Two WLAN radios combine only if BaseMacAddress.from gives a
 * result for both under the five-byte mask, both results carry one of those OUIs and they are
 * equal. The high nibbles of their last bytes must also form an adjacent even/odd pair.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.oui.OUIdentifier;

import java.util.Optional;

public class HpRadioCombinationSpecification implements RadioCombinationSpecification {

    /**
     * Keeps the first five bytes of a 48-bit MAC and clears the last one, so radios that differ
     * only in the last byte get equal bases.
     */
    private static final long LAST_BYTE_OMITTED = 0xFFFFFFFFFF00L;
    /**
     * Keeps only the high nibble of the last byte; if the masked value is 0xA0,
     * isLastByteCompatible divides it by 16 to get 10.
     */
    private static final long LAST_BYTE = 0xF0L;

    // TODO: refactor common code from the other spec implementations..
    @Override
    public boolean areCombinable(Radio radio, Radio otherRadio) {
        if (radio.isWlanRadio() && otherRadio.isWlanRadio()) {
            WifiRadio pivot = (WifiRadio) radio;
            WifiRadio other = (WifiRadio) otherRadio;
            Optional<MACAddress> pivotBase = BaseMacAddress.from(pivot, LAST_BYTE_OMITTED);
            Optional<MACAddress> otherBase = BaseMacAddress.from(other, LAST_BYTE_OMITTED);
            return pivotBase.isPresent() && otherBase.isPresent()
                    && pivotBase.get().matches(OUIdentifier.HP, OUIdentifier.THREECOM, OUIdentifier.H3C)
                    && otherBase.get().matches(OUIdentifier.HP, OUIdentifier.THREECOM, OUIdentifier.H3C)
                    && pivotBase.equals(otherBase)
                    && isLastByteCompatible(pivot, other);
        }
        return false;
    }

    private boolean isLastByteCompatible(WifiRadio pivot, WifiRadio other) {
        Optional<MACAddress> pivotLastByte = BaseMacAddress.from(pivot, LAST_BYTE);
        Optional<MACAddress> otherLastByte = BaseMacAddress.from(other, LAST_BYTE);
        // Dividing by 16 shifts the nibble down to 0..15. Nibbles 4 and 5 differ by 1 and the
        // lower one is even, so they combine. Nibbles 5 and 6 also differ by 1, but the lower one
        // is odd, so they do not. Nibbles 4 and 6 fail the difference test.
        long pivotByte = pivotLastByte.get().toLong() / 16;
        long otherByte = otherLastByte.get().toLong() / 16;

        if (Math.abs(otherByte - pivotByte) == 1) {
            // the lower of the two adjacent values must be even, i.e. the pair is (2n, 2n + 1)
            return (otherByte > pivotByte && (pivotByte & 0b1) == 0)
                    || (pivotByte > otherByte && (otherByte & 0b1) == 0);
        } else {
            return false;
        }
    }
}
