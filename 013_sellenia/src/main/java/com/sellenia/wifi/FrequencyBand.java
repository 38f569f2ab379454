/*
 * Defines the 2.4 GHz, 5 GHz and unknown bands as inclusive frequency ranges taken from the lowest
 * and highest primary frequencies of channel sets. It maps channels or frequencies to the band
 * that contains them. forChannel and forFrequency test the constants in declaration order and fall
 * back to UNKNOWN, whose range spans all known channels. Known bands are collected once into
 * KNOWN_VALUES and can also be listed sorted by lowest frequency.
 */
package com.sellenia.wifi;

import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum FrequencyBand {

    TWO("2.4", ChannelSet.BG_CHANNELS.lowest().getPrimaryFrequency(), 
            ChannelSet.BG_CHANNELS.highest().getPrimaryFrequency()),
    FIVE("5", ChannelSet.A_CHANNELS.lowest().getPrimaryFrequency(), 
            ChannelSet.A_CHANNELS.highest().getPrimaryFrequency()),
    UNKNOWN("unknown", ChannelSet.KNOWN_CHANNELS.lowest().getPrimaryFrequency(), 
            ChannelSet.KNOWN_CHANNELS.highest().getPrimaryFrequency());
    
    /**
     * The static block below runs after every constant exists, so knownValues sees all bands when
     * it fills this.
     */
    public static Set<FrequencyBand> KNOWN_VALUES;
    static {
        KNOWN_VALUES = knownValues();
    }
    
    private static Set<FrequencyBand> knownValues() {
        Set<FrequencyBand> result = new HashSet<>();
        for (FrequencyBand each : values()) {
            if (each.isKnown()) result.add(each);
        }
        return Collections.unmodifiableSet(result);
    }
    
    /**
     * knownValues returns an unordered hash set, so a fresh copy is sorted by lowest frequency.
     * UNKNOWN is excluded and never reaches the comparator here.
     */
    public static List<FrequencyBand> knownValuesInOrder() {
        List<FrequencyBand> result = new ArrayList<>(knownValues());
        Collections.sort(result, getFrequencyOrderComparator());
        return result;
    }
    
    /**
     * Matches the display name exactly, such as "2.4" or "5", not the constant name. Anything
     * else, null included, gives UNKNOWN.
     */
    public static FrequencyBand fromString(String string) {
        for (FrequencyBand each : values()) {
            if (each.getName().equals(string)) return each;
        }
        return UNKNOWN;
    }
    
    private final String name;
    private final Frequency lowest;
    private final Frequency highest;
    
    FrequencyBand(final String name, Frequency lowest, Frequency highest) {
        this.name = name;
        this.lowest = lowest;
        this.highest = highest;
    }
    
    public String getName() {
        return name;
    }

    public Frequency lowestFrequency() {
        return lowest;
    }

    public Frequency highestFrequency() {
        return highest;
    }

    public String describe() {
        return name + " GHz";
    }
    
    /**
     * Both bounds are inclusive, so a channel exactly at the band's lowest or highest frequency
     * belongs to it.
     */
    public boolean contains(final Channel channel) {
        final Frequency primaryFrequency = channel.getPrimaryFrequency();
        return    primaryFrequency.greaterThanOrEqualTo(lowest) 
               && primaryFrequency.lessThanOrEqualTo(highest);
    }
    
    public boolean contains(Frequency freq) {
        return    freq.greaterThanOrEqualTo(lowest) 
               && freq.lessThanOrEqualTo(highest);
    }
    
    public boolean isKnown() {
        return this != UNKNOWN;
    }
    
    @Override
    public final String toString() {
        return name;
    }
    
    /**
     * UNKNOWN is declared last, so a channel inside the TWO or FIVE range is matched there first.
     * A channel outside every range also ends at UNKNOWN.
     */
    public static FrequencyBand forChannel(final Channel channel) {
        for (FrequencyBand band : values()) {
            if (band.contains(channel)) return band;
        }
        return UNKNOWN;
    }
    
    public static FrequencyBand forFrequency(final Frequency freq) {
        for (FrequencyBand band : values()) {
            if (band.contains(freq)) return band;
        }
        return UNKNOWN;
    }
    
    /**
     * Unknown bands sort before known ones, and two known bands compare by their lowest frequency.
     */
    public static Comparator<FrequencyBand> getFrequencyOrderComparator() {
        return new Comparator<FrequencyBand>() {
            @Override
            public int compare(final FrequencyBand o1, final FrequencyBand o2) {
                if (!o1.isKnown()) return -1;
                if (!o2.isKnown()) return 1;
                return o1.lowestFrequency().compareTo(o2.lowestFrequency());
            }
        };
    }

}
