/*
 * Combines a WLAN band with a control channel and an optional extension channel, which defaults to
 * UnknownChannel, as an immutable value. getDescription and getLongDescription differ only in how
 * the band is named. Both use describeWith, which shows a "-" for any unknown channel.
 */
package com.sellenia.wifi;

import java.text.MessageFormat;

public class BandChannel {

    public static final BandChannel UNKNOWN = new BandChannel(WlanBand.UNKNOWN, UnknownChannel.INSTANCE);

    private final WlanBand band;
    private final Channel channel;
    private final Channel extensionChannel;

    public BandChannel(WlanBand band, Channel channel) {
        // With no extension channel given, the extension is UnknownChannel.INSTANCE.
        this(band, channel, UnknownChannel.INSTANCE);
    }

    public BandChannel(WlanBand band, Channel channel, Channel extensionChannel) {
        this.band = band;
        this.channel = channel;
        this.extensionChannel = extensionChannel;
    }

    public WlanBand getBand() {
        return band;
    }

    public Channel getChannel() {
        return channel;
    }

    public Channel getExtensionChannel() {
        return extensionChannel;
    }

    /**
     * Gives a new value only when the channel belongs to this band's channel set and differs from
     * the current one; otherwise it returns this. The new value always has an unknown extension,
     * so any existing extension is dropped.
     */
    public BandChannel onChannel(Channel channel) {
        if (band.channelSet().contains(channel) && !this.channel.equals(channel))
            return new BandChannel(band, channel);
        return this;
    }

    @Override
    public int hashCode() {
        return channel.hashCode() ^ band.hashCode() ^ extensionChannel.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!obj.getClass().equals(this.getClass()))
            return false;
        BandChannel that = (BandChannel) obj;
        return band.equals(that.band) && channel.equals(that.channel) && extensionChannel.equals(that.extensionChannel);
    }

    @Override
    public String toString() {
        // Leaves out the extension channel, so values that differ only there print the same.
        return band.toString() + ": " + channel.toString();
    }

    /**
     * @return Short description of channel usage, using the short band string.
     */
    public String getDescription() {
        return describeWith(bandString(band));
    }

    /**
     * @return Long description of channel usage, using the full band name.
     */
    public String getLongDescription() {
        return describeWith(longBandString(band));
    }

    /**
     * With short band text S, channel 36 and extension 40, this gives "S 36-40". With an unknown
     * extension it gives "S 36".
     */
    private String describeWith(String bandString) {
        if (extensionChannel.isKnown())
            return MessageFormat.format("{0} {1}-{2}", bandString, channelString(channel), channelString(extensionChannel));
        return MessageFormat.format("{0} {1}", bandString, channelString(channel));
    }

    private String longBandString(WlanBand band) {
        if (WlanBand.UNKNOWN.equals(band))
            return "unknown";
        return band.getBandName();
    }

    private String bandString(WlanBand band) {
        // An unknown band becomes a single space, so the short description starts with blank text.
        if (WlanBand.UNKNOWN.equals(band))
            return " ";
        return band.getShortBandString();
    }

    private String channelString(Channel channel) {
        if (!channel.isKnown())
            return "-";
        return channel.toString();
    }

    public String getChannelDescription() {
        // CombinedChannel prints only the control channel when either channel is unknown.
        return new CombinedChannel(channel, extensionChannel).toString();
    }
}
