/*
 * Adapts a WlanAdapterSelection to the ActiveWlanAdapter interface, so each get() call returns
 * whatever adapter the selection holds at that moment rather than a value fixed at construction.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.heatmap.options.ActiveWlanAdapter;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.accesspoint.WlanAdapterSelection;

public class ActiveWlanAdapterFromWlanAdapterSelection implements ActiveWlanAdapter {
    private final WlanAdapterSelection wlanAdapterSelection;

    public ActiveWlanAdapterFromWlanAdapterSelection(WlanAdapterSelection wlanAdapterSelection) {
        this.wlanAdapterSelection = wlanAdapterSelection;
    }

    @Override
    public WlanAdapter get() {
        return wlanAdapterSelection.getSelectedObject();
    }
}
