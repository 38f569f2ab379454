/*
 * Builds a Supported Rates element field by field and then creates it with build(). Each rate or
 * selector added takes one byte of an 8-byte budget, and every adder checks that budget before
 * changing anything. Basic rates are kept rounded up to the next 0.5 Mbps step, while other rates
 * keep their exact bit rate.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.phy.IEEE80211NonHTRate;

import java.util.HashSet;
import java.util.Set;

public class SupportedRatesInformationElementBuilder {

    /**
     * Static entry point, so a chain can start with rates().
     */
    public static SupportedRatesInformationElementBuilder rates() {
        return new SupportedRatesInformationElementBuilder();
    }

    /**
     * Holds basic rates after rounding; being a HashSet, a repeated rate takes no extra byte.
     */
    private Set<Double> roundedBSSBasicRateSet = new HashSet<>();
    private Set<Double> nonBSSBasicRateSet = new HashSet<>();
    private boolean bssMembershipSelectorHT = false;
    private boolean bssMembershipSelectorVHT = false;
    private boolean bssMembershipSelectorHE = false;

    /**
     * Rounds up through the factory's helper, so a 1.2 Mbps rate is stored as 1.5.
     */
    public SupportedRatesInformationElementBuilder addBSSBasicRate(IEEE80211NonHTRate rate) {
        // Runs before the add, so even a repeated rate throws once eight bytes are already
        // counted.
        checkIsFull();
        double roundedMcsRate = SupportedRatesInformationElementFactory.roundRateTo500kbps(rate.getBitRateMbps());
        roundedBSSBasicRateSet.add(roundedMcsRate);
        return this;
    }

    /**
     * Stores the exact bit rate with no rounding, unlike addBSSBasicRate.
     */
    public SupportedRatesInformationElementBuilder add(IEEE80211NonHTRate rate) {
        checkIsFull();
        nonBSSBasicRateSet.add(rate.getBitRateMbps());
        return this;
    }

    public SupportedRatesInformationElementBuilder setBSSMembershipSelector_HT() {
        checkIsFull();
        bssMembershipSelectorHT = true;
        return this;
    }

    public SupportedRatesInformationElementBuilder setBSSMembershipSelector_VHT() {
        checkIsFull();
        bssMembershipSelectorVHT = true;
        return this;
    }

    public SupportedRatesInformationElementBuilder setBSSMembershipSelector_HE() {
        checkIsFull();
        bssMembershipSelectorHE = true;
        return this;
    }

    private void checkIsFull() {
        if (isFull()) {
            throw new IllegalArgumentException("SupportedRatesInformationElement can only hold 8 bytes");
        }
    }

    private boolean isFull() {
        return countBytes() >= 8;
    }

    /**
     * Sums both set sizes plus one for each selector flag that is set; for example, three basic
     * rates, four other rates and HT give 8, so the next call throws.
     */
    private int countBytes() {
        return roundedBSSBasicRateSet.size() + nonBSSBasicRateSet.size()
            + (bssMembershipSelectorHT ? 1 : 0) + (bssMembershipSelectorVHT ? 1 : 0) + (bssMembershipSelectorHE ? 1 : 0);
    }

    /**
     * Passes the builder's own sets to the element.
     */
    public SupportedRatesInformationElement build() {
        return new SupportedRatesInformationElement(roundedBSSBasicRateSet, nonBSSBasicRateSet,
            bssMembershipSelectorHT, bssMembershipSelectorVHT, bssMembershipSelectorHE);
    }
}
