package com.sellenia.wifi.regulatorydomain;

import com.sellenia.locale.Messages;
import com.sellenia.wifi.channel.ChannelSet;

public class NullRegulatoryDomain extends RegulatoryDomain {

    public static final RegulatoryDomain INSTANCE = new NullRegulatoryDomain();

    /**
     * Code "None" with nothing restricted, so every known channel is allowed.
     */
    public NullRegulatoryDomain() {
        super(Messages.getString("NullRegulatoryDomain.none"), "None", "None", ChannelSet.KNOWN_CHANNELS,
                OperatingClassRestrictions.NONE);
    }

}
