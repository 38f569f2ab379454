package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.channel.Channel;

/**
 * The radio is on the channel it was measured on.
 */
public final class MeasuredChannelConfiguration implements ChannelConfiguration {

    public static final MeasuredChannelConfiguration INSTANCE = new MeasuredChannelConfiguration();

    private MeasuredChannelConfiguration() {
    }

    @Override
    public Channel configuredChannel(Channel measuredChannel) {
        return measuredChannel;
    }
}
