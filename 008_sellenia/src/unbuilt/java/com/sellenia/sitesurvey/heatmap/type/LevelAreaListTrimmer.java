/*
 * Copies a LevelAreaList, keeping only its non-empty levels, and records the original index of
 * each level it keeps. Both results are computed once in the constructor and then read through
 * getResult and trimmedLevelIndices.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;

public class LevelAreaListTrimmer {
    private final LevelAreaList original;
    private final List<Integer> trimmedLevelIndices = new ArrayList<>();
    private final LevelAreaList trimmed;

    public LevelAreaListTrimmer(LevelAreaList original) {
        this.original = original;

        List<List<Area>> trimmedLevelAreas = trimLevelAreas();
        // The trimmed list keeps the original map.
        trimmed = new LevelAreaList(trimmedLevelAreas, original.getMap());
    }

    private List<List<Area>> trimLevelAreas() {
        List<List<Area>> results = new ArrayList<>();
        for (int index = 0; index < original.size(); index++) {
            if (!original.isLevelEmpty(index)) {
                results.add(original.getByLevel(index));
                // For example, if levels 0 and 2 of four are empty, the result holds levels 1 and
                // 3 and the indices list is [1, 3]. Position i in the result therefore corresponds
                // to original index trimmedLevelIndices.get(i).
                trimmedLevelIndices.add(Integer.valueOf(index));
            }
        }

        return results;
    }

    public LevelAreaList getResult() {
        return trimmed;
    }

    public List<Integer> trimmedLevelIndices() {
        return trimmedLevelIndices;
    }
}
