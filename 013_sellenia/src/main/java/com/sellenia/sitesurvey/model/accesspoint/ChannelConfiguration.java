package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.channel.Channel;

/**
 * Which channel a measured radio counts as being on: the measured one, or one the user set.
 */
public interface ChannelConfiguration {

    Channel configuredChannel(Channel measuredChannel);
}
