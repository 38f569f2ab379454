/*
 * Exposes the object held by a WlanAdapterSelection as the ActiveWlanAdapter that heatmap options
 * ask for.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.heatmap.options.ActiveWlanAdapter;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.support.WlanAdapterSelection;

public class ActiveWlanAdapterFromWlanAdapterSelection implements ActiveWlanAdapter {

    private final WlanAdapterSelection wlanAdapterSelection;

    public ActiveWlanAdapterFromWlanAdapterSelection(WlanAdapterSelection wlanAdapterSelection) {
        this.wlanAdapterSelection = wlanAdapterSelection;
    }

    @Override
    public WlanAdapter get() {
        // The selection returns an untyped object, so anything other than a WlanAdapter throws
        // ClassCastException here, while null passes through.
        return (WlanAdapter) this.wlanAdapterSelection.getSelectedObject();
    }
}
