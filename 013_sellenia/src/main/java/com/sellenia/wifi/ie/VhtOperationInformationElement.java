/*
 * Models a VHT operation element as a channel width class plus two center frequency channel
 * indices. Instances are built either from a Channel by the static from method or by the factory
 * from received bytes. toBytes serializes the fields once and caches the array, and
 * encodeChannelWidth maps the enum back to the numeric codes declared below. equals and hashCode
 * compare only the width and the two indices, never the cached bytes.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

public class VhtOperationInformationElement extends AbstractInformationElement implements InformationElement {

    public static final int ID = 192;
    public static final int LENGTH = 5;
    public static final InformationElementFactory FACTORY = new VhtOperationInformationElementFactory();
    /**
     * Wire codes for the channel width byte: the factory compares the first data byte against
     * these, and encodeChannelWidth writes them back.
     */
    public static final int CHANNEL_WIDTH_20_OR_40MHZ = 0;
    public static final int CHANNEL_WIDTH_80MHZ_OR_160MHZ = 1;
    public static final int CHANNEL_WIDTH_160MHZ_DEPRECATED = 2;
    public static final int CHANNEL_WIDTH_80plus80MHZ_DEPRECATED = 3;

    public static enum ChannelWidth {
        _20or40,
        _80or160,
        _160deprecated,
        _80plus80deprecated,
        /**
         * _undefined has no code of its own; the factory returns it for any unrecognized byte, and
         * encodeChannelWidth writes it as code 0.
         */
        _undefined;

        /**
         * Collapses a bandwidth to a width class: 20 and 40 MHz share one class, 80 and 160 MHz
         * share another, and any other bandwidth falls into the 20 or 40 class.
         */
        private static ChannelWidth from(ChannelBandwidth bandwidth) {
            switch (bandwidth) {
                case BW_20: return _20or40;
                case BW_40: return _20or40;
                case BW_80: return _80or160;
                case BW_160: return _80or160;
                default: return _20or40;
            }
        }
    }

    private final ChannelWidth channelWidth;
    private final int currentChannelCenterFrequencyIndex0;
    private final int currentChannelCenterFrequencyIndex1;

    /**
     * Filled by the first toBytes call; later calls return this same array.
     */
    private byte[] bytes;

    public static VhtOperationInformationElement from(Channel channel) {
        ChannelBandwidth bandwidth = channel.getBandwidth();
        ChannelWidth width = ChannelWidth.from(bandwidth);
        // Below 80 MHz both indices are written as 0.
        if (bandwidth.isLowerThan(ChannelBandwidth.BW_80)) {
            return new VhtOperationInformationElement(width, 0, 0);
        }
        else if (ChannelBandwidth.BW_80.equals(bandwidth)) {
            // For 80 MHz only index 0 is set, to the center channel of the whole block; for
            // example, center channel number 42 gives indices 42 and 0.
            int index0 = channel.getCenterChannelNumber();
            return new VhtOperationInformationElement(width, index0, 0);
        }
        else if (ChannelBandwidth.BW_160.equals(bandwidth)) {
            // For 160 MHz the channel is first narrowed to an 80 MHz part, whose center becomes
            // index 0, and the 160 MHz center goes in index 1; 80 and 160 MHz share the _80or160
            // class, so here only index 1 tells them apart.
            NextGenerationRadioChannel p80 = IEEE80211ChannelConfigurationUtil.dropChannelBandwidthTo(new NextGenerationRadioChannel(channel), ChannelBandwidth.BW_80);
            int index0 = p80.getCenterFrequencyChannel();
            int index1 = channel.getCenterChannelNumber();
            return new VhtOperationInformationElement(width, index0, index1);
        } else {
            // Reached for any bandwidth that is not below 80 MHz and is neither 80 nor 160 MHz.
            throw new IllegalArgumentException("Unsupported bandwidth for " + channel);
        }
    }

    public VhtOperationInformationElement(ChannelWidth channelWidth, int currentChannelCenterFrequencyIndex0, int currentChannelCenterFrequencyIndex1) {
        this.channelWidth = channelWidth;
        this.currentChannelCenterFrequencyIndex0 = currentChannelCenterFrequencyIndex0;
        this.currentChannelCenterFrequencyIndex1 = currentChannelCenterFrequencyIndex1;
    }

    public ChannelWidth getChannelWidth() {
        return channelWidth;
    }

    public int getCurrentChannelCenterFrequencyIndex0() {
        return currentChannelCenterFrequencyIndex0;
    }

    public int getCurrentChannelCenterFrequencyIndex1() {
        return currentChannelCenterFrequencyIndex1;
    }

    @Override
    public void accept(InformationElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public int hashCode() {
        // XOR keeps the hash consistent with equals, though swapped indices collide; for example,
        // 42 and 0 hash the same as 0 and 42.
        return channelWidth.hashCode() ^
               currentChannelCenterFrequencyIndex0 ^
               currentChannelCenterFrequencyIndex1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a subclass instance never equals an instance of this class,
        // even when the fields match.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        VhtOperationInformationElement that = (VhtOperationInformationElement) obj;
        return that.channelWidth.equals(this.channelWidth)
            && that.currentChannelCenterFrequencyIndex0 == this.currentChannelCenterFrequencyIndex0
            && that.currentChannelCenterFrequencyIndex1 == this.currentChannelCenterFrequencyIndex1;
    }

    public byte[] toBytes() {
        if (bytes == null) {
            // Writes the element id and then three data items in order: width code, index 0, index
            // 1. This order must match what the factory reads back as data bytes 0, 1 and 2.
            bytes = InformationElementBuilder.elementWith().id(ID)
                                 .data(encodeChannelWidth())
                                 .data(currentChannelCenterFrequencyIndex0)
                                 .data(currentChannelCenterFrequencyIndex1)
                                 .build();
        }
        return bytes;
    }

    /**
     * Translates the enum to its wire code; only _undefined reaches the final branch, where it
     * becomes 0 like the 20 or 40 MHz class.
     */
    private byte encodeChannelWidth() {
        if (channelWidth.equals(ChannelWidth._20or40)) {
            return (byte) CHANNEL_WIDTH_20_OR_40MHZ;
        } else if (channelWidth.equals(ChannelWidth._80or160)) {
            return (byte) CHANNEL_WIDTH_80MHZ_OR_160MHZ;
        } else if (channelWidth.equals(ChannelWidth._160deprecated)) {
            return (byte) CHANNEL_WIDTH_160MHZ_DEPRECATED;
        } else if (channelWidth.equals(ChannelWidth._80plus80deprecated)) {
            return (byte) CHANNEL_WIDTH_80plus80MHZ_DEPRECATED;
        } else {
            // TODO something smarter
            return (byte) CHANNEL_WIDTH_20_OR_40MHZ;
        }
    }

    @Override
    public String toString() {
        return String.format("%s<channelWidth: %s, currentChannelCenterFrequencyIndex0: %s, currentChannelCenterFrequencyIndex1: %s>",
            getClass().getSimpleName(),
            channelWidth,
            currentChannelCenterFrequencyIndex0,
            currentChannelCenterFrequencyIndex1);
    }

    @Override
    public String describeShort() {
        return String.format("chWidth: %s, chIndex0: %s, chIndex1: %s",
            channelWidth,
            currentChannelCenterFrequencyIndex0,
            currentChannelCenterFrequencyIndex1);
    }
}
