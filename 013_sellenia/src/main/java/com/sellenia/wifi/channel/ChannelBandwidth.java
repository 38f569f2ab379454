/*
 * Lists the supported channel widths, each with its size in MHz, an interference-free channel
 * distance and a display name, plus an UNKNOWN member whose numbers are zero. Helpers convert
 * between widths, names and MHz values, compare and order widths, and derive spans in channel
 * numbers on a grid spaced 5 MHz apart. up and down step by ordinal, so the members must stay
 * declared from narrowest to widest, with UNKNOWN last.
 */
package com.sellenia.wifi.channel;

import com.sellenia.wifi.physics.Frequency;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public enum ChannelBandwidth {

    BW_20(20, 5, "20MHz"),
    BW_40(40, 9, "40MHz"),
    BW_80(80, 17, "80MHz"),
    BW_160(160, 33, "160MHz"),
    UNKNOWN(0, 0, "unknown");

    /**
     * Keeps declaration order, so it runs in ascending order from 20 to 160 MHz, which
     * getOrderedUpTo relies on.
     */
    public static final List<ChannelBandwidth> KNOWN_VALUES =
        Collections.unmodifiableList(Lists.newArrayList(Iterables.filter(Arrays.asList(values()),
            new Predicate<ChannelBandwidth>() {
                @Override
                public boolean apply(ChannelBandwidth input) {
                    return input != UNKNOWN;
                }
            })));
    
    public static final List<ChannelBandwidth> KNOWN_VALUES_DECREASING =
            Collections.unmodifiableList(Arrays.asList(BW_160, BW_80, BW_40, BW_20));
    
    /**
     * Spacing in MHz between adjacent channel numbers, used to turn a width into a count of
     * channel numbers.
     */
    public static final int CHANNEL_BANDWIDTH_MHZ = 5;
    public static final int NARROW_CHANNEL_BANDWIDTH_MHZ = 20;

    private final int bandwidthMHz;
    private final int interferenceFreeChannelDistance;
    private final String bandwidthName;

    private ChannelBandwidth(int bandwidthMHz, int interferenceFreeChannelDistance,
        String bandwidthName) {
        this.bandwidthMHz = bandwidthMHz;
        this.interferenceFreeChannelDistance = interferenceFreeChannelDistance;
        this.bandwidthName = bandwidthName;
    }

    /**
     * 80 MHz spans 80 / 5 = 16 channel numbers; UNKNOWN gives 0.
     */
    public int getBandwidthInChannelNumbers() {
        return bandwidthMHz / CHANNEL_BANDWIDTH_MHZ;
    }

    public boolean isWideBand() {
        return bandwidthMHz > NARROW_CHANNEL_BANDWIDTH_MHZ;
    }

    public int getBandwidthMHz() {
        return bandwidthMHz;
    }

    public String getBandwidthName() {
        return bandwidthName;
    }

    public Frequency toFrequency() {
        return Frequency.megaHertz(bandwidthMHz);
    }

    public int getInteferenceFreeChannelDistance() {
        return interferenceFreeChannelDistance;
    }

    @SuppressWarnings("synthetic-access")
    public boolean isKnown() {
        return this != UNKNOWN;
    }

    public static Comparator<ChannelBandwidth> byMhzComparator() {
        return new Comparator<ChannelBandwidth>() {
            @Override
            public int compare(ChannelBandwidth o1, ChannelBandwidth o2) {
                return Integer.compare(o1.getBandwidthMHz(), o2.getBandwidthMHz());
            }
        };
    }

    /**
     * UNKNOWN on either side wins; when the widths are equal, the second argument is returned. max
     * follows the same rules.
     */
    public static ChannelBandwidth min(ChannelBandwidth bw1, ChannelBandwidth bw2) {
        if (UNKNOWN.equals(bw1) || UNKNOWN.equals(bw2)) {
            return UNKNOWN;
        }
        return bw1.bandwidthMHz < bw2.bandwidthMHz ? bw1 : bw2;
    }

    public static ChannelBandwidth max(ChannelBandwidth bw1, ChannelBandwidth bw2) {
        if (UNKNOWN.equals(bw1) || UNKNOWN.equals(bw2)) {
            return UNKNOWN;
        }
        return bw1.bandwidthMHz > bw2.bandwidthMHz ? bw1 : bw2;
    }

    /**
     * Steps to the next wider member by ordinal, e.g. BW_40 → BW_80. BW_160 and UNKNOWN have
     * nothing above them and give UNKNOWN; down mirrors this at BW_20.
     */
    public ChannelBandwidth up() {
        if (equals(ChannelBandwidth.BW_160) || equals(UNKNOWN)) {
            return UNKNOWN;
        }
        return ChannelBandwidth.values()[ordinal() + 1];
    }

    public ChannelBandwidth down() {
        if (equals(ChannelBandwidth.BW_20) || equals(UNKNOWN)) {
            return UNKNOWN;
        }
        return ChannelBandwidth.values()[ordinal() - 1];
    }

    public boolean isHigherThan(ChannelBandwidth other) {
        return getBandwidthMHz() > other.getBandwidthMHz();
    }

    public boolean isLowerThan(ChannelBandwidth other) {
        return getBandwidthMHz() < other.getBandwidthMHz();
    }

    public static int maximumDistanceFromEdgeToEdge(ChannelBandwidth bandwidth) {
        return 2 * maximumDistanceFromEdgeToCenter(bandwidth);
    }

    /**
     * Channel-number distance from the lowest 20 MHz primary to the center: 2 × (MHz / 20 − 1), so
     * 20 → 0, 40 → 2, 80 → 6 and 160 → 14. Edge-to-edge doubles it, e.g. 12 for 80 MHz, as from 36
     * to 48.
     */
    public static int maximumDistanceFromEdgeToCenter(ChannelBandwidth bandwidth) {
        return 2 * ((bandwidth.getBandwidthMHz() / NARROW_CHANNEL_BANDWIDTH_MHZ) - 1);
    }

    /**
     * Returns the first member with a matching MHz value; 0 and any unlisted value give UNKNOWN.
     */
    public static ChannelBandwidth fromValue(int bandwidthMHzValue) {
        for (ChannelBandwidth channelBandwidth : values()) {
            if (channelBandwidth.getBandwidthMHz() == bandwidthMHzValue) {
                return channelBandwidth;
            }
        }
        return UNKNOWN;
    }

    /**
     * Collects every known width no wider than max, in ascending order; with UNKNOWN (0 MHz) as
     * max the list is empty.
     */
    public static List<ChannelBandwidth> getOrderedUpTo(ChannelBandwidth max) {
        List<ChannelBandwidth> result = new ArrayList<>();
        for (ChannelBandwidth bw : KNOWN_VALUES) {
            if (bw.getBandwidthMHz() <= max.getBandwidthMHz()) {
                result.add(bw);
            }
        }
        return result;
    }

    /**
     * Compares display names ignoring case, so "80mhz" finds BW_80 and "unknown" finds UNKNOWN. A
     * null or unmatched name gives an empty Optional.
     */
    public static Optional<ChannelBandwidth> fromBandwidthName(String name) {
        for (ChannelBandwidth each : ChannelBandwidth.values()) {
            if (each.bandwidthName.equalsIgnoreCase(name)) {
                return Optional.of(each);
            }
        }
        return Optional.empty();
    }

    /**
     * Unlike min, gives UNKNOWN no special case: its 0 MHz makes it the lower of any pair. Equal
     * widths return bw2.
     */
    public static ChannelBandwidth getLower(ChannelBandwidth bw1, ChannelBandwidth bw2) {
        return bw1.isLowerThan(bw2) ? bw1 : bw2;
    }
}
