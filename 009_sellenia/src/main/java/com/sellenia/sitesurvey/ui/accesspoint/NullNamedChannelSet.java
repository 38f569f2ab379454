/*
 * Placeholder named channel set with no channels, built once and shared through the static
 * INSTANCE field.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.ChannelSet;

public class NullNamedChannelSet extends NamedChannelSet {
    public static final NullNamedChannelSet INSTANCE = new NullNamedChannelSet();

    public NullNamedChannelSet() {
        super(ChannelSet.EMPTY, "");
    }
}
