/*
 * Passes the signal strength lower bound value through unchanged to one of two internal variables,
 * chosen by whether the view shows a difference.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

public class SignalStrengthLowerBoundHandler implements ApplicationVariableHandler {

	@Override
	public void configure(VisualizationVariableDefinition definition, VisualizationVariableValue value,
			HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration configuration, VisualizationViewAsType viewAsType) {

		// Exactly one target is set per call; the other internal variable is left as it was.
		if (viewAsType.isDifference()) {
			configuration.configure(VisualizationVariables.DIFF_SIGNAL_STRENGTH_LOWER_BOUND_INTERNAL, value);
		} else {
			configuration.configure(VisualizationVariables.NUMBER_OF_APS_SIGNAL_STRENGTH_LOWER_BOUND_INTERNAL, value);
		}
	}
}
