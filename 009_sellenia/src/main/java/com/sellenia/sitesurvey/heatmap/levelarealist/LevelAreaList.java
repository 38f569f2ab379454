/*
 * Pairs a visualization result with the map it belongs to, and answers per-level queries by
 * delegating to that result. It reports whether a level index has any area, and which detailed and
 * summary info models the result's support object carries. The deprecated constructor accepts
 * plain nested Area lists and wraps them, so older callers reach the same state.
 */
package com.sellenia.sitesurvey.heatmap.levelarealist;

import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.ContextArea;
import com.sellenia.visualization.VisualizationResult;
import com.sellenia.visualization.VisualizationResultSupport;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.summary.VisualizationStatisticsDataProvider;

import java.awt.geom.Area;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class LevelAreaList {
    /**
     * Shared instance built from the empty visualization result and the null map, for use where no
     * real result exists yet.
     */
    public static final LevelAreaList EMPTY = new LevelAreaList();

    public final VisualizationResult visualizationResult;
    public final Map map;

    private LevelAreaList() {
        this(VisualizationResult.EMPTY, NullMap.INSTANCE);
    }

    public LevelAreaList(VisualizationResult visualizationResult, Map map) {
        // Both fields are final and public, so rejecting null here lets every later delegation run
        // without null checks.
        Objects.requireNonNull(visualizationResult);
        Objects.requireNonNull(map);
        this.visualizationResult = visualizationResult;
        this.map = map;
    }

    public Map getMap() {
        return this.map;
    }

    @Deprecated
    public LevelAreaList(List<List<Area>> resultAreas, Map map) {
        // The result is built with empty support, so the two info model getters return whatever
        // that empty support holds.
        this(new VisualizationResult(convertAreas(resultAreas), VisualizationResultSupport.EMPTY), map);
    }

    public boolean isLevelEmpty(int i) {
        return this.visualizationResult.representation.isRangeEmpty(i);
    }

    public DetailedVisualizationResultInfoModel getDetailedInfoModel() {
        return this.visualizationResult.support.detailedInfoModel;
    }

    public VisualizationStatisticsDataProvider getSummaryInfoModel() {
        return this.visualizationResult.support.summaryInfoModel;
    }

    /**
     * Keeps the order of the outer and inner lists and turns each Area into exactly one
     * ContextArea. An empty outer list yields an empty list.
     */
    private static List<List<ContextArea>> convertAreas(List<List<Area>> resultAreas) {
        return resultAreas.stream().map(
                inner -> inner.stream().map(ContextArea::new).collect(Collectors.toList()))
            .collect(Collectors.toList());
    }

}
