/*
 * Reads and writes Supported Rates elements (ID 1) of one to eight bytes. In each byte the top bit
 * marks a basic rate or a membership selector, and the low seven bits hold either a selector code
 * or the rate. create() walks the bytes in order, sorts each one into the basic-rate set, the
 * other-rate set or a selector flag, and builds the element from these. The builder uses
 * roundRateTo500kbps to store basic rates on the same 0.5 Mbps grid.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.phy.IEEE80211NonHTRate;

import java.util.HashSet;
import java.util.Set;

public class SupportedRatesInformationElementFactory implements InformationElementFactory {

    /**
     * Masks the top bit, which marks basic rates and selectors.
     */
    protected static final int MSB_SET_TO_1 = 0x80;
    /**
     * Keeps the low seven bits, which hold the rate or selector code.
     */
    protected static final int RESET_MSB = 0x7F;

    /**
     * The Basic Rate is selected as 127 to indicate that the BSS requires an HT-ready STA.
     */
    protected static final int BSS_MEMBERSHIP_SELECTOR_HT_PHY = 127;

    /**
     * The Basic Rate is selected as 126 to indicate that the BSS requires a VHT-ready STA.
     */
    protected static final int BSS_MEMBERSHIP_SELECTOR_VHT_PHY = 126;

    /**
     * The value of 122 shall be encoded in the Supported Rates and Extended Supported Rates elements as BSS
     * membership selector = 1 to indicate support of operation only by STAs that support all HE PHY features
     */
    protected static final int BSS_MEMBERSHIP_SELECTOR_HE_PHY = 122;

    @Override
    public boolean matches(int id, byte[] data) {
        // Accepts only ID 1 with 1 to 8 data bytes; other lengths are left for other factories.
        return id == 0x01 && data.length > 0 && data.length <= 8;
    }

    @Override
    public SupportedRatesInformationElement create(byte[] data) {
        Set<Double> roundedBSSBasicRateSet = new HashSet<>();
        Set<Double> nonBSSBasicRateSet = new HashSet<>();
        boolean bssMembershipSelectorHT = false;
        boolean bssMembershipSelectorVHT = false;
        boolean bssMembershipSelectorHE = false;
        for (int i = 0; i < data.length; i++) {
            int dataInt = PrimitiveUtil.toInFromByte(data[i]);
            // With the top bit set, the low seven bits are checked against the three selector
            // codes first, so 127, 126 and 122 never become basic rates.
            if ((dataInt & MSB_SET_TO_1) != 0) {
                if ((dataInt & RESET_MSB) == BSS_MEMBERSHIP_SELECTOR_HT_PHY) {
                    bssMembershipSelectorHT = true;
                } else if ((dataInt & RESET_MSB) == BSS_MEMBERSHIP_SELECTOR_VHT_PHY) {
                    bssMembershipSelectorVHT = true;
                } else if ((dataInt & RESET_MSB) == BSS_MEMBERSHIP_SELECTOR_HE_PHY) {
                    bssMembershipSelectorHE = true;
                } else {
                    // For example, 0x8C leaves 12 in the low bits, which gives 6.0 Mbps.
                    double roundedBSSBasicRate = parseRoundedRateInBSSBasicRateSet(dataInt);
                    if (!Double.isNaN(roundedBSSBasicRate)) {
                        roundedBSSBasicRateSet.add(roundedBSSBasicRate);
                    }
                }
            } else {
                // With the top bit clear, the code goes through the legacy rate table, and codes
                // that are not in it are dropped.
                double nonBSSBasicRateValue = parseRateNotInBSSBasicRateSet(dataInt);
                if (!Double.isNaN(nonBSSBasicRateValue)) {
                    nonBSSBasicRateSet.add(nonBSSBasicRateValue);
                }
            }
        }
        return new SupportedRatesInformationElement(roundedBSSBasicRateSet, nonBSSBasicRateSet,
            bssMembershipSelectorHT, bssMembershipSelectorVHT, bssMembershipSelectorHE);
    }

    private double parseRoundedRateInBSSBasicRateSet(int rateByte) {
        // Each unit is 500 kbps, so the low seven bits times 0.5 give Mbps.
        return 0.5 * (rateByte & RESET_MSB);
    }

    private double parseRateNotInBSSBasicRateSet(int rateByte) {
        int value = rateByte & RESET_MSB;
        IEEE80211NonHTRate rate = IEEE80211NonHTRate.getByLegacyRateCode(value);
        if (rate != null) {
            return rate.getBitRateMbps();
        }
        return Double.NaN;
    }

    /**
     * Rounds up to a multiple of 0.5 Mbps: for 1.2 Mbps, 1200 kbps / 500 = 2.4, which rounds up to
     * 3 and gives 1.5 Mbps, while 5.5 Mbps gives exactly 11 steps and stays 5.5.
     */
    public static double roundRateTo500kbps(double rateMbps) {
        double kbpsRate = rateMbps * 1000;
        double kbpsRate500Multiple = kbpsRate / 500;
        int rounderKbpsRate500Multiple = (int)Math.ceil(kbpsRate500Multiple);
        double roundedRateMbps = 0.5 * rounderKbpsRate500Multiple;
        return roundedRateMbps;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

}
