/*
 * When an upper-band block option is added to the quick-option group, ticks that block's channels
 * in the rows.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.event.ObservableList;
import com.sellenia.wifi.NamedChannelSet;

class UpperBandSelectListener implements PushUpdateListener<NamedChannelSet> {
    private final ObservableList<ChannelRow> upperBandChannels;

    UpperBandSelectListener(ObservableList<ChannelRow> upperBandChannels) {
        this.upperBandChannels = upperBandChannels;
    }

    @Override
    public void updated(final NamedChannelSet selection) {
        // It returns early when every channel is already ticked, so no rows are replaced.
        if (ScanChannelController.selectedFrom(upperBandChannels).containsAll(selection.channels)) {
            return;
        } else {
            ScanChannelController.select(upperBandChannels, selection.channels);
        }
    }
}
