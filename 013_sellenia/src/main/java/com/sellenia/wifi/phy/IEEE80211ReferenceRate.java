package com.sellenia.wifi.phy;

import java.util.Optional;

/**
 * The enum contains legacy (non-HT) and MCS rates.
 *
 * It adds the following functionalities to the enum:
 *  - getter for bit rate
 *  - methods which check whether the rate is a legacy (non-HT) or MCS rate
 *  - method for getting IEEE80211NonHTRate instance for non-HT rates
 */
public enum IEEE80211ReferenceRate {
    /**
     * With a zero rate and no non-HT counterpart, R0 is neither a legacy rate nor an MCS rate.
     */
    R0(0.0),
    R1(1.0, IEEE80211NonHTRate.R1),
    R1_5(1.5, IEEE80211NonHTRate.R1_5),
    R2(2.0, IEEE80211NonHTRate.R2),
    R2_5(2.5, IEEE80211NonHTRate.R2_5),
    R3(3.0, IEEE80211NonHTRate.R3),
    R4_5(4.5, IEEE80211NonHTRate.R4_5),
    R5_5(5.5, IEEE80211NonHTRate.R5_5),
    R6(6.0, IEEE80211NonHTRate.R6),
    R6_5(6.5),
    R8_6(8.6),
    R9(9.0, IEEE80211NonHTRate.R9),
    R11(11.0, IEEE80211NonHTRate.R11),
    R12(12.0, IEEE80211NonHTRate.R12),
    R13(13.0),
    R13_5(13.5, IEEE80211NonHTRate.R13_5),
    R17_2(17.2),
    R18(18.0, IEEE80211NonHTRate.R18),
    R19_5(19.5),
    R22(22.0, IEEE80211NonHTRate.R22),
    R24(24.0, IEEE80211NonHTRate.R24),
    R25_8(25.8),
    R27(27.0, IEEE80211NonHTRate.R27),
    /**
     * Declaration order is not sorted by rate: R27 precedes R26, R34_4 precedes R33 and R86
     * precedes R78. ordinal() and compareTo therefore do not rank speed, so use isLowerThan and
     * its siblings instead.
     */
    R26(26.0),
    R34_4(34.4),
    R33(33.0, IEEE80211NonHTRate.R33),
    R36(36.0, IEEE80211NonHTRate.R36),
    R39(39.0),
    R48(48.0, IEEE80211NonHTRate.R48),
    R51_6(51.6),
    R52(52.0),
    R54(54.0, IEEE80211NonHTRate.R54),
    R58_5(58.5),
    R65(65.0),
    R68_8(68.8),
    R77_4(77.4),
    R86(86.0),
    R78(78.0),
    /**
     * Stored as 86.666... Mbps, so the name is the rounded value.
     */
    R87(86 + 2.0/3),
    R103_2(103.2),
    R114_7(114.7),
    R129(129.0),
    R143_4(143.4);

    private final double bitRateMbps;
    private final Optional<IEEE80211NonHTRate> nonHTRate;

    /**
     * Optional.of throws NullPointerException on null, so rates without a legacy counterpart must
     * use the one-argument constructor.
     */
    IEEE80211ReferenceRate(double bitRateMbps, IEEE80211NonHTRate nonHTRate) {
        this.bitRateMbps = bitRateMbps;
        this.nonHTRate = Optional.of(nonHTRate);
    }

    IEEE80211ReferenceRate(double bitRateMbps) {
        this.bitRateMbps = bitRateMbps;
        this.nonHTRate = Optional.empty();
    }

    public double getBitRateMbps() {
        return bitRateMbps;
    }

    public Optional<IEEE80211NonHTRate> getNonHTRate() {
        return nonHTRate;
    }

    public boolean isLegacyRate() {
        return nonHTRate.isPresent();
    }

    /**
     * Legacy and MCS are mutually exclusive, and only a positive rate can be MCS.
     */
    public boolean isMcsRate() {
        return bitRateMbps > 0 && !nonHTRate.isPresent();
    }

    /**
     * Compares whether a given reference rate is lower (<) than a specified reference rate.
     * Internally, the comparison is performed on bit rate values (in Mbps).
     */
    public boolean isLowerThan(IEEE80211ReferenceRate other) {
        return this.getBitRateMbps() < other.getBitRateMbps();
    }

    /**
     * Compares whether a given reference rate is lower or equal (<=) than a specified reference rate.
     * Internally, the comparison is performed on bit rate values (in Mbps).
     */
    public boolean isLowerOrEqualThan(IEEE80211ReferenceRate other) {
        return this.getBitRateMbps() <= other.getBitRateMbps();
    }

    /**
     * Compares whether a given reference rate is higher (>) than a specified reference rate.
     * Internally, the comparison is performed on bit rate values (in Mbps).
     */
    public boolean isHigherThan(IEEE80211ReferenceRate other) {
        return this.getBitRateMbps() > other.getBitRateMbps();
    }

    /**
     * Compares whether a given reference rate is higher or equal (>=) than a specified reference rate.
     * Internally, the comparison is performed on bit rate values (in Mbps).
     */
    public boolean isHigherOrEqualThan(IEEE80211ReferenceRate other) {
        return this.getBitRateMbps() >= other.getBitRateMbps();
    }
}
