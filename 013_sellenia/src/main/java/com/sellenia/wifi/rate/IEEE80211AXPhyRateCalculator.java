/*
 * Computes HE PHY data rates by scaling a single-stream 20 MHz rate for a modulation-and-coding
 * scheme by the spatial stream count and by a bandwidth factor relative to 20 MHz.
 * getMaxPhysicalRate reads the guard interval mode, the stream count and the highest supported MCS
 * from the information elements and picks MCS 7, 9 or 11; NaN marks any case where no rate can be
 * chosen. getPhysicalDataRate applies the same scaling to values the caller supplies.
 */
package com.sellenia.wifi.rate;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.he.HEMCSMap;
import com.sellenia.wifi.ie.helper.CapabilityInformationElementHelper;
import com.sellenia.wifi.ie.helper.GuardIntervalMode;
import com.sellenia.wifi.ie.helper.HECapInformationElementHelper;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;
import com.sellenia.wifi.phy.IEEE80211TimingRelatedParameters;

public class IEEE80211AXPhyRateCalculator implements PhysicalRateCalculator {

    /**
     * Data subcarrier counts per bandwidth; the rate factors below are their ratios to the 20 MHz
     * count.
     */
    public static final int HE_NUMBER_OF_COMPLEX_DATA_NUMBERS_PER_FREQUENCY_SEGMENT_CBW20 = 234;
    public static final int HE_NUMBER_OF_COMPLEX_DATA_NUMBERS_PER_FREQUENCY_SEGMENT_CBW40 = 468;
    public static final int HE_NUMBER_OF_COMPLEX_DATA_NUMBERS_PER_FREQUENCY_SEGMENT_CBW80 = 980;
    public static final int HE_NUMBER_OF_COMPLEX_DATA_NUMBERS_PER_FREQUENCY_SEGMENT_CBW160 = 1960;

    private static final double CHANNEL_RATE_FACTOR_CWB40 = 2.0;
    /**
     * 980 / 234 is about 4.188 and 1960 / 234 is about 8.376, so 80 and 160 MHz gain slightly more
     * than 4 and 8 times the 20 MHz rate; the 40 MHz factor of 2.0 equals 468 / 234.
     */
    private static final double CHANNEL_RATE_FACTOR_CWB80 = (double) HE_NUMBER_OF_COMPLEX_DATA_NUMBERS_PER_FREQUENCY_SEGMENT_CBW80 / HE_NUMBER_OF_COMPLEX_DATA_NUMBERS_PER_FREQUENCY_SEGMENT_CBW20;
    private static final double CHANNEL_RATE_FACTOR_CWB160 = (double) HE_NUMBER_OF_COMPLEX_DATA_NUMBERS_PER_FREQUENCY_SEGMENT_CBW160 / HE_NUMBER_OF_COMPLEX_DATA_NUMBERS_PER_FREQUENCY_SEGMENT_CBW20;

    @Override
    public double getMaxPhysicalRate(InformationElementLookup ieProps, ChannelBandwidth bandwidth) {
        // The GI mode can depend on the bandwidth, and it sets the symbol duration that the
        // per-MCS bit rate is computed from.
        final GuardIntervalMode giMode = CapabilityInformationElementHelper.getGIMode(WlanBand.AX, ieProps, bandwidth);
        double symbolDurationUS = IEEE80211TimingRelatedParameters.getHESymbolDurationUS(giMode);
        int numberOfStreams = CapabilityInformationElementHelper.getSpatialStreamCount(WlanBand.AX, ieProps);
        double basicRate = Double.NaN;

        short mcsIndex = HECapInformationElementHelper.getMaxMcsIndex(ieProps, numberOfStreams);
        // A zero or negative index means no usable HE MCS information, so the result is NaN.
        if (mcsIndex > 0) {

            // The index is matched against the top index of each supported range; a value matching
            // none of the three ranges gives NaN.
            if (mcsIndex == HEMCSMap.SupportedMCS.MCS_0_11.getMaxMcsIndex()) {
                basicRate = IEEE80211ModulationAndCodingScheme.getBitRateMbps(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS11_noDCM, symbolDurationUS);

            } else if (mcsIndex == HEMCSMap.SupportedMCS.MCS_0_9.getMaxMcsIndex()) {
                basicRate = IEEE80211ModulationAndCodingScheme.getBitRateMbps(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS9_noDCM, symbolDurationUS);

            } else if (mcsIndex == HEMCSMap.SupportedMCS.MCS_0_7.getMaxMcsIndex()) {
                basicRate = IEEE80211ModulationAndCodingScheme.getBitRateMbps(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS7_noDCM, symbolDurationUS);

            } else {
                return Double.NaN;
            }
            // Example: if MCS11 gives R Mbps at 20 MHz, two streams at 80 MHz give 980/234 × R ×
            // 2, about 8.38 R; an unrecognised bandwidth makes the factor NaN, and so the result.
            return getChannelRateFactorComparedTo20MHzChannel(bandwidth) * basicRate * numberOfStreams;
        } else {
            return Double.NaN;
        }
    }

    /**
     * Compares constant.equals(bandwidth), so a null or unlisted bandwidth returns NaN instead of
     * throwing; BW_20 returns 1.0.
     */
    public static double getChannelRateFactorComparedTo20MHzChannel(ChannelBandwidth bandwidth) {
        if (ChannelBandwidth.BW_160.equals(bandwidth)) {
            return CHANNEL_RATE_FACTOR_CWB160;
        } else if (ChannelBandwidth.BW_80.equals(bandwidth)) {
            return CHANNEL_RATE_FACTOR_CWB80;
        } else if (ChannelBandwidth.BW_40.equals(bandwidth)) {
            return CHANNEL_RATE_FACTOR_CWB40;
        } else if (ChannelBandwidth.BW_20.equals(bandwidth)) {
            return 1.0;
        } else {
            return Double.NaN;
        }
    }

    @Override
    public double getPhysicalDataRate(IEEE80211ModulationAndCodingScheme mcs, ChannelBandwidth bandwidth, int numberOfStreams, GuardIntervalMode guardIntervalMode) {
        // Unlike getMaxPhysicalRate, this asks the scheme for its rate by guard interval mode
        // directly rather than through a symbol duration.
        return getChannelRateFactorComparedTo20MHzChannel(bandwidth) * (mcs.getBitRateMbps(guardIntervalMode) * numberOfStreams);
    }
}
