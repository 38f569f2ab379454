package com.sellenia.wifi.rate;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.helper.CapabilityInformationElementHelper;
import com.sellenia.wifi.ie.helper.GuardIntervalMode;
import com.sellenia.wifi.ie.helper.HtCapInformationElementHelper;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;
import com.sellenia.wifi.phy.IEEE80211NMcsRateTable;

/**
 * Computes 802.11n (HT) PHY rates: the single-stream 20 MHz rate scaled by the stream count and, on
 * 40 MHz, by the data subcarriers (108 instead of 52).
 */
public class IEEE80211NPhyRateCalculator implements PhysicalRateCalculator {

    public static final int HT_DATA_SUBCARRIERS_CBW20 = 52;
    public static final int HT_DATA_SUBCARRIERS_CBW40 = 108;

    /**
     * The rate of the highest-rate MCS the device announces, NaN without an HT capabilities
     * element.
     */
    @Override
    public double getMaxPhysicalRate(InformationElementLookup ieProps, ChannelBandwidth bandwidth) {
        int mcsIndex = HtCapInformationElementHelper.getMaxRateMcsIndex(ieProps);
        if (mcsIndex < 0) {
            return Double.NaN;
        }
        boolean bonded = ChannelBandwidth.BW_40.equals(bandwidth);
        boolean shortGI = CapabilityInformationElementHelper.getGIMode(WlanBand.N, ieProps, bandwidth).isShortGI();
        return IEEE80211NMcsRateTable.getDataRateFor(mcsIndex, bonded, shortGI);
    }

    /**
     * NaN for a bandwidth HT does not have.
     */
    public static double getChannelRateFactorComparedTo20MHzChannel(ChannelBandwidth bandwidth) {
        if (ChannelBandwidth.BW_20.equals(bandwidth)) {
            return 1.0;
        }
        if (ChannelBandwidth.BW_40.equals(bandwidth)) {
            return (double) HT_DATA_SUBCARRIERS_CBW40 / HT_DATA_SUBCARRIERS_CBW20;
        }
        return Double.NaN;
    }

    @Override
    public double getPhysicalDataRate(IEEE80211ModulationAndCodingScheme mcs, ChannelBandwidth bandwidth, int numberOfStreams,
            GuardIntervalMode guardIntervalMode) {
        return getChannelRateFactorComparedTo20MHzChannel(bandwidth) * mcs.getBitRateMbps(guardIntervalMode) * numberOfStreams;
    }
}
