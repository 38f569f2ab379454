/*
 * Snapshots the Levels object each given heatmap type holds and later writes those objects back
 * onto the same types. Level assignments made between the two calls are undone.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class HeatmapLevelsBank {

    private HashMap<HeatmapType, Levels> siteSurveyHeatmapLevelsMap = new HashMap<>();

    private void reset() {
        siteSurveyHeatmapLevelsMap.clear();
    }

    public void saveLevels(Set<HeatmapType> heatmapTypes) {
        // Clearing first makes a repeated save replace the earlier snapshot.
        reset();
        for(HeatmapType type: heatmapTypes) {
            siteSurveyHeatmapLevelsMap.put(type, type.getLevels());
        }
    }

    public void resetLevels() {
        for(Map.Entry<HeatmapType, Levels> entry:  siteSurveyHeatmapLevelsMap.entrySet()) {
            entry.getKey().setLevels(entry.getValue());
        }
        reset();
    }
}
