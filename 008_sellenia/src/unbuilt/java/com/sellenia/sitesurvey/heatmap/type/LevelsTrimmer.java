/*
 * Builds replacement Levels for a trimmed heatmap. Each kept level gets a consecutive new index,
 * and the limits become 0, 1, ..., n. levelIndexMap links each new index to a value read from the
 * original limits at the kept position. An AccessPointUnitFormat built from that map and the
 * IdManager formats the levels. Colors come from the original Levels, and every level gets an
 * equal share of the legend.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.unitformat.AccessPointUnitFormat;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.project.idmanager.IdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelsTrimmer {
    private final List<Integer> trimmedLevelIndices;
    private final Levels original;
    private final IdManager<Radio> idManager;
    private final Map<Long, Long> levelIndexMap = new HashMap<>();
    private final Levels trimmedLevels;
    
    public LevelsTrimmer(List<Integer> trimmedLevelIndices, Levels original, IdManager<Radio> idManager) {
        this.trimmedLevelIndices = trimmedLevelIndices;
        this.original = original;
        this.idManager = idManager;
        
        trimmedLevels = trimLevels();
    }
    
    private List<Double> trimLimitValues() {
        List<Double> originalLimitValues = original.getRealLimits().listLimits();
        List<Double> results = new ArrayList<>();
        
        int i;
        
        for (i = 0; i < trimmedLevelIndices.size(); i++) {
            long newIndex = i;
            // This stores the original limit value at the kept position, truncated to a long, not
            // the position itself. For example, kept indices [1, 3] with original limits [10, 20,
            // 30, 40, 50] give the map {0→20, 1→40} and the results [0, 1].
            long oldIndex = originalLimitValues.get(trimmedLevelIndices.get(i)).longValue();
            levelIndexMap.put(newIndex, oldIndex);
            results.add(Double.valueOf(newIndex));
        }
        
        // add the last limit just outside the limit range of values
        if (i > 0) {
            // After the loop, i equals the number of kept levels, so this adds the top limit and n
            // levels have n+1 limits, for example [0, 1, 2]. When no level is kept, the list stays
            // empty.
            results.add(Double.valueOf(i));
        }
        
        return results;
    }
    
    private Levels trimLevels() {
        Limits limits = trimLimits();
        // levelIndexMap is filled as a side effect of trimLimits on the line above, so that call
        // has to come first.
        AccessPointUnitFormat unitFormat = new AccessPointUnitFormat(levelIndexMap, idManager);
        return new Levels(limits, original.getColorRange(), unitFormat) {

            // Limits here are plain consecutive indices, so each level takes 1/levelCount of the
            // size. With 4 levels, each gets 0.25.
            @Override
            public double getRelativeLevelSize(int levelIndex) {
                // All are the same size. One part per level
                return 1d / getLevelCount();
            }
        };
    }

    private Limits trimLimits() {
        return new FreeLimits(trimLimitValues());
    }
    
    public Levels getResult() {
        return trimmedLevels;
    }
    

}
