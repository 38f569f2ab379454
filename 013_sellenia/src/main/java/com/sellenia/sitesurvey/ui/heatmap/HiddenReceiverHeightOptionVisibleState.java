/*
 * Decides whether the hidden receiver-height option is shown. It is visible while the meta flag is
 * set, or whenever the height differs from its default. Implementing Consumer<Boolean> lets it be
 * passed directly as the callback that sets the flag. Listeners hear only of flag changes, not of
 * height edits.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.survey.application.ui.analysis.options.ReceiverHeightOption;

import java.util.function.Consumer;

class HiddenReceiverHeightOptionVisibleState implements Consumer<Boolean> {

    private boolean hiddenOptionVisibilityState = false;
    private final UpdateSupport updateSupport = new UpdateSupport();
    private ReceiverHeightOption receiverHeightControl;

    public HiddenReceiverHeightOptionVisibleState(ReceiverHeightOption receiverHeightControl) {
        this.receiverHeightControl = receiverHeightControl;
    }

    @Override
    public void accept(Boolean state) {
        hiddenOptionVisibilityState = state;
        updateSupport.stateUpdated();
    }

    public void addListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public boolean getState() {
        // With the flag false and a non-default receiver height, this is true, so an edited height
        // never hides.
        return hiddenOptionVisibilityState || hasModifiedHiddenValues();
    }

    private boolean hasModifiedHiddenValues() {
        return !receiverHeightControl.hasDefaultValue();
    }
}
