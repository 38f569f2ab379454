package com.sellenia.positioning.quantity;

import com.sellenia.visualization.WLAN_BAND;

/**
 * Builds the WLAN measurements of one scan: the signal strengths heard and what the scan covered
 * (channels, networks, bands).
 */
public interface WlanMeasurementBuilder {

    void setAllChannelsScanned();

    void setAllNetworksScanned();

    void setAllBandsScanned();

    void setPartialScan(boolean partialScan);

    void addScannedChannel(int channel);

    void addScannedNetwork(String name);

    void addScannedBand(WLAN_BAND band);

    void addSignalStrength(double signalStrength, String mac, String networkName, int channel, WLAN_BAND band);
}
