/*
 * Supplies, for a given heatmap type, the visualization options an end user may configure.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.visualization.options.SupportedVisualizationOptions;

public interface VisualizationOptionsManager {

    SupportedVisualizationOptions getEndUserConfigurableOptionsFor(HeatmapType heatmapType);

}
