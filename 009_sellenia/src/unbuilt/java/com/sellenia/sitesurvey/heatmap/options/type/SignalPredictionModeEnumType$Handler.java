package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

public class SignalPredictionModeEnumType$Handler implements ApplicationVariableHandler {

	/**
	 * Does nothing, so this option changes no updater configuration.
	 */
	@Override
	public void configure(VisualizationVariableDefinition definition, VisualizationVariableValue value,
			HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration configuration, VisualizationViewAsType viewAsType) {
	}
}
