/*
 * An observable list of channel rows whose string form shows its selected channels and all of its
 * channels in compressed notation, which makes it readable when logged or inspected.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.event.ObservableList;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.ArrayList;
import java.util.List;

class DebuggableChannelList extends ObservableList<ChannelRow> {
    private final ScanChannelController controller;

    DebuggableChannelList(ScanChannelController controller) {
        this.controller = controller;
    }

    @Override
    public String toString() {
        final List<Channel> all = new ArrayList<>(size());
        final List<Channel> selected = new ArrayList<>();
        for (final ChannelRow row : this) {
            all.add(row.channel);
            if (row.selected) {
                selected.add(row.channel);
            }
        }
        // The prefix is ObservableList's simple name, not this subclass's; both sets are gathered
        // in row order in a single pass.
        return String.format("%s<selected: %s, all: %s>", ObservableList.class.getSimpleName(),
                new ChannelSet(selected).asCompressedScanChannels(),
                new ChannelSet(all).asCompressedScanChannels());
    }
}
