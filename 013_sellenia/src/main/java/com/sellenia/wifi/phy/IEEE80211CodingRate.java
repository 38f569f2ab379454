package com.sellenia.wifi.phy;

/**
 * The forward error correction coding rates of the 802.11 PHYs: the share of coded bits that carry
 * data.
 */
public enum IEEE80211CodingRate {
    CR_1_PER_2(1, 2),
    CR_2_PER_3(2, 3),
    CR_3_PER_4(3, 4),
    CR_5_PER_6(5, 6),
    CR_1(1, 1);

    private final int numerator;
    private final int denominator;

    private IEEE80211CodingRate(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public double getRate() {
        return (double) numerator / denominator;
    }

    @Override
    public String toString() {
        return numerator + "/" + denominator;
    }
}
