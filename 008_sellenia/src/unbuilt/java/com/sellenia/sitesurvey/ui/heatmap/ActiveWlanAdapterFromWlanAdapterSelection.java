/*
 * Adapts a WlanAdapterSelection to ActiveWlanAdapter by returning whatever adapter is selected at
 * the moment get is called.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.adapters.WlanAdapterSelection;
import com.sellenia.sitesurvey.heatmap.options.ActiveWlanAdapter;
import com.sellenia.survey.model.adapter.WlanAdapter;

public class ActiveWlanAdapterFromWlanAdapterSelection implements ActiveWlanAdapter {

    private final WlanAdapterSelection wlanAdapterSelection;

    public ActiveWlanAdapterFromWlanAdapterSelection(WlanAdapterSelection wlanAdapterSelection) {
        this.wlanAdapterSelection = wlanAdapterSelection;
    }

    @Override
    public WlanAdapter get() {
        // The cast fails with ClassCastException if the selected object is not a WlanAdapter.
        return (WlanAdapter) this.wlanAdapterSelection.getSelectedObject();
    }

}
