/*
 * Decides whether the hidden adapter-selection option is shown. It is visible while the meta flag
 * is set, or whenever the adapter selection is not the raw one, so a changed value cannot become
 * hidden. Only updateMetaState notifies listeners; a change to the adapter selection alone fires
 * nothing here.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.accesspoint.WlanAdapterSelection;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

public class HiddenAdapterSelectionOptionVisibleState {

    private boolean hiddenOptionVisibilityState = false;
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final WlanAdapterSelection wlanAdapterSelection;

    public HiddenAdapterSelectionOptionVisibleState(WlanAdapterSelection wlanAdapterSelection) {
        this.wlanAdapterSelection = wlanAdapterSelection;
    }

    public void updateMetaState(boolean state) {
        hiddenOptionVisibilityState = state;
        updateSupport.stateUpdated();
    }

    public void addListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public boolean getState() {
        // For example, with the flag false and a non-raw adapter selected, this returns true, so
        // the option stays visible even without the meta flag.
        return hiddenOptionVisibilityState || hasModifiedHiddenValues();
    }

    private boolean hasModifiedHiddenValues() {
        return !wlanAdapterSelection.isRawSelected();
    }
}
