/*
 * Describes each 802.11 standard with its channel set, short name, widest channel bandwidth,
 * spatial stream limit and optional features. The constructor derives the known frequency bands
 * from the channel set and keeps them both as a set and as a list sorted by frequency. Static
 * helpers parse band names case-insensitively, accepting either the display name or the constant
 * name, and join sets into comma strings. Comparisons between bands use declaration order, and
 * UNKNOWN is handled apart from the other constants.
 */
package com.sellenia.wifi;

import com.sellenia.commons.specification.Specification;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Declaration order is significant: getComparator, isAtLeast and isAtLeastN compare ordinals, so
 * inserting a constant changes which bands count as newer.
 */
public enum WlanBand {
    A("802.11a",
        ChannelSet.A_CHANNELS,
        "a",
        ChannelBandwidth.BW_20,
        1,
        Collections.emptySet()),
    
    B("802.11b",
        ChannelSet.BG_CHANNELS,
        "b",
        ChannelBandwidth.BW_20,
        1,
        Collections.emptySet()),
    
    G("802.11g",
        ChannelSet.BG_CHANNELS,
        "g",
        ChannelBandwidth.BW_20,
        1,
        Collections.emptySet()),
    
    N("802.11n",
        ChannelSet.ABG_CHANNELS,
        "n",
        ChannelBandwidth.BW_40,
        4,
        Sets.newHashSet(Feature.SGI, Feature.GreenField,
                        Feature.AdditionalSpatialStreams)),

    AC("802.11ac",
        ChannelSet.A_CHANNELS,
        "ac",
        ChannelBandwidth.BW_160,
        8,
        Sets.newHashSet(Feature.SGI,
                        Feature.AdditionalSpatialStreams)),
    
    AX("802.11ax",
        ChannelSet.ABG_CHANNELS,
        "ax",
        ChannelBandwidth.BW_160,
        8,
        Sets.newHashSet(Feature.SGI,
                        Feature.AdditionalSpatialStreams)),
    
    /**
     * Its channel set is EMPTY, so its frequency band set and ordered list are empty, and the
     * lowest and highest band getters return FrequencyBand.UNKNOWN.
     */
    UNKNOWN("Unknown",
        ChannelSet.EMPTY,
        "",
        ChannelBandwidth.UNKNOWN,
        1,
        Collections.emptySet());

    public enum Feature {
        SGI, GreenField, AdditionalSpatialStreams;
    }
    
    private final String bandName;
    private final ChannelSet channelSet;
    private final String shortBandString;
    private final ChannelBandwidth maximumChannelBandwidth;
    private final int maximumSpatialStreamCount;
    private final Set<Feature> features;
    private final Set<FrequencyBand> frequencyBands;
    private final List<FrequencyBand> frequencyBandsOrdered;
    
    WlanBand(String bandName,
             ChannelSet channelNumbers,
             String shortName,
             ChannelBandwidth maximumChannelBandwidth,
             int maximumSpatialStreamCount,
             Set<Feature> features) {
        this.bandName = bandName;
        this.channelSet = channelNumbers;
        this.shortBandString = shortName;
        this.maximumChannelBandwidth = maximumChannelBandwidth;
        this.maximumSpatialStreamCount = maximumSpatialStreamCount;
        // The set is wrapped as a read-only view, so getFeatures callers cannot modify it.
        this.features = Collections.unmodifiableSet(features);
        
        // Channels whose band is not known are skipped, and many channels in one band collapse to
        // a single entry in the set.
        Set<FrequencyBand> frequencyBands = new HashSet<FrequencyBand>();
        for (Channel ch: channelNumbers.asCollection()) {
            FrequencyBand freqBand = FrequencyBand.forChannel(ch);
            if (freqBand.isKnown()) {
                frequencyBands.add(freqBand);
            }
        }
        this.frequencyBands = Collections.unmodifiableSet(frequencyBands);
        
        // Sorting by frequency lets getLowestFrequencyBand and getHighestFrequencyBand read the
        // first and last elements.
        List<FrequencyBand> frequencyBandsOrdered = new ArrayList<FrequencyBand>(frequencyBands);
        Collections.sort(frequencyBandsOrdered, FrequencyBand.getFrequencyOrderComparator());
        this.frequencyBandsOrdered = Collections.unmodifiableList(frequencyBandsOrdered);
    }
    
    public String getBandName() {
        return bandName;
    }

    public ChannelSet channelSet() {
        return channelSet;
    }
    
    public ChannelBandwidth getMaximumChannelBandwidth() {
        return maximumChannelBandwidth;
    }
    
    public int getMaximumSpatialStreamCount() {
        return maximumSpatialStreamCount;
    }
    
    public Set<Feature> getFeatures() {
        return features;
    }
    
    public Frequency lowestFrequency() {
        return channelSet.lowest().getPrimaryFrequency();
    }

    public Frequency highestFrequency() {
        return channelSet.highest().getPrimaryFrequency();
    }

    public boolean supportsFrequencyBand(FrequencyBand frequencyBand) {
        // Stops at the first channel that the given band contains.
        for (Channel ch: channelSet) {
            if (frequencyBand.contains(ch)) {
                return true;
            }
        }
        // If there are no channels defined for this band, assume not supported.
        return false;
    }
    
    public BandChannel bandChannelByNumber(int channelNumber) {
        Channel channel = Channel.fromNumber(channelNumber);
        // A number outside this band's channel set is rejected with a message that starts with the
        // band's display name, for example "802.11a".
        if (!channelSet.contains(channel)) {
            throw new IllegalArgumentException(toString()
                    + " does not support channel number: " + channelNumber);
        }
        return new BandChannel(this, channel);
    }
    
    public static Set<WlanBand> setFrom(WlanBand... bands) {
        // Repeated arguments collapse, and the caller receives a new mutable set.
        HashSet<WlanBand> set = new HashSet<>();
        for (WlanBand b : bands) {
            set.add(b);
        }
        return set;
    }
    
    public static String toString(Set<WlanBand> bands) {
        StringBuilder sb = new StringBuilder();
        for (WlanBand wlanBand : bands) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            // Joins constant names rather than display names, so {N, AC} gives "N,AC" or "AC,N" in
            // the set's iteration order, and setFromString can parse the result back.
            sb.append(wlanBand.name());
        }
        return sb.toString();
    }
    
    /**
     * Parse comma-separated list of band names and return set of WlanBands.
     * 
     * Returns empty set for null or empty String or if no WlanBand names were parsed.
     */
    public static Set<WlanBand> setFromString(String bandString) {
        Set<WlanBand> bands = new HashSet<>();
        if (bandString != null) {
            // Parts are not trimmed, so in "N, AC" the part " AC" matches nothing and is skipped.
            String[] split = bandString.split(",");
            for (String part : split) {
                Optional<WlanBand> parsed = fromStringOptional(part);
                if (parsed.isPresent()) {
                    bands.add(parsed.get());
                }
            }
        }
        return bands;
    }
    
    public static Optional<WlanBand> fromStringOptional(String name) {
        // Returns the first match in declaration order. For example "ac" matches AC through its
        // constant name and "802.11AC" through its display name. A null name throws
        // NullPointerException in isNameForBand.
        for (WlanBand band : values()) {
            if (isNameForBand(name, band)) {
                return Optional.of(band);
            }
        }
        return Optional.empty();
    }
    
    public static WlanBand fromString(String name) {
        // Unmatched names give UNKNOWN instead of an empty Optional.
        return fromStringOptional(name).orElse(UNKNOWN);
    }

    private static boolean isNameForBand(String name, WlanBand band) {
        return name.equalsIgnoreCase(band.bandName) || name.equalsIgnoreCase(band.name());
    }

    public boolean includes(FrequencyInterval frequencyInterval) {
        // The interval runs from the primary frequency of the lowest channel to that of the
        // highest, so the argument is accepted only if both of its ends fall inside that span.
        FrequencyInterval interval = new FrequencyInterval(
                channelSet.lowest().getPrimaryFrequency(),
                channelSet.highest().getPrimaryFrequency());
        return interval.includes(frequencyInterval.low()) && interval.includes(frequencyInterval.high());
    }

    public String getShortBandString() {
        return shortBandString;
    }

    public Set<FrequencyBand> getFrequencyBands() {
        return frequencyBands;
    }

    public List<FrequencyBand> getFrequencyBandsOrdered() {
        return frequencyBandsOrdered;
    }

    public FrequencyBand getLowestFrequencyBand() {
        // An empty list, as for UNKNOWN, yields FrequencyBand.UNKNOWN rather than an index error.
        return frequencyBandsOrdered.isEmpty() ?
                FrequencyBand.UNKNOWN : frequencyBandsOrdered.get(0);
    }

    public FrequencyBand getHighestFrequencyBand() {
        return frequencyBandsOrdered.isEmpty() ?
                FrequencyBand.UNKNOWN : frequencyBandsOrdered.get(frequencyBandsOrdered.size()-1);
    }

    @Override
    public String toString() {
        return bandName;
    }

    public boolean isKnown() {
        return this != UNKNOWN;
    }
    
    public String getShortStandardName() {
        // For example AC gives "11ac".
        return "11" + shortBandString;
    }
    
    public Specification<Channel> allowedChannels() {
        return new Specification<Channel>() {
            @Override
            public boolean matches(Channel channel) {
                // This check comes first so that lowest() and highest() are never called on an
                // empty channel set.
                if (ChannelSet.EMPTY.equals(channelSet)) {
                    return false;
                }
                Frequency primaryFrequency = channel.getPrimaryFrequency();
                // This is a range test, so a channel whose primary frequency lies between the
                // band's extremes matches even if it is not in channelSet.
                return primaryFrequency.greaterThanOrEqualTo(lowestFrequency())
                        && primaryFrequency.lessThanOrEqualTo(highestFrequency());
            }
        };
    }
    
    public static WlanBand[] knownValues() {
        // Leaves out UNKNOWN and builds a new array on each call.
        return new WlanBand[] {A, B, G, N, AC, AX};
    }
    
    public static Comparator<WlanBand> getComparator() {
        return (o1, o2) -> {
            // UNKNOWN sorts before every known band, and two UNKNOWNs compare as equal.
            if (o1 == UNKNOWN) {
                return o2 == UNKNOWN ? 0 : -1;
            }
            if (o2 == UNKNOWN) {
                return 1;
            }
            // Otherwise declaration order applies. For example compare(B, AC) gives 1 - 4 = -3, so
            // B sorts first.
            return o1.ordinal() - o2.ordinal();
        };
    }

    public static boolean isAtLeastN(WlanBand technology) {
        // The isKnown check is needed because UNKNOWN has the largest ordinal. For example AC
        // gives true, while G and UNKNOWN give false.
        return technology.isKnown() && technology.ordinal() >= N.ordinal();
    }

    public boolean isAtLeast(WlanBand technology) {
        // Returns false whenever either side is UNKNOWN, so UNKNOWN.isAtLeast(UNKNOWN) is false.
        if (this.isKnown() && technology.isKnown()) {
            return this.ordinal() >= technology.ordinal();
        }
        return false;
    }
}
