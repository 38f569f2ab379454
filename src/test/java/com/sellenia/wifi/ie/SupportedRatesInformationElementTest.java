/*
 * Checks a supported-rates element parsed from rate bytes: which rates it marks as basic or
 * supported, its written byte form, and the half-megabit legacy rate codes.
 */
package com.sellenia.wifi.ie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellenia.wifi.phy.IEEE80211NonHTRate;

import org.junit.Test;

public class SupportedRatesInformationElementTest {

    @Test
    public void ratesAreReadFromTheElementAndWrittenBack() {
        // 1 Mbit/s basic (0x82), 5.5 Mbit/s (0x0B) and 6 Mbit/s (0x0C) supported.
        byte[] data = {(byte) 0x82, 0x0B, 0x0C};
        SupportedRatesInformationElement element = SupportedRatesInformationElement.FACTORY.create(data);
        assertTrue(element.isInBasicRateSet(1.0));
        assertTrue(element.isSupported(5.5));
        // 0x0C lacks the 0x80 bit that 0x82 carries, so 6 Mbit/s is supported but not in the basic
        // set.
        assertFalse(element.isInBasicRateSet(6.0));
        assertFalse(element.isSupported(54.0));
        // Written back as a whole element: ID, length, then the rates.
        byte[] bytes = element.toBytes();
        assertEquals(SupportedRatesInformationElement.ID, bytes[0]);
        assertEquals(3, bytes[1]);
        // Java bytes sort as signed values, so 0x82 (-126) sorts before 0x0B and 0x0C, and the
        // expected array lists it first whatever order toBytes used.
        assertArrayEquals(new byte[] {(byte) 0x82, 0x0B, 0x0C}, sorted(java.util.Arrays.copyOfRange(bytes, 2, 5)));
    }

    @Test
    public void legacyRateCodesAreHalfMegabits() {
        assertEquals(IEEE80211NonHTRate.R5_5, IEEE80211NonHTRate.getByLegacyRateCode(11));
        // 54 Mbit/s is 108 half-megabit units, and 7 matches no rate, so the lookup by code
        // returns null.
        assertEquals(108, IEEE80211NonHTRate.getByBitrate(54.0).getLegacyRateCode());
        assertEquals(null, IEEE80211NonHTRate.getByLegacyRateCode(7));
    }

    /**
     * Sorts a copy, so the array from toBytes stays unchanged.
     */
    private static byte[] sorted(byte[] bytes) {
        byte[] copy = bytes.clone();
        java.util.Arrays.sort(copy);
        return copy;
    }
}
