package com.sellenia.wifi.regulatorydomain;

import com.sellenia.wifi.ChannelSet;

public class NullRegulatoryDomain extends RegulatoryDomain {

    public static final RegulatoryDomain INSTANCE = new NullRegulatoryDomain();

    /**
     * Code "None" with nothing excluded, so every a/b/g channel is allowed.
     */
    public NullRegulatoryDomain() {
        super(Messages.getString("NullRegulatoryDomain.none"), "None", ChannelSet.EMPTY);
    }

}
