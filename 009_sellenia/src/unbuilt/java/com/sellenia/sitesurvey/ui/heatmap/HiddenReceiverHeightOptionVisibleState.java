/*
 * Decides whether the hidden receiver-height option should be shown, and is fed new visibility
 * flags through the Consumer interface. getState is true when the last accepted flag is true or
 * when the receiver height control no longer has its default value, so a changed height is never
 * hidden. Each accept call stores the flag and then fires the listeners registered through
 * addListener.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.survey.application.ui.analysis.options.ReceiverHeightOption;

import java.util.function.Consumer;

class HiddenReceiverHeightOptionVisibleState implements Consumer<Boolean> {

    private boolean hiddenOptionsVisibilityState = false;
    private final UpdateSupport updateSupport = new UpdateSupport();
    private ReceiverHeightOption receiverHeightControl;

    public HiddenReceiverHeightOptionVisibleState(ReceiverHeightOption receiverHeightControl) {
        this.receiverHeightControl = receiverHeightControl;
    }

    @Override
    public void accept(Boolean state) {
        hiddenOptionsVisibilityState = state;

        updateSupport.stateUpdated();
    }

    public void addListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    public boolean getState() {
        return hiddenOptionsVisibilityState || hasModifiedHiddenValues();
    }

    private boolean hasModifiedHiddenValues() {
        return !receiverHeightControl.hasDefaultValue();
    }

}
