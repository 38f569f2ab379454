/*
 * Applies the chosen lower-band pattern to the lower-band rows. The available rows are always the
 * lower band restricted to the domain's allowed channels, and the ticks come from the pattern. It
 * does nothing while the rows listener holds the shared flag, which breaks the loop in which rows
 * select a pattern and the pattern then rewrites the rows.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.event.ObservableList;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.accesspoint.NullNamedChannelSet;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

class LowerBandPatternListener implements UpdateListener {

    private final Flag updatingFromChannels;
    private final ObjectSelection patternSelection;
    private final ObservableList<ChannelRow> lowerBandChannels;
    private final RegulatoryDomain domain;

    LowerBandPatternListener(Flag updatingFromChannels,
                             ObjectSelection patternSelection,
                             ObservableList<ChannelRow> lowerBandChannels,
                             RegulatoryDomain domain) {
        this.updatingFromChannels = updatingFromChannels;
        this.patternSelection = patternSelection;
        this.lowerBandChannels = lowerBandChannels;
        this.domain = domain;
    }

    @Override
    public void stateUpdated() {
        // The flag is set only while LowerBandChannelsListener is matching rows to a pattern;
        // acting then would rebuild the rows from the pattern that was just derived from them.
        if (updatingFromChannels.isSet()) {
            return;
        }
        // The exact-class test means only the all option takes this branch; its channels are the
        // allowed lower-band set, so every row ends up ticked.
        if (((NamedChannelSet) patternSelection.getSelectedObject()).getClass() == AllNamedChannelSet.class) {
            ScanChannelController.update(lowerBandChannels,
                    ((NamedChannelSet) patternSelection.getSelectedObject()).channels,
                    ScanChannelController.LOWER_BAND.keep(domain.getAllowedChannels()));
        } else if (patternSelection.getSelectedObject() == NullNamedChannelSet.INSTANCE) {
            // The none option clears every tick but keeps the full list of available rows.
            ScanChannelController.update(lowerBandChannels, ChannelSet.EMPTY, ScanChannelController.LOWER_BAND.keep(domain.getAllowedChannels()));
        } else {
            ScanChannelController.update(lowerBandChannels,
                    ((NamedChannelSet) patternSelection.getSelectedObject()).channels,
                    ScanChannelController.LOWER_BAND.keep(domain.getAllowedChannels()));
        }
    }
}
