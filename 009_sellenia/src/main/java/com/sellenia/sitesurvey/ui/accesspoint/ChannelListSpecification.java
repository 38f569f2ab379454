/*
 * Filters radios by a channel list. An empty list matches every radio. A non-WLAN radio never
 * matches a non-empty list. A simulated radio matches only on its own channel. Any other WLAN
 * radio is treated as a measured radio and matches on its own channel, or else on the channel of
 * an overriding channel configuration.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.ChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.wifi.channel.Channel;

import java.util.List;

public final class ChannelListSpecification implements Specification<Radio> {
    private final List<Channel> channels;

    public ChannelListSpecification(List<Channel> channels) {
        this.channels = channels;
    }

    @Override
    public boolean matches(Radio entity) {
        // An empty list means no filtering, so this check comes before the WLAN check and lets
        // non-WLAN radios through too.
        if (channels.size() == 0) {
            return true;
        }

        if (!entity.isWlanRadio()) {
            return false;
        }

        if (entity instanceof SimulatedRadio) {
            Channel channel = ((WifiRadio) entity).getChannel();
            return channels.contains(channel);
        }

        // Every WLAN radio that is not simulated must be a MeasuredWifiRadio for this cast to
        // succeed.
        MeasuredWifiRadio measuredRadio = (MeasuredWifiRadio) entity;

        if (channels.contains(((WifiRadio) entity).getChannel())) {
            return true;
        }

        ChannelConfiguration channelConfiguration = measuredRadio.getChannelConfiguration();

        // The override is consulted only after the radio's own channel misses. For example, with
        // list [6], a radio on channel 1 with an override to 6 matches, while one on channel 1
        // with no override does not.
        if (channelConfiguration instanceof OverridingChannelConfiguration) {
            OverridingChannelConfiguration overridingChannelConfiguration = (OverridingChannelConfiguration) channelConfiguration;
            Channel overriddenChannel = overridingChannelConfiguration.getChannel();

            if (channels.contains(overriddenChannel)) {
                return true;
            }
        }

        return false;
    }
}
