package com.sellenia.client;

import com.sellenia.wifi.channel.ChannelSet;

/**
 * The built-in macOS adapter: CoreWLAN scans on its own terms, so nothing can be configured; it
 * reports the 2.4 GHz and 5 GHz channels.
 */
public class OSXCardCapabilities implements CardCapabilities {

    @Override
    public boolean canChangeScanType() {
        return false;
    }

    @Override
    public boolean canSelectChannels() {
        return false;
    }

    @Override
    public boolean canChangeScanTime() {
        return false;
    }

    @Override
    public boolean canChangeRegulatoryDomain() {
        return false;
    }

    @Override
    public boolean canChangeSurveyMode() {
        return false;
    }

    @Override
    public ChannelSet getSupportedChannels() {
        return ChannelSet.KNOWN_CHANNELS;
    }
}
