package com.sellenia.wifi.phy;

/**
 * The non-HT (legacy DSSS/CCK, PBCC and OFDM, with half and quarter clocked OFDM) data rates. The
 * legacy rate code is the rate in units of 500 kbit/s, as in the Supported Rates element.
 */
public enum IEEE80211NonHTRate {
    R1(1.0),
    R1_5(1.5),
    R2(2.0),
    R2_5(2.5),
    R3(3.0),
    R4_5(4.5),
    R5_5(5.5),
    R6(6.0),
    R9(9.0),
    R11(11.0),
    R12(12.0),
    R13_5(13.5),
    R18(18.0),
    R22(22.0),
    R24(24.0),
    R27(27.0),
    R33(33.0),
    R36(36.0),
    R48(48.0),
    R54(54.0);

    private final double bitRateMbps;

    private IEEE80211NonHTRate(double bitRateMbps) {
        this.bitRateMbps = bitRateMbps;
    }

    public double getBitRateMbps() {
        return bitRateMbps;
    }

    public int getLegacyRateCode() {
        return (int) Math.round(bitRateMbps * 2);
    }

    public boolean isLowerThan(IEEE80211NonHTRate other) {
        return bitRateMbps < other.bitRateMbps;
    }

    public boolean isHigherOrEqualThan(IEEE80211NonHTRate other) {
        return bitRateMbps >= other.bitRateMbps;
    }

    /**
     * The rate of exactly that many Mbit/s, or null.
     */
    public static IEEE80211NonHTRate getByBitrate(double bitRateMbps) {
        for (IEEE80211NonHTRate each : values()) {
            if (each.bitRateMbps == bitRateMbps) {
                return each;
            }
        }
        return null;
    }

    /**
     * The rate of that legacy code (500 kbit/s units), or null.
     */
    public static IEEE80211NonHTRate getByLegacyRateCode(int code) {
        for (IEEE80211NonHTRate each : values()) {
            if (each.getLegacyRateCode() == code) {
                return each;
            }
        }
        return null;
    }
}
