/*
 * Holds the WLAN adapters offered for selection and which one is selected, and looks adapters up
 * by name. loadOptions puts fixed raw and generic entries first, followed by the given adapters
 * sorted by name. It then selects the generic adapter when the RTLS feature is enabled, and the
 * raw one otherwise. A new selection has the raw adapter selected even before any options are
 * loaded.
 */
package com.sellenia.sitesurvey.adapters;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WlanAdapterSelection extends BaseObjectSelection<WlanAdapter> implements WlanAdapterLookUp {

	public WlanAdapterSelection() {
		selectRawAdapter();
	}
	
	public WlanAdapterSelection copy() {
		return new WlanAdapterSelection(getOptions(), getSelectedObject());
	}

	/**
	 * Built from the current options and selected adapter, but as the base type, without the name
	 * lookup.
	 */
	public BaseObjectSelection<WlanAdapter> plainCopy() {
		return new BaseObjectSelection<WlanAdapter>(getOptions(), getSelectedObject());
	}
	
	private WlanAdapterSelection(List<WlanAdapter> options, WlanAdapter selectedObject) {
		super.setOptions(options);
		select(selectedObject);
	}

	public void loadOptions(List<WlanAdapter> newOptions) {
		List<WlanAdapter> options = new ArrayList<>();
		options.add(WlanAdapter.RAW_ADAPTER);
		options.add(WlanAdapter.RAW_ADAPTER_5GHZ);
		options.add(WlanAdapter.RAW_ADAPTER_2GHZ);
		options.add(WlanAdapter.RAW_ADAPTER_N);
		options.add(WlanAdapter.RAW_ADAPTER_BG);
		options.add(WlanAdapter.RAW_ADAPTER_A);
		options.add(WlanAdapter.GENERIC_ADAPTER);
		options.addAll(sorted(newOptions));
		setOptions(options);
		selectAppropriateAdapter();
	}

	private Collection<? extends WlanAdapter> sorted(List<WlanAdapter> newOptions) {
		// Sorts the list built from the given adapters; String.compareTo orders by character code,
		// so upper-case names sort before lower-case ones.
		List<WlanAdapter> copy = CollectionUtils.listFrom(newOptions.iterator());
		Collections.sort(copy, new Comparator<WlanAdapter>() {

			@Override
			public int compare(WlanAdapter adapter1, WlanAdapter adapter2) {
				return adapter1.getName().compareTo(adapter2.getName());
			}
		});
		return copy;
	}

	public boolean isRawAdapterSelected() {
		return getSelectedObject().isRaw();
	}

	public WlanAdapter findWithName(String name) {
		return findWithName(name, WlanAdapter.GENERIC_ADAPTER);
	}

	public WlanAdapter findWithName(String name, WlanAdapter defaultAdapter) {
		for (WlanAdapter adapter : getOptions()) {
			// The first match in option order wins, so a fixed entry beats a loaded adapter of the
			// same name. A null name throws.
			if (name.equals(adapter.getName())) {
				return adapter;
			}
		}
		return defaultAdapter;
	}

	private void selectAppropriateAdapter() {
		if (FeatureManager.getInstance().getRtlsFeatureSelection().isRTLSEnabled()) {
			selectGenericAdapter();
		} else {
			selectRawAdapter();
		}
	}

	private void selectRawAdapter() {
		select(WlanAdapter.RAW_ADAPTER);
	}

	private void selectGenericAdapter() {
		select(WlanAdapter.GENERIC_ADAPTER);
	}

}
