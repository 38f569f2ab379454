package com.sellenia.wifi.rate;

import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.helper.GuardIntervalMode;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;

/**
 * PHY data rates of one 802.11 technology, in Mbit/s; NaN where a rate cannot be given.
 */
public interface PhysicalRateCalculator {

    /**
     * The calculator of an unknown technology: no rates.
     */
    PhysicalRateCalculator NULL = new PhysicalRateCalculator() {
        @Override
        public double getMaxPhysicalRate(InformationElementLookup ieProps, ChannelBandwidth bandwidth) {
            return Double.NaN;
        }

        @Override
        public double getPhysicalDataRate(IEEE80211ModulationAndCodingScheme mcs, ChannelBandwidth bandwidth,
                int numberOfStreams, GuardIntervalMode guardIntervalMode) {
            return Double.NaN;
        }
    };

    /**
     * The highest rate a device announcing these information elements reaches on the bandwidth.
     */
    double getMaxPhysicalRate(InformationElementLookup ieProps, ChannelBandwidth bandwidth);

    double getPhysicalDataRate(IEEE80211ModulationAndCodingScheme mcs, ChannelBandwidth bandwidth, int numberOfStreams,
            GuardIntervalMode guardIntervalMode);
}
