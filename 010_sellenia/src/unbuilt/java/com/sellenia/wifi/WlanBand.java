/*
 * Lists the 802.11 bands with their display names, supported channel sets and short letters, and
 * converts between bands, channels, strings and the visualization WLAN_BAND type. Sets are written
 * as enum names joined by commas and parsed back case-insensitively from either the enum name or
 * the display name. The frequency and channel checks rely on the band's ChannelSet.
 */
package com.sellenia.wifi;

import com.sellenia.survey.physics.FrequencyInterval;
import com.sellenia.visualization.WLAN_BAND;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum WlanBand {
    A("802.11a", ChannelSet.A_CHANNELS, "a"),
    /**
     * B and G share one channel set, N covers the ABG set, and UNKNOWN has an empty set.
     */
    B("802.11b", ChannelSet.BG_CHANNELS, "b"),
    G("802.11g", ChannelSet.BG_CHANNELS, "g"),
    N("802.11n", ChannelSet.ABG_CHANNELS, "n"),
    UNKNOWN("Unknown", ChannelSet.EMPTY, "");

    private final String bandName;
    private final ChannelSet channelSet;
    private final String shortBandString;

    private WlanBand(final String bandName, final ChannelSet channelSet, final String shortBandString) {
        this.bandName = bandName;
        this.channelSet = channelSet;
        this.shortBandString = shortBandString;
    }

    public String getBandName() {
        return bandName;
    }

    public ChannelSet channelSet() {
        return channelSet;
    }

    public BandChannel bandChannelByNumber(int channelNumber) {
        final Channel channel = Channel.fromNumber(channelNumber);
        // A number whose channel is not in this band's set is rejected with
        // IllegalArgumentException.
        if (!channelSet.contains(channel)) {
            throw new IllegalArgumentException(toString() + " does not support channel number: " + channelNumber);
        }
        return new BandChannel(this, channel);
    }

    public List<BandChannel> bandChannels() {
        Collection<Channel> channels = channelSet.channels();
        // One BandChannel per channel, in the order the collection yields them.
        List<BandChannel> bandChannels = new ArrayList<BandChannel>(channels.size());
        for (Channel each : channels) {
            bandChannels.add(new BandChannel(this, each));
        }
        return bandChannels;
    }

    public static Set<WlanBand> setFrom(WlanBand... bands) {
        // Duplicates collapse, so setFrom(B, B, G) has two elements.
        HashSet<WlanBand> set = new HashSet<WlanBand>();
        for (WlanBand b: bands)
            set.add(b);
        return set;
    }

    public static String toString(Set<WlanBand> bands) {
        StringBuilder sb = new StringBuilder();
        for (WlanBand wlanBand : bands) {
            if (sb.length() != 0)
                sb.append(",");
            // Writes the enum name, not the display name, so {A, N} gives "A,N" in set iteration
            // order, a form that fromString accepts.
            sb.append(wlanBand.name());
        }
        return sb.toString();
    }
    
    public static Set<WlanBand> setFromString(String bandString) {
        // Empty input gives an immutable empty set; a null string throws NullPointerException.
        if (bandString.equals("")) {
            return Collections.emptySet();
        }
        // Parts are not trimmed, so "A, B" fails on " B".
        String[] parts = bandString.split(",");

        Set<WlanBand> bands = new HashSet<WlanBand>();
        for (String part : parts) {
            // Any unrecognized part throws IllegalArgumentException from fromString.
            bands.add(fromString(part));
        }
        return bands;
    }

    public static WlanBand fromString(String name) {
        // Matches either name case-insensitively, so "802.11G" and "g" both give G; the empty
        // string matches no band and throws.
        if (isNameForBand(name, A)) {
            return A;
        } else if (isNameForBand(name, B)) {
            return B;
        } else if (isNameForBand(name, G)) {
            return G;
        } else if (isNameForBand(name, N)) {
            return N;
        } else if (isNameForBand(name, UNKNOWN)) {
            return UNKNOWN;
        } else {
            throw new IllegalArgumentException("String (" + name + ") is not a WlanBand enumeration.");
        }
    }

    private static boolean isNameForBand(String name, WlanBand band) {
        return name.equalsIgnoreCase(band.bandName) || name.equalsIgnoreCase(band.name());
    }

    public boolean includes(FrequencyInterval frequencyInterval) {
        // The span runs from the lowest to the highest channel frequency, and both ends of the
        // given interval must fall inside it.
        final FrequencyInterval interval = new FrequencyInterval(channelSet.lowest().getFrequency(), channelSet
            .highest().getFrequency());
        return interval.includes(frequencyInterval.low()) && interval.includes(frequencyInterval.high());
    }

    public boolean includes(Channel channel) {
        return channelSet().contains(channel);
    }

    public String getShortBandString() {
        return shortBandString;
    }

    public String toString() {
        return bandName;
    }

    public boolean isKnown() {
        return this != UNKNOWN;
    }

    public String getShortStandardName() {
        // For example G gives "11g" and UNKNOWN gives "11".
        return "11" + shortBandString;
    }

    public static WLAN_BAND toPosApiBand(WlanBand band) {
        // Anything but A, B, G or N, including null, maps to UNKNOWN.
        if (A.equals(band)) {
            return WLAN_BAND.A;
        } else if (B.equals(band)) {
            return WLAN_BAND.B;
        } else if (G.equals(band)) {
            return WLAN_BAND.G;
        } else if (N.equals(band)) {
            return WLAN_BAND.N;
        } else {
            return WLAN_BAND.UNKNOWN;
        }
    }

    public static WlanBand fromPosApiBand(WLAN_BAND band) {
        if (WLAN_BAND.A.equals(band)) {
            return A;
        } else if (WLAN_BAND.B.equals(band)) {
            return B;
        } else if (WLAN_BAND.G.equals(band)) {
            return G;
        } else if (WLAN_BAND.N.equals(band)) {
            return N;
        } else if (WLAN_BAND.N_EXTENSION_CHANNEL.equals(band)) {
            return N;
        } else {
            return UNKNOWN;
        }
    }

}
