/*
 * Pairs a WLAN band with a channel as an immutable value and derives new pairs when either one
 * changes. onChannel accepts a new channel only if a known band's channel set holds its primary
 * number. onBand hands the work to channelForBand, which narrows the band's channels and then
 * keeps, narrows or replaces the current channel. The other methods build short and long text and
 * define equality over both fields.
 */
package com.sellenia.wifi;

import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannel;

import java.text.MessageFormat;
import java.util.Optional;

public class BandChannel {

    /**
     * Sentinel pairing the unknown band with the unknown channel singleton.
     */
    public static final BandChannel UNKNOWN = new BandChannel(WlanBand.UNKNOWN, UnknownChannel.getInstance());
    
    private final WlanBand band;
    private final Channel channel;
    
    public BandChannel(final WlanBand b, final Channel ch) {
        band = b;
        channel = ch;
    }

    public WlanBand getBand() {
        return band;
    }

    public Channel getChannel() {
        return channel;
    }
    
    /**
     * An equal channel returns this instance, so a request that changes nothing creates no new
     * object.
     */
    public BandChannel onChannel(Channel newChannel) {
        if (channel.equals(newChannel)) {
            return this;
        }
        return createOnChannel(newChannel);
    }
    
    /**
     * An unknown band accepts any channel. For a known band, a channel whose primary number is
     * outside the band's set is refused by returning this, so the old channel stays and nothing is
     * thrown.
     */
    private BandChannel createOnChannel(Channel newChannel) {
        if (!band.isKnown()) return new BandChannel(band, newChannel);
        final ChannelSet allowedChannels = band.channelSet();
        if (!allowedChannels.containsPrimaryNumber(newChannel.getPrimaryNumber())) return this;
        return new BandChannel(band, newChannel);
    }

    public BandChannel onBand(final WlanBand newBand, Optional<FrequencyBand> newFreqBand, ChannelSet allowedChannels) {
        return new BandChannel(newBand, channelForBand(channel, newBand, newFreqBand, allowedChannels));
    }

    /**
     * Known band: candidates are its channels kept by allowedChannels, then, given a frequency
     * band, those FrequencyBand.forChannel maps to it. An unknown band or no candidates gives
     * UnknownChannel. A current channel whose primary frequency is still a candidate is kept, but
     * if its bandwidth exceeds the band maximum (80 MHz against 40 MHz, say) it is rebuilt from
     * its primary number alone. Otherwise the lowest candidate wins.
     */
    public static Channel channelForBand(Channel currentChannel, final WlanBand newBand, Optional<FrequencyBand> newFreqBand, ChannelSet allowedChannels) {
        ChannelSet selectableChannels;
        if (!newBand.isKnown()) {
            selectableChannels = ChannelSet.KNOWN_BLUETOOTH_CHANNELS;
        } else {
            selectableChannels = newBand.channelSet().keep(allowedChannels);
            if (newFreqBand.isPresent()) {
                selectableChannels = selectableChannels.filter(c -> newFreqBand.get().equals(FrequencyBand.forChannel(c)));
            }
        }
        if (!(newBand.isKnown() && !selectableChannels.isEmpty())) return UnknownChannel.getInstance();
        if (selectableChannels.includes(currentChannel.getPrimaryFrequency())) {
            if (currentChannel.getBandwidth().getBandwidthMHz() > newBand.getMaximumChannelBandwidth().getBandwidthMHz()) {
                return Channel.fromNumber(currentChannel.getPrimaryNumber());
            } else return currentChannel;
        } else {
            return selectableChannels.lowest();
        }
    }

    public String getDescription() {
        return describeWith(bandString(band));
    }
    
    public String getLongDescription() {
        return describeWith(longBandString(band));
    }

    /**
     * With the unknown band, bandString yields " ", so the result starts with two spaces before
     * the channel text.
     */
    private String describeWith(String bandString) {
        return MessageFormat.format("{0} {1}", bandString, channel.describe());
    }
    
    private String longBandString(WlanBand band) {
        if (WlanBand.UNKNOWN.equals(band)) return "unknown";
        return band.getBandName();
    }   

    private String bandString(final WlanBand band) {
        if (WlanBand.UNKNOWN.equals(band)) return " ";
        return band.getShortBandString();
    }
    
    public String getChannelDescription() {
        return channel.describe();
    }
    
    public static String formatTechAndChannelShort(WlanBand wlanBand, Channel channel) {
        return formatTechAndChannel(wlanBand, channel, wlanBand.getShortBandString());
    }
    
    public static String formatTechAndChannelLong(WlanBand wlanBand, Channel channel) {
        return formatTechAndChannel(wlanBand, channel, wlanBand.getBandName());
    }
    
    /**
     * Unlike bandString, an unknown band adds an empty string here, found by identity against
     * WlanBand.UNKNOWN, so the result starts with one space.
     */
    private static String formatTechAndChannel(WlanBand wlanBand, Channel channel, String bandString) {
        return String.format("%s %s", wlanBand == WlanBand.UNKNOWN ? "" : bandString, channel.describe());
    }
    
    /**
     * Hashes the same two fields equals compares, so equal pairs hash alike.
     */
    @Override
    public int hashCode() {
        return channel.hashCode() ^ band.hashCode();
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a plain BandChannel.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) return false;
        if (!obj.getClass().equals(getClass())) return false;
        final BandChannel that = (BandChannel)obj;
        return band.equals(that.band) && channel.equals(that.channel);
    }

    @Override
    public String toString() {
        return String.format("%s<band:%s, channel:%s>", getClass().getSimpleName(), band, channel);
    }

}
