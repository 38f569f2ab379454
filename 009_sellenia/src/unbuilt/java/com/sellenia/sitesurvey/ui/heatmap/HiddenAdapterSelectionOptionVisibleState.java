/*
 * Decides whether the hidden adapter-selection options should be shown. They are shown when the
 * stored flag is set, or when the WLAN adapter selection no longer holds its default values, so
 * modified settings stay visible. Each updateState call stores the flag and then fires an update
 * through its own UpdateSupport.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.support.WlanAdapterSelection;

public class HiddenAdapterSelectionOptionVisibleState {

    private final UpdateSupport updateSupport = new UpdateSupport();
    private final WlanAdapterSelection wlanAdapterSelection;
    private boolean hiddenOptionVisibilityState = false;

    public HiddenAdapterSelectionOptionVisibleState(WlanAdapterSelection wlanAdapterSelection) {
        this.wlanAdapterSelection = wlanAdapterSelection;
    }

    /**
     * Stores the requested visibility and then notifies through updateSupport; getState can still
     * return true while this flag is false.
     */
    public void updateState(boolean hiddenOptionVisibilityState) {
        this.hiddenOptionVisibilityState = hiddenOptionVisibilityState;

        updateSupport.stateUpdated();
    }

    public boolean getState() {
        return hiddenOptionVisibilityState || hasModifiedHiddenValues();
    }

    private boolean hasModifiedHiddenValues() {
        return !wlanAdapterSelection.hasDefaultValues();
    }

}
