package com.sellenia.modelservice.ping;

import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.ie.helper.GuardIntervalMode;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;

import java.util.Optional;
import java.util.UUID;

/**
 * A client adapter's association to an access point radio as the data rate and throughput
 * estimation simulates it at a point: the radio, the signal and the rate chosen.
 */
public interface SimulatedAssociation {

    /**
     * @return id of the physical signal source (radio) associated to
     */
    UUID getAssociatedRadioPssid();

    WlanAdapterInfo getAdapter();

    NextGenerationRadioChannel getRadioChannel();

    /**
     * @return signal strength before the adapter's conversion, dBm
     */
    double getSignalStrength_raw();

    /**
     * @return signal to noise ratio, dB
     */
    double getSNR();

    int getSelectedNumberOfStreams();

    IEEE80211ModulationAndCodingScheme getSelectedMcs();

    /**
     * @return the MCS index, empty for rates that have none (non-HT)
     */
    Optional<Integer> getMcsIndex();

    GuardIntervalMode getGuardIntervalMode();

    double getDataRateMbps();
}
