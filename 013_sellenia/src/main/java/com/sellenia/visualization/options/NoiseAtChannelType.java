/*
 * Option type for the channel at which noise is evaluated. A value is either one of two named
 * sentinels or a plain channel number. parse turns option text into one of these forms, and
 * toString and toOptionString turn values back into text.
 */
package com.sellenia.visualization.options;

import com.sellenia.wifi.channel.ChannelSet;

import java.util.Optional;

public class NoiseAtChannelType extends VisualizationVariableIntegerType {
    public static class NoiseAtChannelTypeValue extends VisualizationVariableValue {
        private int value;
        /**
         * Present only for the named sentinels. Values built from a bare channel number leave it
         * empty.
         */
        private Optional<String> name;

        public NoiseAtChannelTypeValue(String name, int value) {
            this.name = Optional.of(name);
            this.value = value;
        }

        public NoiseAtChannelTypeValue(int value) {
            this.name = Optional.empty();
            this.value = value;
        }

        public int get() {
            return value;
        }

        public Optional<String> getName() {
            return name;
        }

        @Override
        public int hashCode() {
            return ((Integer) value).hashCode();
        }

        /**
         * Compares only the int value and ignores the name, so new NoiseAtChannelTypeValue(1000)
         * equals CLIENT_PERCEIVED_NOISE.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!obj.getClass().equals(getClass())) {
                return false;
            }
            NoiseAtChannelTypeValue that = (NoiseAtChannelTypeValue) obj;
            return this.value == that.value;
        }

        /**
         * Display text: the name if present, otherwise a "ch:" prefix, so channel 36 shows as
         * "ch:36".
         */
        @Override
        public String toString() {
            if (name.isPresent()) {
                return name.get();
            }
            return "ch:" + value;
        }

        /**
         * Option text for parse to read back: the name, or the bare number such as "36".
         */
        @Override
        public String toOptionString() {
            if (name.isPresent()) {
                return name.get();
            }
            return Integer.toString(value);
        }

        /**
         * False for the two sentinels and true for any other value. Because equality ignores the
         * name, an unnamed value holding 1000 or -1 also gives false.
         */
        public boolean isUserUserSelectedNumber() {
            if (NoiseAtChannelType.CLIENT_PERCEIVED_NOISE.equals(this) ||
                NoiseAtChannelType.MAX_NOISE_OVER_ALL_CHANNELS.equals(this)) {
                return false;
            }
            return true;
        }
    }

    /**
     * 1000 and -1 are the int values stored for these two names.
     */
    public static final NoiseAtChannelTypeValue CLIENT_PERCEIVED_NOISE = new NoiseAtChannelTypeValue("client-perceived", 1000);
    public static final NoiseAtChannelTypeValue MAX_NOISE_OVER_ALL_CHANNELS = new NoiseAtChannelTypeValue("max-all-ch", -1);

    /**
     * Tries the two sentinel names first, then an integer that must be a primary number in
     * ChannelSet.KNOWN_CHANNELS. Text that is not an integer, or a number not in that set, yields
     * null; for example "abc" returns null.
     */
    @Override
    public VisualizationVariableValue parse(String valueStr) {
        if (CLIENT_PERCEIVED_NOISE.getName().get().equals(valueStr)) {
            return CLIENT_PERCEIVED_NOISE;
        }
        if (MAX_NOISE_OVER_ALL_CHANNELS.getName().get().equals(valueStr)) {
            return MAX_NOISE_OVER_ALL_CHANNELS;
        }

        try {
            int chNumber = Integer.parseInt(valueStr);
            if(ChannelSet.KNOWN_CHANNELS.containsPrimaryNumber(chNumber)) {
                return new NoiseAtChannelTypeValue(chNumber);
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }
}
