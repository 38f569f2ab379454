/*
 * Holds one capacity settings object per frequency band, keyed by the band's name, filled through
 * the two-band constructor or add and read back through getSettings. The band steering and client
 * limit queries both look only at the FrequencyBand.TWO entry and return empty when it is absent;
 * cleanup empties the map so every lookup returns null until add is called again.
 */
package com.sellenia.visualization.capacity.network;

import com.sellenia.visualization.capacity.BandSteeringConfiguration;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Collection of settings for different networks quantities
 */
public class ActiveNetworkCapacitySettings {

    /**
     * Keyed by getName() rather than the enum, so two bands with the same name would share one
     * entry.
     */
    private final Map<String,NetworkCapacitySettingsI> settingsMap = new HashMap<>();
    
    public ActiveNetworkCapacitySettings() {
    }
    
    public ActiveNetworkCapacitySettings(NetworkCapacitySettingsI settings2GHz, NetworkCapacitySettingsI settings5GHz) {
        add(FrequencyBand.TWO, settings2GHz);
        add(FrequencyBand.FIVE, settings5GHz);
    }

    public void add(FrequencyBand frequencyBand, NetworkCapacitySettingsI settings) {
        // A second add for the same band replaces the earlier settings.
        settingsMap.put(frequencyBand.getName(), settings);
    }

    public NetworkCapacitySettingsI getSettings(FrequencyBand frequencyBand) {
        // Null when the band was never added or after cleanup.
        return settingsMap.get(frequencyBand.getName());
    }

    public Optional<BandSteeringConfiguration> getBandSteeringTwoPointFourGHzConfiguration() {
        NetworkCapacitySettingsI twoPointFourGHzSettings = getSettings(FrequencyBand.TWO);
        return twoPointFourGHzSettings == null ? Optional.empty() : twoPointFourGHzSettings.getBandSteeringConfiguration();
    }
    
    public Optional<Integer> getMaxAssociatedClientsAmount() {
        NetworkCapacitySettingsI settings = getSettings(FrequencyBand.TWO);
        if (settings != null) {
            int limit = settings.getMaxAssociatedClientsAmount();
            // Zero or negative means no limit: a limit of 0 gives empty, a limit of 32 gives
            // Optional.of(32).
            if (limit > 0) {
                return Optional.of(limit);
            }
        }
        return Optional.empty();
    }
    
    public void cleanup() {
        settingsMap.clear();
    }

    
}
