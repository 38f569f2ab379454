package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.wifi.channel.Channel;

/**
 * One row of the scan channel table: a channel and whether it is selected for scanning.
 * Rows are not changed in place; a changed selection is a new row.
 */
class ChannelRow {

    final Channel channel;
    final boolean selected;

    ChannelRow(final Channel channel, final boolean selected) {
        this.channel = channel;
        this.selected = selected;
    }
}
