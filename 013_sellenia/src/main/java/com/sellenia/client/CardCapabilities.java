package com.sellenia.client;

import com.sellenia.wifi.channel.ChannelSet;

/**
 * What a scanning adapter lets the program configure.
 */
public interface CardCapabilities {

    boolean canChangeScanType();

    boolean canSelectChannels();

    boolean canChangeScanTime();

    boolean canChangeRegulatoryDomain();

    boolean canChangeSurveyMode();

    ChannelSet getSupportedChannels();
}
