package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.visualization.options.ParseableVisualizationVariableType;
import com.sellenia.visualization.options.VisualizationVariableValue;

public class SelectedWlanAdapterType extends ParseableVisualizationVariableType {

	public static final SelectedWlanAdapterType$SelectedWlanAdapterValue RAW = new SelectedWlanAdapterType$SelectedWlanAdapterValue(WlanAdapter.RAW_ADAPTER.getName());

	/**
	 * Accepts any string, including an empty one, without a lookup. The validator decides whether
	 * an adapter with that name exists.
	 */
	@Override
	public VisualizationVariableValue parse(String value) {
		return new SelectedWlanAdapterType$SelectedWlanAdapterValue(value);
	}
}
