/*
 * Keeps a shared WLAN adapter selection in step with a device profile repository, and provides the
 * conversion function providers used for normalization. Each device profile reported as added gets
 * a generic adapter from WlanAdapterFactory, which is recorded in genericAdapterMap and appended
 * to the selection's options. An update swaps that adapter for a freshly built one, and a removal
 * drops it. Both try to keep the current selection. Name lookups delegate to the selection. The
 * selection-based conversion provider wraps the same site-specific provider this service exposes,
 * so both see the same loaded or reset normalization data.
 */
package com.sellenia.survey.application.wlanAdapter;

import com.sellenia.accesspoint.WlanAdapterSelection;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileRepository;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.adapter.WlanAdapterFactory;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.visualization.WlanAdapterInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class WlanAdapterService implements WlanAdapterLookUp {

    final WlanAdapterSelection wlanAdapterSelection;
    private final SiteSpecificConversionFunctionProvider siteSpecificConversionFunctionProvider;
    private final WlanAdapterSelectionBasedConversionFunctionProvider wlanAdapterBasedConversionFunctionProvider;
    /**
     * Maps each device profile to the generic adapter built for it, so later updates and removals
     * can find that adapter among the selection's options; this depends on DeviceProfile's equals
     * and hashCode.
     */
    final Map<DeviceProfile, WlanAdapterInfo> genericAdapterMap = new HashMap<>();

    public WlanAdapterService(DeviceProfileRepository deviceProfileRepository) {
        this(deviceProfileRepository, new SiteSpecificConversionFunctionProvider());
    }

    public WlanAdapterService(DeviceProfileRepository deviceProfileRepository,
                              SiteSpecificConversionFunctionProvider siteSpecificConversionFunctionProvider) {
        // The selection must exist before the listener and the selection-based provider are
        // created, because both hold on to it.
        this.wlanAdapterSelection = new WlanAdapterSelection();
        createDeviceProfileRepositoryListener(deviceProfileRepository);
        this.wlanAdapterBasedConversionFunctionProvider = new WlanAdapterSelectionBasedConversionFunctionProvider(siteSpecificConversionFunctionProvider, this.wlanAdapterSelection);
        this.siteSpecificConversionFunctionProvider = siteSpecificConversionFunctionProvider;
        // Starts with no options; generic adapters appear only through the repository listener's
        // add callbacks.
        this.wlanAdapterSelection.setAdapters(Collections.emptyList());
    }

    private void createDeviceProfileRepositoryListener(DeviceProfileRepository deviceProfileRepository) {
        deviceProfileRepository.addListener(new RepositoryListener<DeviceProfile>() {
            @Override
            public void elementsUpdated(List<DeviceProfile> elements, String propertyName) {
                elements.forEach(e -> elementUpdated(e, propertyName));
            }

            @Override
            public void elementsRemoved(List<DeviceProfile> elements) {
                elements.forEach(el -> elementRemoved(el));
            }

            @Override
            public void elementsAdded(List<DeviceProfile> elements) {
                elements.forEach(e -> elementAdded(e));
            }

            @Override
            public void elementUpdated(DeviceProfile source, String propertyName) {
                // Profiles without a generic adapter are ignored, so updates to unknown profiles
                // leave the options unchanged.
                if (genericAdapterMap.containsKey(source)) {
                    WlanAdapterInfo adapter = genericAdapterMap.remove(source);
                    WlanAdapter selected = wlanAdapterSelection.getSelectedObject();

                    List<? extends WlanAdapter> options = wlanAdapterSelection.getOptions();
                    List<WlanAdapter> updatedAdapters = new ArrayList<>();
                    // Rebuilds the option list without the old adapter, matching by equals, and
                    // keeps the remaining options in their order.
                    updatedAdapters.addAll(options.stream().filter((o) -> !o.equals(adapter)).collect(Collectors.toList()));
                    WlanAdapter newAdapter = WlanAdapterFactory.getInstance().createAdapter(source);
                    genericAdapterMap.put(source, newAdapter);
                    // The replacement is appended, so an updated profile's adapter moves to the
                    // end of the options.
                    updatedAdapters.add(newAdapter);

                    // If the outdated adapter was selected, selection moves to its replacement;
                    // otherwise the previous choice is kept.
                    if (selected.equals(adapter))
                        wlanAdapterSelection.setOptions(updatedAdapters, newAdapter);
                    else
                        wlanAdapterSelection.setOptions(updatedAdapters, selected);
                }
            }

            @Override
            public void elementRemoved(DeviceProfile source) {
                if (genericAdapterMap.containsKey(source)) {
                    WlanAdapterInfo adapter = genericAdapterMap.remove(source);
                    WlanAdapter selected = wlanAdapterSelection.getSelectedObject();

                    List<? extends WlanAdapter> options = wlanAdapterSelection.getOptions();
                    List<WlanAdapter> updatedAdapters = new ArrayList<>();
                    updatedAdapters.addAll(options.stream().filter((o) -> !o.equals(adapter)).collect(Collectors.toList()));
                    // When the removed adapter was the selected one, the one-argument setOptions
                    // is used, leaving the new selection to WlanAdapterSelection.
                    if (selected.equals(adapter))
                        wlanAdapterSelection.setOptions(updatedAdapters);
                    else
                        wlanAdapterSelection.setOptions(updatedAdapters, selected);
                }
            }

            @Override
            public void elementAdded(DeviceProfile source) {
                // A profile that already has an adapter is not added twice.
                if (!genericAdapterMap.containsKey(source)) {
                    WlanAdapter newAdapter = WlanAdapterFactory.getInstance().createAdapter(source);
                    genericAdapterMap.put(source, newAdapter);

                    List<? extends WlanAdapter> adapterOptions = wlanAdapterSelection.getOptions();
                    WlanAdapter selectedAdapter = wlanAdapterSelection.getSelectedObject();

                    // Copies the options into a new list because getOptions returns a
                    // wildcard-typed list that cannot take additions; the current selection is
                    // passed back unchanged.
                    List<WlanAdapter> updatedOptionsWithNewAdapter = new ArrayList<>(adapterOptions);
                    updatedOptionsWithNewAdapter.add(newAdapter);
                    wlanAdapterSelection.setOptions(updatedOptionsWithNewAdapter, selectedAdapter);
                }
            }
        });
    }

    /**
     * Because the selection-based provider was built around this same site-specific provider, a
     * reset affects both.
     */
    public void resetConversions() {
        this.siteSpecificConversionFunctionProvider.resetConversions();
    }

    public WlanAdapterSelection getWlanAdapterSelection() {
        return wlanAdapterSelection;
    }

    /**
     * Returns wlanAdapterSelection.copy() instead of the shared instance that the repository
     * listener keeps rewriting.
     */
    public WlanAdapterSelection createWlanAdapterSelection() {
        return wlanAdapterSelection.copy();
    }

    public ConversionFunctionProvider getConversionFunctionProvider() {
        return siteSpecificConversionFunctionProvider;
    }

    @Override
    public WlanAdapter findWithName(String adapterName) {
        return wlanAdapterSelection.findWithName(adapterName);
    }

    public void loadSiteSpecificNormalization(InputStream inputStream) {
        siteSpecificConversionFunctionProvider.loadSiteNormalizationData(inputStream);
    }

    /**
     * Unlike getConversionFunctionProvider, returns the provider that combines the site-specific
     * data with the adapter selection.
     */
    public ConversionFunctionProvider getWlanAdapterBasedConversionFunctionProvider() {
        return wlanAdapterBasedConversionFunctionProvider;
    }

}
