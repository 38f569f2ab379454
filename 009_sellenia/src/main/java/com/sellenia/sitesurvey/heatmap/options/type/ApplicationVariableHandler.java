/*
 * Declares the hook that applies one visualization variable's chosen value to an updater
 * configuration, given the variable's definition, the heatmap input provider and the view-as mode.
 * The implementations here decide what to configure from the view-as mode and the value.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.CommonVariableHandler;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

public interface ApplicationVariableHandler extends CommonVariableHandler {

    void configure(VisualizationVariableDefinition definition, VisualizationVariableValue value,
                   HeatmapInputProvider provider, VisualizationUpdaterConfiguration configuration, VisualizationViewAsType viewAs);
}
