package com.sellenia.visualization.capacity;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Association limits per WLAN band and frequency band, as the planner sets them; a band without a
 * set limit has none.
 */
public class DefaultMaximumAccessPointLimitsManager implements MaximumAccessPointLimitsManager, MaximumAccessPointRadioAssociationLimits {

    private final Map<WlanBand, Map<FrequencyBand, Integer>> limits = new HashMap<>();

    @Override
    public void setMaximumNumberOfAssociationsLimit(WlanBand band, FrequencyBand frequencyBand, int maximumNumberOfAssociations) {
        limits.computeIfAbsent(band, b -> new HashMap<>()).put(frequencyBand, maximumNumberOfAssociations);
    }

    /**
     * The limits set so far are the ones in force; nothing is added.
     */
    @Override
    public void initializeAccessPointLimits() {
    }

    @Override
    public Optional<Integer> getMaximumNumberOfAssociationsLimit(WlanBand wlanBand, FrequencyBand frequencyBand) {
        return Optional.ofNullable(limits.getOrDefault(wlanBand, Map.of()).get(frequencyBand));
    }
}
