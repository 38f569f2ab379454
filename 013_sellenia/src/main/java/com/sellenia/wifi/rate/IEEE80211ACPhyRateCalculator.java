/*
 * Finds the top 802.11ac rate a device announces and computes VHT rates as the channel factor
 * times the scheme's single-stream rate for the guard interval times the stream count.
 * getMaxPhysicalRate reads the stream count and highest MCS index from the capability helpers,
 * picks the matching AC scheme and guard interval mode, then delegates to getPhysicalDataRate.
 */
package com.sellenia.wifi.rate;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.helper.CapabilityInformationElementHelper;
import com.sellenia.wifi.ie.helper.GuardIntervalMode;
import com.sellenia.wifi.ie.helper.VHtCapInformationElementHelper;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;

import java.util.Optional;

/**
 * Computes 802.11ac (VHT) PHY rates: the single-stream 20 MHz rate scaled by the stream count and by
 * the data subcarriers of the channel width (52, 108, 234, 468).
 */
public class IEEE80211ACPhyRateCalculator implements PhysicalRateCalculator {

    /**
     * Data subcarriers per channel width; a width's factor is its count over the 20 MHz count,
     * e.g. 234 / 52 = 4.5 for 80 MHz.
     */
    public static final int VHT_DATA_SUBCARRIERS_CBW20 = 52;
    public static final int VHT_DATA_SUBCARRIERS_CBW40 = 108;
    public static final int VHT_DATA_SUBCARRIERS_CBW80 = 234;
    public static final int VHT_DATA_SUBCARRIERS_CBW160 = 468;

    /**
     * The rate of the highest MCS the device sends with all its streams, NaN without a VHT
     * capabilities element.
     */
    @Override
    public double getMaxPhysicalRate(InformationElementLookup ieProps, ChannelBandwidth bandwidth) {
        int numberOfStreams = CapabilityInformationElementHelper.getSpatialStreamCount(WlanBand.AC, ieProps);
        short mcsIndex = VHtCapInformationElementHelper.getMaxMcsIndex(ieProps, numberOfStreams);
        // Takes the first AC scheme in list order whose base MCS index equals the announced one;
        // schemes without a base index never match.
        Optional<IEEE80211ModulationAndCodingScheme> mcs = IEEE80211ModulationAndCodingScheme.getAllSchemesFor(WlanBand.AC)
                .stream()
                .filter(each -> each.getBaseMcsIndex().isPresent() && each.getBaseMcsIndex().get() == mcsIndex)
                .findFirst();
        // NaN when the helper gives a negative index or no AC scheme carries it.
        if (mcsIndex < 0 || !mcs.isPresent()) {
            return Double.NaN;
        }
        GuardIntervalMode giMode = CapabilityInformationElementHelper.getGIMode(WlanBand.AC, ieProps, bandwidth);
        return getPhysicalDataRate(mcs.get(), bandwidth, numberOfStreams, giMode);
    }

    /**
     * NaN for a bandwidth VHT does not have.
     */
    public static double getChannelRateFactorComparedTo20MHzChannel(ChannelBandwidth bandwidth) {
        if (ChannelBandwidth.BW_20.equals(bandwidth)) {
            return 1.0;
        }
        if (ChannelBandwidth.BW_40.equals(bandwidth)) {
            // The cast keeps the ratio fractional: 108 / 52 is about 2.077, where integer division
            // would give 2.
            return (double) VHT_DATA_SUBCARRIERS_CBW40 / VHT_DATA_SUBCARRIERS_CBW20;
        }
        if (ChannelBandwidth.BW_80.equals(bandwidth)) {
            return (double) VHT_DATA_SUBCARRIERS_CBW80 / VHT_DATA_SUBCARRIERS_CBW20;
        }
        if (ChannelBandwidth.BW_160.equals(bandwidth)) {
            return (double) VHT_DATA_SUBCARRIERS_CBW160 / VHT_DATA_SUBCARRIERS_CBW20;
        }
        // This NaN carries through the product in getPhysicalDataRate, so an unsupported width
        // yields a NaN rate.
        return Double.NaN;
    }

    @Override
    public double getPhysicalDataRate(IEEE80211ModulationAndCodingScheme mcs, ChannelBandwidth bandwidth, int numberOfStreams,
            GuardIntervalMode guardIntervalMode) {
        // E.g. a scheme rated 10 Mbit/s at this guard interval, on 80 MHz with 2 streams: 4.5 × 10
        // × 2 = 90 Mbit/s.
        return getChannelRateFactorComparedTo20MHzChannel(bandwidth) * mcs.getBitRateMbps(guardIntervalMode) * numberOfStreams;
    }
}
