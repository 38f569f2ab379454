/*
 * Removes empty levels from a level-area list and its matching Levels, then builds a Heatmap from
 * what remains. The constructor trims the area list first with LevelAreaListTrimmer and passes the
 * original indices it kept to LevelsTrimmer, so the two trimmed results line up level by level.
 * Before and after trimming it checks that the level count equals the area-list size.
 * createHeatmap then builds one DefaultHeatmapArea per trimmed level, in level order.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.area.DefaultHeatmapArea;
import com.sellenia.sitesurvey.heatmap.area.HeatmapArea;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Trims the heatmap by dropping the empty levels
 */
public class HeatmapTrimmer {
    private LevelAreaList trimmedLevelAreaList;
    private Levels trimmedLevels;

    public HeatmapTrimmer(LevelAreaList originalLevelAreaList, Levels originalLevels, IdManager<Radio> idManager) {
        // Fail early when the inputs disagree, because level i is later paired with area list i by
        // index.
        checkMatch("original", originalLevels, originalLevelAreaList);

        // First, remove all the empty level areas
        LevelAreaListTrimmer levelAreaListTrimmer = new LevelAreaListTrimmer(originalLevelAreaList);
        trimmedLevelAreaList = levelAreaListTrimmer.getResult();

        // Now trim the levels for the final set of levels in the heatmap
        LevelsTrimmer levelsTrimmer = new LevelsTrimmer(levelAreaListTrimmer.trimmedLevelIndices(), originalLevels,
                idManager);
        // LevelsTrimmer depends on the indices the area trimmer kept, so the area list has to be
        // trimmed first.
        trimmedLevels = levelsTrimmer.getResult();

        checkMatch("trimmed", trimmedLevels, trimmedLevelAreaList);
    }

    private void checkMatch(String message, Levels levels, LevelAreaList levelAreaList) {
        if (levels.getLevelCount() != levelAreaList.size()) {
            // For example, 5 levels against 4 area lists gives "original: levelCount 5 <>
            // levelAreaList.size 4".
            throw new IllegalArgumentException(MessageFormat.format("{0}: levelCount {1} <> levelAreaList.size {2}",
                    message, levels.getLevelCount(), levelAreaList.size()));
        }
    }

    public Heatmap createHeatmap(String name, Map map) {
        return new Heatmap(createHeatmapAreas().iterator(), name, trimmedLevels, map);
    }

    private List<HeatmapArea> createHeatmapAreas() {
        List<HeatmapArea> results = new LinkedList<>();
        // The loop is bounded by the trimmed level count, and the check in the constructor keeps
        // getByLevel(levelIndex) within the trimmed area list.
        for (int levelIndex = 0; levelIndex < trimmedLevels.getLevelCount(); levelIndex++) {
            results.add(createHeatmapArea(levelIndex));
        }
        return results;
    }

    private HeatmapArea createHeatmapArea(int levelIndex) {
        return new DefaultHeatmapArea(trimmedLevelAreaList.getByLevel(levelIndex), trimmedLevels.getUnitFormat(),
                trimmedLevels.getLevel(levelIndex));
    }

}
