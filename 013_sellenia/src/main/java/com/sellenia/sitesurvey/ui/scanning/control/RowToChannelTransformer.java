/*
 * Maps a channel row to its channel, so a row iterator can be read as channels.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.functors.Transformer;
import com.sellenia.wifi.channel.Channel;

class RowToChannelTransformer implements Transformer<ChannelRow, Channel> {

    @Override
    public Channel transform(final ChannelRow input) {
        return input.channel;
    }
}
