/*
 * Fixes a radio's channel to the value given at construction, whatever channel was measured. Two
 * configurations are equal when their channels are equal, null included.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.channel.Channel;

import java.util.Objects;

/**
 * The user set the radio's channel; the measured channel does not count.
 */
public class OverridingChannelConfiguration implements ChannelConfiguration {

    private final Channel channel;

    public OverridingChannelConfiguration(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    @Override
    public Channel configuredChannel(Channel measuredChannel) {
        // The measured channel argument is ignored, so this value wins over any measurement.
        return channel;
    }

    @Override
    public boolean equals(Object obj) {
        // Objects.equals makes two null channels count as equal; hashCode agrees by giving 0 for
        // null.
        return obj instanceof OverridingChannelConfiguration && Objects.equals(channel, ((OverridingChannelConfiguration) obj).channel);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(channel);
    }

    @Override
    public String toString() {
        return "channel " + channel;
    }
}
