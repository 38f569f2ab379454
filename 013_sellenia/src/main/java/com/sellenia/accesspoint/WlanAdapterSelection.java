/*
 * Holds the WLAN adapters the user can choose from, together with the current choice. After
 * setAdapters the list starts with the mobile device adapter and then the raw adapter, followed by
 * the supplied adapters sorted by name. Loading adapters resets the choice to the mobile device
 * adapter, while a new instance starts on raw. Lookups by name scan the same option list.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class WlanAdapterSelection extends BaseObjectSelection<WlanAdapter> implements WlanAdapterLookUp {

    public WlanAdapterSelection() {
        selectRaw();
    }

    public WlanAdapterSelection copy() {
        // Builds a new selection holding the same options and the same selected adapter.
        return new WlanAdapterSelection(getOptions(), getSelectedObject());
    }

    private WlanAdapterSelection(List<WlanAdapter> options, WlanAdapter selection) {
        super.setOptions(options);
        select(selection);
    }

    public void setAdapters(List<WlanAdapter> options) {
        List<WlanAdapter> list = new ArrayList<WlanAdapter>();

        list.add(WlanAdapter.MOBILE_DEVICE_ADAPTER);
        list.add(WlanAdapter.RAW_ADAPTER);
        list.addAll(sortedAdapters(options));
        setOptions(list);
        // Any earlier choice is dropped in favour of the mobile device adapter.
        selectMobileDevice();
    }

    private Collection<? extends WlanAdapter> sortedAdapters(List<WlanAdapter> options) {
        List<WlanAdapter> list = CollectionUtils.listFrom(options.iterator());
        Collections.sort(list, new WlanAdapterNameComparator(this));
        return list;
    }

    public boolean isRawSelected() {
        // Reads getSelectedObject, so a selection must exist.
        return getSelectedObject().isRaw();
    }

    public boolean isMobileDeviceOffsetSelected() {
        return getSelectedObject().isMobileDeviceOffset();
    }

    public boolean isRawOrOffsetSelected() {
        return isRawSelected() || isMobileDeviceOffsetSelected();
    }

    public WlanAdapter findWithName(String adapterName) {
        return findByName(adapterName, WlanAdapter.RAW_ADAPTER);
    }

    /**
     * Linear scan in which the first matching name wins. A null name throws NullPointerException,
     * and no match returns defaultAdapter. For example, findWithName for an absent name returns
     * RAW_ADAPTER.
     */
    public WlanAdapter findByName(String name, WlanAdapter defaultAdapter) {
        for (WlanAdapter adapter : getOptions()) {
            if (name.equals(adapter.getName())) {
                return adapter;
            }
        }
        return defaultAdapter;
    }

    public void selectRaw() {
        select(WlanAdapter.RAW_ADAPTER);
    }

    public void selectMobileDevice() {
        select(WlanAdapter.MOBILE_DEVICE_ADAPTER);
    }

}
