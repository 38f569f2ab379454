package com.sellenia.wifi.phy;

/**
 * Data rates of the 802.11n (HT) MCS indices 0 to 31 with equal modulation on every stream: MCS
 * 8 * (streams - 1) + m carries the rate of MCS m on each of the streams.
 */
public final class IEEE80211NMcsRateTable {

    public static final int MCS_PER_STREAM = 8;
    public static final int MAX_STREAMS = 4;

    /**
     * Mbit/s of MCS 0 to 7 on one stream, 20 MHz, 800 ns guard interval.
     */
    private static final double[] RATES_20MHZ = {6.5, 13.0, 19.5, 26.0, 39.0, 52.0, 58.5, 65.0};

    /**
     * Mbit/s of MCS 0 to 7 on one stream, 40 MHz, 800 ns guard interval.
     */
    private static final double[] RATES_40MHZ = {13.5, 27.0, 40.5, 54.0, 81.0, 108.0, 121.5, 135.0};

    private IEEE80211NMcsRateTable() {
    }

    /**
     * The rate in Mbit/s, NaN for an index outside 0 to 31. The 400 ns guard interval makes a
     * symbol 3.6 instead of 4 microseconds long.
     */
    public static double getDataRateFor(int mcsIndex, boolean channelBonding, boolean shortGuardInterval) {
        if (mcsIndex < 0 || mcsIndex >= MCS_PER_STREAM * MAX_STREAMS) {
            return Double.NaN;
        }
        double perStream = (channelBonding ? RATES_40MHZ : RATES_20MHZ)[mcsIndex % MCS_PER_STREAM];
        double rate = perStream * streamCountFrom(mcsIndex);
        if (shortGuardInterval) {
            rate = rate * 4.0 / 3.6;
        }
        return rate;
    }

    public static int streamCountFrom(int mcsIndex) {
        return mcsIndex / MCS_PER_STREAM + 1;
    }

    public static int maxSupportedMcsIndexFrom(int streams) {
        return streams * MCS_PER_STREAM - 1;
    }
}
