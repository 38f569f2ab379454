/*
 * Declares per-heatmap-type hooks to prepare, apply and clean up visualization options, and to
 * read the current options as a map from variable definition to value.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.util.Map;

public interface VisualizationOptionsProcessor {

    void processSelectedOptionsBeforeModelInitialization(HeatmapType heatmapType);

    void processOptionsFor(HeatmapType heatmapType);

    void cleanupOptions(HeatmapType heatmapType);

    Map<VisualizationVariableDefinition, VisualizationVariableValue> getCurrentOptions(HeatmapType heatmapType);

}
