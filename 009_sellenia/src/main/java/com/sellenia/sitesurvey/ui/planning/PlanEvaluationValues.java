/*
 * Collects one numeric value per frequency band for each floor map. A floor's entry is created the
 * first time its values are read, pre-filled with 0.0 for every band in VALUE_BANDS. Because of
 * this, a plain read also adds the floor to getFloors and makes isEmpty return false.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.heatmap.HeatmapProcessingSettings;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PlanEvaluationValues {

    public static List<FrequencyBand> VALUE_BANDS = FrequencyBand.knownValuesInOrder();

    private Map<com.sellenia.survey.model.map.Map, Map<FrequencyBand, Double>> floorBandValues = new HashMap<>();

    /**
     * Replaces the band's value in the floor's live map, creating the floor entry first if it does
     * not exist yet.
     */
    public void addBandValue(com.sellenia.survey.model.map.Map floor, FrequencyBand band, double value) {
        Map<FrequencyBand, Double> bandValues = getFloorBandValues(floor);
        bandValues.put(band, value);
    }

    public Set<com.sellenia.survey.model.map.Map> getFloors() {
        // The key set is a view of the internal map, so floors added later also show up in it.
        return floorBandValues.keySet();
    }

    public Map<FrequencyBand, Double> getFloorBandValues(final com.sellenia.survey.model.map.Map floor) {
        return floorBandValues.computeIfAbsent(floor, k -> createBandValuesMap());
    }

    public double getFloorBandValue(final com.sellenia.survey.model.map.Map floor, FrequencyBand band) {
        return getFloorBandValues(floor).get(band);
    }

    private HashMap<FrequencyBand, Double> createBandValuesMap() {
        HashMap<FrequencyBand, Double> bandValues = new HashMap<>();
        for (FrequencyBand frequencyBand : PlanEvaluationValues.VALUE_BANDS) {
            bandValues.put(frequencyBand, 0.0);
        }
        return bandValues;
    }

    public boolean isEmpty() {
        return floorBandValues.isEmpty();
    }

    /**
     * Builds settings that are not locked before processing and that mark every known band as
     * matched.
     */
    public static HeatmapProcessingSettings createPlanEvaluationHeatmapProcessingSettings() {
        HeatmapProcessingSettings settings = new HeatmapProcessingSettings();
        settings.setLockSettingsBeforeProcessing(false);
        settings.setMatchBands(FrequencyBand.KNOWN_VALUES.stream().collect(Collectors.toMap(
                java.util.function.Function.identity(), i -> true)));
        return settings;
    }
}
