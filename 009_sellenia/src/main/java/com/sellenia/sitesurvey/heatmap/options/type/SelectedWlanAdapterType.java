/*
 * Holds the chosen WLAN adapter option as a name, optionally with an adapter object attached.
 * parse wraps any string unchecked. Validator accepts it only if the name is non-empty and the
 * HeatmapInputProvider finds an adapter by it. Handler then sets the internal
 * SELECTED_ADAPTER_INTERNAL variable of the updater configuration from it.
 */
package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.visualization.options.ParseableVisualizationVariableType;
import com.sellenia.visualization.options.VisualizationVariableValue;

import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.WlanAdapterType;
import java.util.Optional;
import com.sellenia.visualization.options.VisualizationVariableValueValidator;

public class SelectedWlanAdapterType extends ParseableVisualizationVariableType {

	/**
	 * Carries only the raw adapter's name, with no adapter object attached.
	 */
	public static final SelectedWlanAdapterType.SelectedWlanAdapterValue RAW = new SelectedWlanAdapterType.SelectedWlanAdapterValue(WlanAdapter.RAW_ADAPTER.getName());

	@Override
	public VisualizationVariableValue parse(String value) {
		return new SelectedWlanAdapterType.SelectedWlanAdapterValue(value);
	}

	public static class Handler implements ApplicationVariableHandler {

		@Override
		public void configure(VisualizationVariableDefinition definition, VisualizationVariableValue value,
				HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration configuration, VisualizationViewAsType viewAsType) {

			// The value must be a SelectedWlanAdapterValue; any other type throws
			// ClassCastException here.
			SelectedWlanAdapterType.SelectedWlanAdapterValue selectedWlanAdapterValue = (SelectedWlanAdapterType.SelectedWlanAdapterValue) value;

			// A difference view always uses the raw adapter, whatever name was selected.
			if (viewAsType.isDifference()) {
				configuration.configure(VisualizationVariables.SELECTED_ADAPTER_INTERNAL, new WlanAdapterType.WlanAdapterValue(WlanAdapter.RAW_ADAPTER));
			} else {
				// Lookup by name comes first and the adapter carried in the value is only a
				// fallback; if neither yields one, a WlanAdapterValue wrapping null is configured.
				WlanAdapter adapter = heatmapInputProvider.findWlanAdapterWithName(selectedWlanAdapterValue.get());
				if (adapter == null && selectedWlanAdapterValue.getAdapter().isPresent() ) {
					adapter = selectedWlanAdapterValue.getAdapter().get();
				}
				configuration.configure(VisualizationVariables.SELECTED_ADAPTER_INTERNAL, new WlanAdapterType.WlanAdapterValue(adapter));
			}
		}
	}

	public static class SelectedWlanAdapterValue extends VisualizationVariableValue {

		private String adapterName;
		/**
		 * Never null: empty unless the two-argument constructor was used.
		 */
		private Optional<WlanAdapter> adapter;

		public SelectedWlanAdapterValue(String adapterName) {
			this.adapterName = adapterName;
			this.adapter = Optional.empty();
		}

		public SelectedWlanAdapterValue(String adapterName, WlanAdapter adapter) {
			this.adapterName = adapterName;
			// Optional.of rejects a null adapter with NullPointerException.
			this.adapter = Optional.of(adapter);
		}

		public String get() {
			return adapterName;
		}

		public Optional<WlanAdapter> getAdapter() {
			return adapter;
		}

		@Override
		public int hashCode() {
			// Equality and hashCode use the name only, so a value with an attached adapter equals
			// one without it; adapterName must be non-null here.
			return adapterName.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (!obj.getClass().equals(getClass())) {
				return false;
			}
			final SelectedWlanAdapterType.SelectedWlanAdapterValue other = (SelectedWlanAdapterType.SelectedWlanAdapterValue) obj;
			return adapterName.equals(other.adapterName);
		}

		@Override
		public String toString() {
			return adapterName;
		}

		@Override
		public String toOptionString() {
			return adapterName;
		}

	}

	public static class Validator implements VisualizationVariableValueValidator {

		private HeatmapInputProvider heatmapInputProvider;

		public Validator(HeatmapInputProvider heatmapInputProvider) {
			this.heatmapInputProvider = heatmapInputProvider;

		}

		@Override
		public boolean validate(VisualizationVariableValue value) {

			// Rejects null and values of any other type.
			if (!(value instanceof SelectedWlanAdapterType.SelectedWlanAdapterValue) || value == null) {
				return false;
			}

			SelectedWlanAdapterType.SelectedWlanAdapterValue selectedValue = (SelectedWlanAdapterType.SelectedWlanAdapterValue) value;
			String selectedAdapterDefinition = selectedValue.get();
			// A null or empty name fails before any lookup.
			if (selectedAdapterDefinition == null || "".equals(selectedAdapterDefinition)) {
				return false;
			}

			// Valid only if the provider currently knows an adapter with exactly this name.
			return heatmapInputProvider.findWlanAdapterWithName(selectedAdapterDefinition) != null;
		}
	}
}
