/*
 * Contract for building a heatmap of a given type and mode for a map and passing the result to a
 * handler.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsProcessor;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.VisualizationModeEnum;

public interface HeatmapBuilder {

    /**
     * `DefaultHeatmapWorker` calls this from inside its worker task, forwarding the handler it was
     * given.
     */
    void createAndPublishHeatmap(final Map map,
                                 final HeatmapType type,
                                 final VisualizationModeEnum mode,
                                 final VisualizationOptionsProcessor optionsContainer,
                                 final VisualizationResultHandler handler);

}
