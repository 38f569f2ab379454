/*
 * Mutable holder of options read when heatmap processing runs. It holds flags for simulated and
 * frozen radios and for locking settings before processing. It also holds a per-band on/off map
 * and a speed-versus-accuracy choice. The fields are package-visible and plain.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class HeatmapProcessingSettings {

    boolean hasSimulatedRadios = false;
    boolean lockSettingsBeforeProcessing = false;
    boolean hasFrozenRadios = false;

    /**
     * A band missing from the map counts as disabled in getEnabledBands, the same as a band mapped
     * to false.
     */
    Map<FrequencyBand, Boolean> matchBands = new HashMap<>();
    SpeedVsAccuracy speedVsAccuracySetting;

    public boolean hasSimulatedRadios() {
        return hasSimulatedRadios;
    }

    public void setHasSimulatedRadios(boolean hasSimulatedRadios) {
        this.hasSimulatedRadios = hasSimulatedRadios;
    }

    public boolean hasFrozenRadios() {
        return hasFrozenRadios;
    }

    public void setHasFrozenRadios(boolean hasFrozenRadios) {
        this.hasFrozenRadios = hasFrozenRadios;
    }

    public boolean willLockSettingsBeforeProcessing() {
        return lockSettingsBeforeProcessing;
    }

    public void setLockSettingsBeforeProcessing(boolean lockSettingsBeforeProcessing) {
        this.lockSettingsBeforeProcessing = lockSettingsBeforeProcessing;
    }


    public Map<FrequencyBand, Boolean> getMatchBands() {
        // Returns the live map, so a caller's edits change this object's state directly.
        return matchBands;
    }

    public Set<FrequencyBand> getEnabledBands() {
        // Example: a map {A→true, B→false} yields {A}; values must be non-null, since the filter
        // unboxes each Boolean.
        return matchBands.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    public void setMatchBands(Map<FrequencyBand, Boolean> matchBands) {
        // Stores the given map itself, not a copy.
        this.matchBands = matchBands;
    }

    public SpeedVsAccuracy getSpeedVsAccuracySetting() {
        return speedVsAccuracySetting;
    }

    public void setSpeedVsAccuracySetting(SpeedVsAccuracy speedVsAccuracySetting) {
        this.speedVsAccuracySetting = speedVsAccuracySetting;
    }
}
