package com.sellenia.visualization.capacity;

import com.sellenia.math.series.Average;
import com.sellenia.modelservice.HighThroughputProperties;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.WLAN_BAND;

/**
 * This interface supports estimating Wireless LAN Medium Usage for certain parameters.
 *
 */
public interface MediumUsageEstimator {
    String NAME = "MediumUsageEstimator";


    /**
     * Sets the parameters used by the estimation methods.
     *
     * @param userDataRatePreferences
     * @param wlanBand
     * @param frequencyBand
     * @param trafficProfile
     * @param highThroughputProperties
     * @param macParams
     */
    void configure(DataRateSettings userDataRatePreferences, WLAN_BAND wlanBand, FrequencyBand frequencyBand, TrafficProfile trafficProfile, HighThroughputProperties highThroughputProperties, IEEE80211MacParameters macParams);


    /**
     * Call configure first, since the estimation methods use its parameters. No PHY rate is passed
     * here, only signal and noise floor levels in dBm.
     */
    double estimateMediumUsageFromRssi(double txRssi_dBm,
            double layer2_payloadPacketsPerSec,
            double noiseFloor_dBm);

    /**
     * Estimates the share of time a certain "payload" data rate consumes
     * from total available medium usage time.
     *
     * @param phyDataRateMbps
     * @param layer2_payloadPacketsPerSec
     * @param payloadPacketSize_bytes
     * @return
     */
    double estimateMediumUsage(double phyDataRateMbps,
            double layer2_payloadPacketsPerSec,
            double payloadPacketSize_bytes);

    /**
     *
     * @return Debug output made available for the UI
     */
    MUEDebugOutput getDebug();

    /**
     * Fields are public and mutable; each instance owns its own Average, which starts empty.
     */
    class MUEDebugOutput {
        public double snr;
        public IEEE80211ModulationAndCodingScheme mcs;

        public double payload;
        public double overhead;

        public Average errorModelAverageNumberOfTransmissionsPerPayloadPacket = new Average();

        public double macBitrateMbps; // Mbps
        public double userBitrateMbps; // Mbps
        public double optimumBitrateMbps; // Mbps

    }
}
