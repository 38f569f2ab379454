/*
 * A ChannelScanner that does nothing: it ignores setChannels and reports an empty channel set, an
 * empty name and an unknown wait time.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.domainlanguage.time.Duration;
import com.sellenia.wifi.channel.ChannelSet;

public class NullChannelScanner implements ChannelScanner {

    /**
     * One shared instance, which works because the class holds no state.
     */
    public static final NullChannelScanner INSTANCE = new NullChannelScanner();

    @Override
    public void setChannels(ChannelSet channels) {}

    @Override
    public ChannelSet getChannels() {
        return ChannelSet.EMPTY;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public Duration getChannelWaitTime() {
        return UnknownDuration.INSTANCE;
    }

}
