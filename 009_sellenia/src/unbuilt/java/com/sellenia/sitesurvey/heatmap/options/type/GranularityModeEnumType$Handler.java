package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

/**
 * Granularity sets nothing on the updater configuration; configure leaves it exactly as it was.
 */
public class GranularityModeEnumType$Handler implements ApplicationVariableHandler {
    @Override
    public void configure(VisualizationVariableDefinition definition, VisualizationVariableValue value,
                          HeatmapInputProvider provider, VisualizationUpdaterConfiguration configuration, VisualizationViewAsType viewAs) {

    }
}
