/*
 * Option type for which frequency bands are enabled. Each value wraps a set of FrequencyBands and
 * also acts as a Predicate on channel numbers, testing whether the channel's band is in that set.
 * Four constants are offered: none, all known bands, 2.4 only and 5 only. valueFor maps an
 * arbitrary band set back to one of them.
 */
package com.sellenia.visualization.options;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

public class EnabledFrequencyBandsEnumType extends VisualizationVariableEnumType {
    public static class EnabledFrequencyBandsEnumTypeValue extends EnumTypeValue<String> implements Predicate<Integer> {
        private Set<FrequencyBand> bandSet;

        /**
         * Stores the given set itself; getBands returns that same reference.
         */
        public EnabledFrequencyBandsEnumTypeValue(String name, int ordinal, Set<FrequencyBand> idSet) {
            super(name, ordinal);
            bandSet = idSet;
        }

        public Set<FrequencyBand> getBands() {
            return bandSet;
        }

        public boolean isEnabled(FrequencyBand frequencyBand) {
            return bandSet.contains(frequencyBand);
        }

        /**
         * Equality and hashCode use the band set, not the name. Any value whose set equals
         * Collections.singleton(FrequencyBand.TWO) is equal to TWO.
         */
        @Override
        public int hashCode() {
            return bandSet.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!obj.getClass().equals(getClass())) {
                return false;
            }
            EnabledFrequencyBandsEnumTypeValue that = (EnabledFrequencyBandsEnumTypeValue) obj;
            return this.bandSet.equals(that.bandSet);
        }

        @Override
        public String toString() {
            return Arrays.toString(bandSet.toArray(new FrequencyBand[0]));
        }

        /**
         * Maps the channel number to a Channel, then to its FrequencyBand, then checks membership.
         * With TWO, a number whose channel lies in the FIVE band tests false.
         */
        @Override
        public boolean test(Integer channelNumber) {
            FrequencyBand channelFrequencyBand = FrequencyBand.forChannel(Channel.fromNumber(channelNumber));
            return isEnabled(channelFrequencyBand);
        }
    }

    /**
     * The order passed here is the order values() returns.
     */
    public EnabledFrequencyBandsEnumType() {
        super(EMPTY, ALL, TWO, FIVE);
    }

    public EnabledFrequencyBandsEnumTypeValue[] values() {
        EnabledFrequencyBandsEnumTypeValue[] result = new EnabledFrequencyBandsEnumTypeValue[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (EnabledFrequencyBandsEnumTypeValue) values[i];
        }
        return result;
    }

    /**
     * Compares by Set equality, so any empty set matches EMPTY and a one-element set holding FIVE
     * matches FIVE. A set equal to none of the four falls back to ALL.
     */
    public EnabledFrequencyBandsEnumTypeValue valueFor(Set<FrequencyBand> bands) {
        for(EnabledFrequencyBandsEnumTypeValue val : values()) {
            if(val.getBands().equals(bands)) {
                return val;
            }
        }
        return ALL;
    }

    /**
     * The set here is empty, so isEnabled and test return false for every band.
     */
    public static final EnabledFrequencyBandsEnumTypeValue EMPTY = new EnabledFrequencyBandsEnumTypeValue("none", 0, new HashSet<>());
    public static final EnabledFrequencyBandsEnumTypeValue ALL = new EnabledFrequencyBandsEnumTypeValue("all", 1, FrequencyBand.KNOWN_VALUES);
    public static final EnabledFrequencyBandsEnumTypeValue TWO = new EnabledFrequencyBandsEnumTypeValue("2.4", 2, Collections.singleton(FrequencyBand.TWO));
    public static final EnabledFrequencyBandsEnumTypeValue FIVE = new EnabledFrequencyBandsEnumTypeValue("5", 3, Collections.singleton(FrequencyBand.FIVE));
}
