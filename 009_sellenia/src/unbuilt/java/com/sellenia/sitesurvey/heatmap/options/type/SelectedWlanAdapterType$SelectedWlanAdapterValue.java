package com.sellenia.sitesurvey.heatmap.options.type;

import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.util.Optional;

/**
 * Identity is the name only. The optional adapter is ignored by equals and hash and is not written
 * to the option string, so parsing that string back loses it.
 */
public class SelectedWlanAdapterType$SelectedWlanAdapterValue extends VisualizationVariableValue {

	private String adapterName;
	private Optional<WlanAdapter> adapter;

	public SelectedWlanAdapterType$SelectedWlanAdapterValue(String adapterName) {
		this.adapterName = adapterName;
		this.adapter = Optional.empty();
	}

	public SelectedWlanAdapterType$SelectedWlanAdapterValue(String adapterName, WlanAdapter adapter) {
		this.adapterName = adapterName;
		// Optional.of throws NullPointerException for a null adapter. Use the one-argument
		// constructor when there is none.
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
		final SelectedWlanAdapterType$SelectedWlanAdapterValue other = (SelectedWlanAdapterType$SelectedWlanAdapterValue) obj;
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
