/*
 * Holds a sorted set of Wi-Fi channels and supplies named band constants, parsing from text, set
 * algebra and output as scan-channel strings. Every instance wraps a TreeSet filled at
 * construction, and plus, keep, minus and filter each return a new set rather than changing the
 * receiver. The number-based factories drop any channel whose isKnown() is false, so unknown
 * numbers vanish without error. Static constants are initialized in declaration order, so each may
 * only build on constants declared above it.
 */
package com.sellenia.wifi.channel;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.wifi.physics.Frequency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class  ChannelSet implements Comparable<ChannelSet>, Iterable<Channel> {

    /**
     * fromRange keeps only known numbers, so any number in 1 to 14 that Channel does not know is
     * left out.
     */
    public static final ChannelSet ISM = fromRange(1, 14);
    public static final ChannelSet UNII_1 = fromNumbers(34, 36, 38, 40, 42, 44, 46, 48);
    public static final ChannelSet UNII_1_LEGACY_CHANNELS = fromNumbers(34, 38, 42, 46);
    public static final ChannelSet UNII_2 = fromNumbers(52, 56, 60, 64);
    public static final ChannelSet UNII_2E = fromNumbers(100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140);
    public static final ChannelSet UNII_2E_144 = fromNumbers(144);
    public static final ChannelSet UNII_3 = fromNumbers(149, 153, 157, 161, 165);
    /**
     * Must follow UNII_2E and UNII_2E_144, and the constants after it depend on it in turn; moving
     * a line up would hand plus a null set.
     */
    public static final ChannelSet UNII_2E_WITH_144 = UNII_2E.plus(UNII_2E_144);
    public static final ChannelSet KNOWN_5G_CHANNELS = UNII_1.plus(UNII_2).plus(UNII_2E_WITH_144).plus(UNII_3);
    public static final ChannelSet KNOWN_REGULATED_CHANNELS = ISM.plus(UNII_1).plus(UNII_2).plus(UNII_2E_WITH_144).plus(UNII_3);

    public static final int DEFAULT_BLUETOOTH_CHANNEL_PRIMARY_NUMBER = 6;
    public static final ChannelSet KNOWN_BLUETOOTH_CHANNELS = makeBluetoothChannel();
    public static final ChannelSet EMPTY = new ChannelSet();
    /**
     * Lookups in this HashSet match any ChannelSet holding the same channels, since hashCode and
     * equals use only the contents.
     */
    public static final Set<ChannelSet> KNOWN_GAPLESS_5G_CHANNELS_SETS = new HashSet<>(Arrays.asList(UNII_1.plus(UNII_2), UNII_2E_WITH_144.plus(UNII_3)));

    public static final ChannelSet A_CHANNELS = KNOWN_5G_CHANNELS;
    public static final ChannelSet BG_CHANNELS = new ChannelSet(Channel.known2GHzChannels());
    public static final ChannelSet ABG_CHANNELS = A_CHANNELS.plus(BG_CHANNELS);
    public static final ChannelSet ABG_WITHOUT_LEGACY_CHANNELS = ABG_CHANNELS.minus(UNII_1_LEGACY_CHANNELS);

    public static final ChannelSet KNOWN_CHANNELS = new ChannelSet(Channel.KNOWN_CHANNELS);
    private static final Logger LOGGER = Logger.getLogger(ChannelSet.class);

    /**
     * Parses comma-separated parts, each a single number or an inclusive "start-end" range. Null
     * or blank input gives an empty set. A part that is not an integer is logged and skipped while
     * the others are kept, so "1,x,3-5" yields the known channels among 1, 3, 4 and 5. A part with
     * two dashes throws IllegalArgumentException, which is not caught. "-5" splits into an empty
     * string and "5", so it fails parsing and is skipped.
     */
    public static ChannelSet fromString(String string) {
        if (string == null) {
            return fromNumbers();
        }

        string = string.trim();

        if (string.length() == 0) {
            return fromNumbers();
        }

        ChannelSet channelSet = new ChannelSet();
        String[] parts = string.split(",");
        for (String part : parts) {
            String[] subParts = part.split("-");
            try {
                if (subParts.length == 1) {
                    channelSet = channelSet.plus(ChannelSet.fromNumbers(Integer.parseInt(part.trim())));
                } else if (subParts.length == 2) {
                    int start = Integer.parseInt(subParts[0].trim());
                    int end = Integer.parseInt(subParts[1].trim());
                    channelSet = channelSet.plus(ChannelSet.fromRange(start, end));
                } else {
                    throw new IllegalArgumentException();
                }
            } catch (NumberFormatException ignored) {
                LOGGER.warn("Tried to parse garbled channel string: " + string);
            }
        }

        return channelSet;
    }

    public boolean isEmpty() {
        return channels.isEmpty();
    }

    /**
     * Both ends are inclusive; when start is greater than end the loop never runs and the set is
     * empty.
     */
    public static ChannelSet fromRange(int start, int end) {
        List<Channel> channels = new LinkedList<>();
        int i = start;
        while (i <= end) {
            final Channel result = Channel.fromNumber(i++);
            if (result.isKnown()) {
                channels.add(result);
            }
        }
        return new ChannelSet(channels);
    }

    /**
     * Gives a one-channel set for the default primary number, or an empty set when Channel does
     * not know that channel.
     */
    public static ChannelSet makeBluetoothChannel() {
        List<Channel> channelList = new LinkedList<>();
        Channel channel = Channel.fromNumber(DEFAULT_BLUETOOTH_CHANNEL_PRIMARY_NUMBER, true);
        if (channel.isKnown()) {
            channelList.add(channel);
        }
        return new ChannelSet(channelList);
    }

    public static ChannelSet fromNumbers(Integer... numbers) {
        List<Channel> channels = new LinkedList<>();
        for (Integer number : numbers) {
            Channel channel = Channel.fromNumber(number);
            if (channel.isKnown()) {
                channels.add(channel);
            }
        }
        return new ChannelSet(channels);
    }

    /**
     * Order and duplicates come from Channel's compareTo, so two channels that compare equal are
     * stored once.
     */
    private final SortedSet<Channel> channels;

    public ChannelSet() {
        this(Collections.emptyList());
    }

    public ChannelSet(Collection<Channel> channels) {
        // Copies the argument, so later changes to the caller's collection do not reach this set.
        this.channels = new TreeSet<>(channels);
    }

    @SuppressWarnings("WeakerAccess")
    public Collection<Channel> channels() {
        return asCollection();
    }

    /**
     * A fresh list in ascending order on each call; changing it leaves the set untouched.
     */
    public Collection<Channel> asCollection() {
        return new ArrayList<>(this.channels);
    }

    public boolean contains(Channel channel) {
        return this.channels.contains(channel);
    }

    /**
     * Scans every channel by primary number, unlike contains, which looks up the whole Channel in
     * the TreeSet.
     */
    public boolean containsPrimaryNumber(int primaryNumber) {
        for (Channel each : channels) {
            if (each.getPrimaryNumber() == primaryNumber) {
                return true;
            }
        }

        return false;
    }

    /**
     * Union; the HashSet drops duplicates and the constructor restores sorted order.
     */
    public ChannelSet plus(ChannelSet that) {
        Set<Channel> set = new HashSet<>();
        set.addAll(this.channels);
        set.addAll(that.channels);
        return new ChannelSet(set);
    }

    /**
     * Intersection: only channels present in both sets remain.
     */
    public ChannelSet keep(ChannelSet that) {
        Set<Channel> set = new HashSet<>(this.channels);
        set.retainAll(that.channels);
        return new ChannelSet(set);
    }

    public ChannelSet minus(ChannelSet that) {
        Set<Channel> result = new HashSet<>();
        result.addAll(this.channels);
        result.removeAll(that.channels());
        return new ChannelSet(result);
    }

    /**
     * Joins primary numbers in ascending order, e.g. {1, 6, 11} gives "1,6,11"; an empty set gives
     * "".
     */
    public String asScanChannels() {
        StringBuilder sb = new StringBuilder();
        Iterator<Channel> iter = channels.iterator();
        while (iter.hasNext()) {
            Channel channel = iter.next();
            sb.append(channel.getPrimaryNumber());
            if (iter.hasNext()) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public String asCompressedScanChannels() {
        return compressWith(new ChannelSetStringBuilder());
    }

    public String asCompressedScanChannels(ChannelSet range) {
        return compressWith(new ChannelSetStringBuilder(range));
    }

    /**
     * The lowest channel goes to start and the rest go to add in ascending order; on an empty set
     * start is never called and only end produces the result.
     */
    private String compressWith(ChannelSetStringBuilder builder) {

        final Iterator<Channel> channelIterator = channels.iterator();
        if (channelIterator.hasNext()) {
            builder.start(channelIterator.next());
            while (channelIterator.hasNext()) {
                builder.add(channelIterator.next());
            }
        }

        return builder.end();
    }

    /**
     * Unlike fromNumbers, this keeps channels even when they are not known.
     */
    public static ChannelSet fromChannels(Channel... channels) {
        return new ChannelSet(Arrays.asList(channels));
    }

    @Override
    public int hashCode() {
        return channels.hashCode();
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a ChannelSet, and then
     * compares the stored channels.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }

        ChannelSet that = (ChannelSet) obj;
        return that.channels.equals(channels);
    }

    @Override
    public String toString() {
        return asCompressedScanChannels();
    }

    /**
     * An empty set sorts first, two single-channel sets compare by their channel, and anything
     * else compares by size alone. For example {36} against {1, 6} gives -1, and two different
     * three-channel sets compare as 0.
     */
    @Override
    public int compareTo(ChannelSet o) {
        if (channels.size() == 0) {
            return o.channels.size() == 0 ? 0 : -1;
        }

        if (channels.size() == 1 && o.channels.size() == 1) {
            Channel thisChannel = channels.first();
            Channel otherChannel = o.channels.first();
            return thisChannel.compareTo(otherChannel);
        }

        Integer thisSize = channels.size();
        Integer otherSize = o.channels.size();
        return thisSize.compareTo(otherSize);
    }

    /**
     * TreeSet.first throws NoSuchElementException when the set is empty; highest behaves the same
     * way.
     */
    public Channel lowest() {
        return channels.first();
    }

    public Channel highest() {
        return channels.last();
    }

    public int size() {
        return channels.size();
    }

    /**
     * The unmodifiable wrapper makes remove on this iterator throw UnsupportedOperationException.
     */
    @Override
    public Iterator<Channel> iterator() {
        return Collections.unmodifiableSet(channels).iterator();
    }

    /**
     * Always true for every ChannelSet.
     */
    @SuppressWarnings("SameReturnValue")
    public boolean isKnown() {
        return true;
    }

    /**
     * True for an empty receiver, because the loop has nothing to check.
     */
    public boolean containsNone(ChannelSet other) {
        for (Channel each : this) {
            if (other.contains(each)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when other is empty.
     */
    public boolean containsAll(ChannelSet other) {
        return channels.containsAll(other.channels);
    }

    /**
     * Builds a new set from whatever CollectionUtils.listAll returns for these channels and the
     * given specification.
     */
    public ChannelSet filter(Specification<Channel> filter) {
        return new ChannelSet(CollectionUtils.listAll(channels, filter));
    }

    /**
     * Checks each channel's primary frequency with equals and stops at the first match.
     */
    public boolean includes(Frequency primaryFrequency) {

        for (Channel each : channels) {
            if (each.getPrimaryFrequency().equals(primaryFrequency)) {
                return true;
            }
        }

        return false;
    }
}
