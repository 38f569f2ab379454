/*
 * Keeps the lower-band pattern selector in step with the lower-band rows. After any row change, it
 * selects each pattern option whose channel set equals the ticked channels. The shared flag is
 * raised for the whole pass, so the pattern listener fired by select does not rewrite the rows
 * this pass was derived from.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.event.ObservableList;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.List;

class LowerBandChannelsListener implements UpdateListener {
    private final Flag updatingFromChannels;
    private final ObservableList<ChannelRow> lowerBandChannels;
    private final ObjectSelection patternSelection;

    LowerBandChannelsListener(Flag updatingFromChannels, ObservableList<ChannelRow> lowerBandChannels, ObjectSelection patternSelection) {
        this.updatingFromChannels = updatingFromChannels;
        this.lowerBandChannels = lowerBandChannels;
        this.patternSelection = patternSelection;
    }

    @Override
    public void stateUpdated() {
        updatingFromChannels.on();
        final ChannelSet selectedChannels = ScanChannelController.selectedFrom(lowerBandChannels);
        for (NamedChannelSet channelSet : (List<NamedChannelSet>) patternSelection.getOptions()) {
            // When no option matches, the previously selected pattern is left as it was.
            if (selectedChannels.equals(channelSet.channels)) {
                patternSelection.select(channelSet);
            }
        }
        updatingFromChannels.off();
    }
}
