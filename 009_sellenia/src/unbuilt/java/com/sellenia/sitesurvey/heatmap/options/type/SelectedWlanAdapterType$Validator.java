package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.visualization.options.VisualizationVariableValueValidator;

public class SelectedWlanAdapterType$Validator implements VisualizationVariableValueValidator {

	private HeatmapInputProvider heatmapInputProvider;

	public SelectedWlanAdapterType$Validator(HeatmapInputProvider heatmapInputProvider) {
		this.heatmapInputProvider = heatmapInputProvider;

	}

	@Override
	public boolean validate(VisualizationVariableValue value) {

		// A null value fails the instanceof test and returns false here.
		if (!(value instanceof SelectedWlanAdapterType$SelectedWlanAdapterValue) || value == null) {
			return false;
		}

		SelectedWlanAdapterType$SelectedWlanAdapterValue selectedValue = (SelectedWlanAdapterType$SelectedWlanAdapterValue) value;
		String selectedAdapterDefinition = selectedValue.get();
		// A null or empty name is rejected before any lookup.
		if (selectedAdapterDefinition == null || "".equals(selectedAdapterDefinition)) {
			return false;
		}

		// The value is valid only when the provider finds an adapter with exactly this name.
		return heatmapInputProvider.findWlanAdapterWithName(selectedAdapterDefinition) != null;
	}
}
