/*
 * Stores a set of WLAN channels in a TreeSet ordered by Channel.compareTo, so by frequency, and
 * offers immutable set algebra on it. Each of plus, keep and minus builds a new ChannelSet and
 * leaves both operands unchanged. Sets can be built from numbers, ranges or text such as "1,3-5",
 * and are printed in the same compressed form through ChannelSetStringBuilder.
 */
package com.sellenia.wifi;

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

public class ChannelSet implements Comparable<ChannelSet> {

    public static final ChannelSet EMPTY = new ChannelSet();

    public static final ChannelSet A_CHANNELS = new ChannelSet(Channel.aChannels());
    public static final ChannelSet BG_CHANNELS = new ChannelSet(Channel.bgChannels());
    /**
     * ABG_CHANNELS is built from A_CHANNELS and BG_CHANNELS, so those two must be declared above
     * it to be set up first.
     */
    public static final ChannelSet ABG_CHANNELS = A_CHANNELS.plus(BG_CHANNELS);

    private static final Logger LOGGER = Logger.getLogger(ChannelSet.class);

    public static ChannelSet fromString(String string) {
        // Blank input, after trimming, gives an empty set.
        string = string.trim();
        if (string.length() == 0)
            return fromNumbers();
        
        ChannelSet channelSet = new ChannelSet();
        String[] parts = string.split(",");
        
        for (String part : parts) {
            // A part with one number adds that channel; a part like "3-5" adds the range 3 to 5. A
            // part with more than one "-" throws IllegalArgumentException out of this method,
            // since only NumberFormatException is caught. For example "1, 3-5" gives channels 1,
            // 3, 4 and 5.
            String[] subParts = part.split("-");
            
            try {
                if (subParts.length == 1) {
                    channelSet = channelSet.plus(fromNumbers(Integer.parseInt(part.trim())));
                }
                else if (subParts.length == 2) {
                    int start = Integer.parseInt(subParts[0].trim());
                    int end = Integer.parseInt(subParts[1].trim());
                    channelSet = channelSet.plus(fromRange(start, end));
                }
                else {
                    // Parts that are not numbers, including the empty part between two adjacent
                    // commas, are logged with the whole input string and skipped, and the
                    // remaining parts are still added.
                    throw new IllegalArgumentException();
                }
            } catch (NumberFormatException ignored) {
                // Non-numeric entries are logged and skipped
                LOGGER.warn("Tried to parse garbled channel string: " + string);
            }
        }

        return channelSet;
    }

    public boolean isEmpty() {
        return this.channels.isEmpty();
    }

    public static ChannelSet fromRange(int start, int end) {
        return fromRange(start, end, false);
    }

    /**
     * Numbers with no matching channel become whatever Channel.fromNumber returns for them. With
     * validate set, any result whose isKnown() is false is dropped. If start is greater than end,
     * the set is empty.
     */
    public static ChannelSet fromRange(int start, int end, boolean validate) {
        List<Channel> channels = new LinkedList<Channel>();
        for (int channel = start; channel <= end;) {
            Channel result = Channel.fromNumber(channel++);
            if (validate) {
                if (result.isKnown()) {
                    channels.add(result);
                }
            }
            else {
                channels.add(result);
            }
        }
        return new ChannelSet(channels);
    }

    public static ChannelSet fromRangeWithValidation(int start, int end) {
        return fromRange(start, end, true);
    }

    public static ChannelSet fromNumbers(Integer... channels) {
        List<Channel> channelList = new LinkedList<Channel>();
        for (Integer channelNumber : channels) {
            channelList.add(Channel.fromNumber(channelNumber));
        }
        return new ChannelSet(channelList);
    }

    public ChannelSet() {
        this(emptyChannelList());
    }

    private static List<Channel> emptyChannelList() {
        return Collections.emptyList();
    }

    public ChannelSet(Collection<Channel> channels) {
        // The TreeSet removes duplicates and sorts using Channel.compareTo, so channels with the
        // same frequency count as one.
        this.channels = new TreeSet<Channel>(channels);
    }

    private SortedSet<Channel> channels;

    public Collection<Channel> channels() {
        // Returns a copy in ascending frequency order; changing it does not change the set.
        return new ArrayList<Channel>(channels);
    }

    public boolean contains(Channel channel) {
        // Lookup goes through the TreeSet, so it matches by frequency via compareTo.
        return channels.contains(channel);
    }

    public ChannelSet plus(ChannelSet that) {
        // Union. The HashSet removes duplicates by equals and hashCode, and the constructor then
        // sorts the result by frequency.
        Set<Channel> set = new HashSet<Channel>();
        set.addAll(this.channels);
        set.addAll(that.channels);
        return new ChannelSet(set);
    }

    public ChannelSet keep(ChannelSet that) {
        // Intersection: keeps only the channels this set shares with that set.
        Set<Channel> set = new HashSet<Channel>(this.channels);
        set.retainAll(that.channels);
        return new ChannelSet(set);
    }

    public ChannelSet minus(ChannelSet that) {
        // Difference: removes all of that set's channels from a copy of this one.
        Set<Channel> result = new HashSet<Channel>();
        result.addAll(this.channels);
        result.removeAll(that.channels());
        return new ChannelSet(result);
    }

    /**
     * @return The channel numbers, comma-separated.
     */
    public String asScanChannels() {
        StringBuilder sb = new StringBuilder();
        Iterator<Channel> iter = channels.iterator();
        while (iter.hasNext()) {
            Channel channel = iter.next();
            sb.append(channel.getNumber());
            if (iter.hasNext())
                sb.append(",");
        }
        return sb.toString();
    }
    
    /**
     * Channels with consecutive numbers become ranges. For example 1, 2, 3, 6 gives "1-3,6". An
     * empty set gives "".
     */
    public String asCompressedScanChannels() {
    	ChannelSetStringBuilder builder = new ChannelSetStringBuilder();
    	
    	Iterator<Channel> channelIterator = channels.iterator();
    	if (channelIterator.hasNext()) {
    		builder.start(channelIterator.next());
        	while (channelIterator.hasNext()) {
        		builder.add(channelIterator.next());
        	}
    	}
		return builder.end();
    }

    public static ChannelSet fromChannels(Channel... channels) {
        return new ChannelSet(Arrays.asList(channels));
    }

    @Override
    public int hashCode() {
        return this.channels.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!obj.getClass().equals(this.getClass()))
            return false;
        ChannelSet that = (ChannelSet) obj;
        return that.channels.equals(this.channels);
    }

    @Override
    public String toString() {
        return asCompressedScanChannels();
    }

    /**
     * Two single-channel sets compare by frequency; any other pair compares by size, with an empty
     * receiver -1 unless both are empty. E.g. {6} against {1, 11} is negative.
     */
    public int compareTo(ChannelSet o) {
        if (this.channels.size() == 0)
            return o.channels.size() == 0 ? 0 : -1;
        if (this.channels.size() == 1 && o.channels.size() == 1) {
            Channel thisChannel = this.channels.first();
            Channel otherChannel = o.channels.first();
            return thisChannel.compareTo(otherChannel);
        } else {
            Integer thisSize = this.channels.size();
            Integer otherSize = o.channels.size();
            return thisSize.compareTo(otherSize);
        }
    }

    /**
     * Both lowest and highest throw NoSuchElementException on an empty set, as SortedSet.first and
     * last do.
     */
    public Channel lowest() {
        return channels.first();
    }
    
    public Channel highest() {
    	return channels.last();
    }
}
