package com.sellenia.visualization.detailed;

import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;

/**
 * Receives the access point radios of a detailed visualization value as the program's radio
 * objects, one call a radio.
 */
@FunctionalInterface
public interface AccessPointRadioAdder<T> {

    void add(T object, float rssi_dBm, NextGenerationRadioBandChannel ngChannel);
}
