package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.visualization.options.WlanAdapterType$WlanAdapterValue;

public class SelectedWlanAdapterType$Handler implements ApplicationVariableHandler {

	@Override
	public void configure(VisualizationVariableDefinition definition, VisualizationVariableValue value,
			HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration configuration, VisualizationViewAsType viewAsType) {

		// The cast throws ClassCastException for any other value type.
		SelectedWlanAdapterType$SelectedWlanAdapterValue selectedWlanAdapterValue = (SelectedWlanAdapterType$SelectedWlanAdapterValue) value;

		// Difference views always use the raw adapter and ignore the selected value.
		if (viewAsType.isDifference()) {
			configuration.configure(VisualizationVariables.SELECTED_ADAPTER_INTERNAL, new WlanAdapterType$WlanAdapterValue(WlanAdapter.RAW_ADAPTER));
		} else {
			// The lookup by name wins. The value's own adapter is only a fallback, and if both are
			// missing, null is still passed on.
			WlanAdapter adapter = heatmapInputProvider.findWlanAdapterWithName(selectedWlanAdapterValue.get());
			if (adapter == null && selectedWlanAdapterValue.getAdapter().isPresent() ) {
				adapter = selectedWlanAdapterValue.getAdapter().get();
			}
			configuration.configure(VisualizationVariables.SELECTED_ADAPTER_INTERNAL, new WlanAdapterType$WlanAdapterValue(adapter));
		}
	}
}
