package com.sellenia.visualization.detailed;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.UUID;

/**
 * Receives the access point radios of a detailed visualization value, one call a radio.
 */
@FunctionalInterface
public interface WifiAccessPointRadioOperation {

    /**
     * @param radioId id of the radio
     * @param band technology and band of the radio
     * @param channel channel of the radio
     * @param rssi signal strength of the radio at the point, dBm
     * @param second a second value of the radio, as the visualization gives it (e.g. a delta or link speed)
     */
    void radio(UUID radioId, WlanBand band, NextGenerationRadioChannel channel, double rssi, double second);
}
