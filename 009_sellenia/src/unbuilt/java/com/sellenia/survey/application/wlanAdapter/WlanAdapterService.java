/*
 * Keeps one shared WlanAdapterSelection in step with a DeviceProfileRepository, so that each
 * device profile has a generic adapter among the selectable options. A repository listener turns
 * profile adds, updates and removals into rebuilt option lists and keeps the user's selection
 * where it can. The service also owns a site-specific conversion function provider and a wrapper
 * provider built from that provider and the selection, so both providers work from the same state.
 */
package com.sellenia.survey.application.wlanAdapter;

import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileRepository;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.support.WlanAdapterSelection;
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
     * Links each device profile to the generic adapter created for it, so that the adapter can be
     * found again and filtered out of the options when the profile changes or goes away.
     */
    final Map<DeviceProfile, WlanAdapterInfo> genericAdapterMap = new HashMap();

    public WlanAdapterService(DeviceProfileRepository deviceProfileRepository) {
        this(deviceProfileRepository, new SiteSpecificConversionFunctionProvider());
    }

    public WlanAdapterService(DeviceProfileRepository deviceProfileRepository,
                               SiteSpecificConversionFunctionProvider siteSpecificConversionFunctionProvider) {
        // The selection is created before the listener is registered and before the wrapper
        // provider is built, because both of them use it.
        this.wlanAdapterSelection = new WlanAdapterSelection();
        createDeviceProfileRepositoryListener(deviceProfileRepository);

        this.wlanAdapterBasedConversionFunctionProvider = new WlanAdapterSelectionBasedConversionFunctionProvider(siteSpecificConversionFunctionProvider,
                wlanAdapterSelection);
        this.siteSpecificConversionFunctionProvider = siteSpecificConversionFunctionProvider;
        // The selection starts with no options, and generic adapters enter it only through
        // elementAdded events.
        wlanAdapterSelection.initOptions(Collections.emptyList());
    }

    private void createDeviceProfileRepositoryListener(DeviceProfileRepository deviceProfileRepository) {
        deviceProfileRepository.addListener(new RepositoryListener<DeviceProfile>() {

            @Override
            public void elementsUpdated(List<DeviceProfile> elements, String oldId) {
                // The batch callbacks pass each element on to the single-element handlers below,
                // so batch and single events follow the same logic.
                elements.forEach((e) -> elementUpdated(e, oldId));
            }

            public void elementsRemoved(List<DeviceProfile> elements) {
                elements.forEach(this::elementRemoved);
            }

            public void elementsAdded(List<DeviceProfile> elements) {
                elements.forEach(this::elementAdded);
            }

            @Override
            public void elementUpdated(DeviceProfile element, String oldId) {
                // Only profiles that already have a generic adapter are handled; an update for an
                // unknown profile is ignored rather than treated as an add.
                if (genericAdapterMap.containsKey(element)) {
                    WlanAdapterInfo oldGenericAdapter = genericAdapterMap.remove(element);
                    WlanAdapter selectedAdapter = wlanAdapterSelection.getSelectedObject();
                    List<WlanAdapter> oldOptions = wlanAdapterSelection.getOptions();
                    List<WlanAdapter> newOptions = new ArrayList<>();
                    // Every option except the old generic adapter is kept in its existing order,
                    // and the rebuilt adapter is appended at the end.
                    newOptions.addAll(oldOptions.stream().filter((adapter) -> !adapter.equals(oldGenericAdapter))
                            .collect(Collectors.toList()));
                    WlanAdapter addedAdapter = WlanAdapterFactory.getInstance().createAdapter(element);
                    genericAdapterMap.put(element, addedAdapter);
                    newOptions.add(addedAdapter);
                    // If the old generic adapter was selected, the selection moves to its
                    // replacement. Example: options [A, B] with B selected, where B belongs to
                    // profile P; updating P gives options [A, B'] with B' selected.
                    if (selectedAdapter.equals(oldGenericAdapter)) {
                        wlanAdapterSelection.setOptions(newOptions, addedAdapter);
                    } else {
                        wlanAdapterSelection.setOptions(newOptions, selectedAdapter);
                    }
                }
            }

            @Override
            public void elementRemoved(DeviceProfile element) {
                if (genericAdapterMap.containsKey(element)) {
                    WlanAdapterInfo adapterToBeRemoved = genericAdapterMap.remove(element);
                    WlanAdapter selectedAdapter = wlanAdapterSelection.getSelectedObject();
                    List<WlanAdapter> oldOptions = wlanAdapterSelection.getOptions();
                    List<WlanAdapter> newOptions = new ArrayList<>();
                    newOptions.addAll(oldOptions.stream().filter((adapter) -> !adapter.equals(adapterToBeRemoved))
                            .collect(Collectors.toList()));

                    // When the removed adapter was selected, setOptions is called without a
                    // selection argument, so what becomes selected is left to
                    // WlanAdapterSelection.
                    if (selectedAdapter.equals(adapterToBeRemoved)) {
                        wlanAdapterSelection.setOptions(newOptions);
                    } else {
                        wlanAdapterSelection.setOptions(newOptions, selectedAdapter);
                    }
                }
            }

            @Override
            public void elementAdded(DeviceProfile element) {
                // A profile that is already mapped is skipped, so repeated add events don't create
                // duplicate options.
                if (!genericAdapterMap.containsKey(element)) {
                    WlanAdapter addedAdapter = WlanAdapterFactory.getInstance().createAdapter(element);
                    genericAdapterMap.put(element, addedAdapter);
                    List<WlanAdapter> oldOptions = wlanAdapterSelection.getOptions();
                    WlanAdapter selectedAdapter = wlanAdapterSelection.getSelectedObject();
                    // The new adapter is appended to a copy of the current options, and the
                    // current selection is passed back unchanged.
                    List<WlanAdapter> newOptions = new ArrayList(oldOptions);
                    newOptions.add(addedAdapter);
                    wlanAdapterSelection.setOptions(newOptions, selectedAdapter);
                }
            }
        });
    }

    public void resetConversions() {
        // This resets the site-specific provider, which is the same instance the wrapper provider
        // was built with.
        this.siteSpecificConversionFunctionProvider.resetConversions();
    }

    public WlanAdapterSelection getWlanAdapterSelection() {
        return wlanAdapterSelection;
    }

    public WlanAdapterSelection createWlanAdapterSelection() {
        // Returns wlanAdapterSelection.copy() instead of the shared instance that
        // getWlanAdapterSelection returns.
        return wlanAdapterSelection.copy();
    }

    public ConversionFunctionProvider getConversionFunctionProvider() {
        return siteSpecificConversionFunctionProvider;
    }

    public WlanAdapter findWithName(String name) {
        return wlanAdapterSelection.findWithName(name);
    }

    public void loadSiteSpecificNormalization(InputStream inputStream) {
        // Normalization data goes into the site-specific provider, which both
        // getConversionFunctionProvider and the wrapper provider rely on.
        siteSpecificConversionFunctionProvider.loadSiteNormalizationData(inputStream);
    }

    public ConversionFunctionProvider getWlanAdapterBasedConversionFunctionProvider() {
        return wlanAdapterBasedConversionFunctionProvider;
    }

}
