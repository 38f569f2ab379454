/*
 * Turns measured channels into configured ones, picks an extension channel from the measured and
 * primary channels, and describes a list of channels.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.Channel;

import java.util.List;

public interface ChannelConfiguration {

    public String getDescription(final List<Channel> channels);

    public Channel configuredChannel(final Channel measuredChannel);

    public Channel configuredExtensionChannel(Channel measuredChannel,
            Channel primaryChannel);
}
