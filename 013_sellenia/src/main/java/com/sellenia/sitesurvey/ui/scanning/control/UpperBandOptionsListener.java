/*
 * Keeps the upper-band quick-option group in step with the rows. After a row change, it adds each
 * option whose channels are all ticked and removes each chosen option with none of its channels
 * ticked. Options that are only partly ticked keep their current state.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.event.ObservableList;
import com.sellenia.sitesurvey.model.BaseObservableGroup;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.HashSet;

class UpperBandOptionsListener implements UpdateListener {
    private final ObservableList<ChannelRow> upperBandChannels;
    private final BaseObservableGroup<NamedChannelSet> options;

    UpperBandOptionsListener(ObservableList<ChannelRow> upperBandChannels, BaseObservableGroup<NamedChannelSet> options) {
        this.upperBandChannels = upperBandChannels;
        this.options = options;
    }

    @Override
    public void stateUpdated() {
        final ChannelSet selected = ScanChannelController.selectedFrom(upperBandChannels);
        for (NamedChannelSet option : options.getOptions()) {
            if (selected.containsAll(option.channels)) {
                options.add(option);
            }
        }
        // The loop runs over a copy, because remove changes the selection that is being iterated.
        for (NamedChannelSet selection : new HashSet<>(options.getSelection())) {
            if (selected.containsNone(selection.channels)) {
                options.remove(selection);
            }
        }
    }
}
