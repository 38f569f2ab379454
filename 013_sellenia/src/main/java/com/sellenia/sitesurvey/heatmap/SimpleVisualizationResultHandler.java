/*
 * Keeps the result of a visualization run as a Heatmap of one fixed type. Each publish replaces
 * the stored heatmap, while publishEmpty keeps it as it is.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;

final class SimpleVisualizationResultHandler implements VisualizationResultHandler {

    private final HeatmapType type;

    /**
     * Starts as Heatmap.EMPTY, so getHeatmap is non-null before anything is published.
     */
    private Heatmap heatmap = Heatmap.EMPTY;

    SimpleVisualizationResultHandler(HeatmapType type) {
        this.type = type;
    }

    @Override
    public void publish(LevelAreaList list) {
        this.heatmap = new Heatmap(list,type);

    }

    @Override
    public void publishEmpty() {
    }

    public Heatmap getHeatmap() {
        return heatmap;
    }
}
