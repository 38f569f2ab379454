/*
 * When an upper-band block option is removed from the quick-option group, unticks that block's
 * channels in the rows.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.event.ObservableList;
import com.sellenia.wifi.NamedChannelSet;

class UpperBandDeselectListener implements PushUpdateListener<NamedChannelSet> {
    private final ObservableList<ChannelRow> upperBandChannels;

    UpperBandDeselectListener(ObservableList<ChannelRow> upperBandChannels) {
        this.upperBandChannels = upperBandChannels;
    }

    @Override
    public void updated(final NamedChannelSet unselection) {
        // It returns early when none of the block's channels are ticked, so no rows are replaced.
        if (ScanChannelController.selectedFrom(upperBandChannels).containsNone(unselection.channels)) {
            return;
        } else {
            ScanChannelController.removeFromSelection(upperBandChannels, unselection.channels);
        }
    }
}
