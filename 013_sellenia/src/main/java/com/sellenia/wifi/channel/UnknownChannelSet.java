package com.sellenia.wifi.channel;

/**
 * The channels of something whose channels are not known (no scan configuration yet): no
 * channels, and not equal to an empty set that is known to be empty.
 */
public final class UnknownChannelSet extends ChannelSet {

    private static final UnknownChannelSet INSTANCE = new UnknownChannelSet();

    public static UnknownChannelSet getInstance() {
        return INSTANCE;
    }

    private UnknownChannelSet() {
        super();
    }

    @Override
    public String toString() {
        return "unknown channels";
    }
}
