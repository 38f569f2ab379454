/*
 * Turns a channel into display text. A 20 MHz channel uses its own description; a wider channel
 * lists each sub-channel number the configuration utility visits, separated by spaces, with the
 * primary number wrapped in bold tags.
 */
package com.sellenia.sitesurvey.ui.channel;

import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil;

/**
 * Utility functions for rendering channels
 */
public class ChannelRenderingUtil {

    public static String formatChannelRange(final Channel channel) {
        if (channel.getBandwidth().equals(ChannelBandwidth.BW_20)) {
            return channel.describe();
        }
        
        final StringBuilder builder = new StringBuilder();
        IEEE80211ChannelConfigurationUtil.forEachSubChannel(channel.getCenterChannelNumber(), channel.getBandwidth(),
                new IEEE80211ChannelConfigurationUtil.ChannelNumberOper() {

            @Override
            public boolean perform(int channelNumber) {
                // The separator goes before every number except the first, so there is no leading
                // or trailing space; numbers 36 and 40 with primary 40 give "36 <b>40</b>".
                if (builder.length() > 0)
                    builder.append(" "); //$NON-NLS-1$
                if (channel.getPrimaryNumber() == channelNumber) {
                    builder.append("<b>") //$NON-NLS-1$
                        .append(channelNumber)
                        .append("</b>"); //$NON-NLS-1$
                } else {
                    builder.append(channelNumber);
                }
                return true;
            }
            
        });
        
        return builder.toString();
    }
    
}
