/*
 * Represents a per-channel selection that is either the named marker "max-all-ch", with number -1,
 * or a specific primary channel number. parse returns the marker, a new numbered value, or null
 * for text that is not numeric or is not a known channel. Equality and hashing use only the
 * integer, so any value holding -1 equals the marker whatever its name.
 */
package com.sellenia.visualization.options;

import com.sellenia.wifi.channel.ChannelSet;

import java.util.Optional;

public class ValueAtChannelType
    extends VisualizationVariableIntegerType
{

    public static final ValueAtChannelTypeValue MAX_OVER_ALL_CHANNELS = new ValueAtChannelTypeValue("max-all-ch", -1);

    public static class ValueAtChannelTypeValue
        extends VisualizationVariableValue
    {
        private int value;

        private Optional<String> name;

        public ValueAtChannelTypeValue(String name, int value)
        {
            this.name = Optional.of(name);
            this.value = value;
        }

        public ValueAtChannelTypeValue(int value)
        {
            this.name = Optional.empty();
            this.value = value;
        }

        public int get()
        {
            return value;
        }

        public Optional<String> getName()
        {
            return name;
        }

        /**
         * Hash and equality ignore the name. For example, new ValueAtChannelTypeValue(-1) equals
         * MAX_OVER_ALL_CHANNELS even though it has no name.
         */
        public int hashCode()
        {
            return Integer.valueOf(value).hashCode();
        }

        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            if (!obj.getClass().equals(this.getClass()))
            {
                return false;
            }
            ValueAtChannelTypeValue that = (ValueAtChannelTypeValue)obj;
            return this.value == that.value;
        }

        @Override
        public String toString()
        {
            if (name.isPresent())
            {
                return name.get();
            }
            return "ch:" + value;
        }

        @Override
        public String toOptionString()
        {
            if (name.isPresent())
            {
                return name.get();
            }
            return Integer.toString(value);
        }

        /**
         * This is true for every value whose number is not -1. Because equals compares numbers
         * only, an unnamed -1 is treated as the marker too.
         */
        public boolean isUserUserSelectedNumber()
        {
            return !MAX_OVER_ALL_CHANNELS.equals(this);
        }
    }

    @Override
    public VisualizationVariableValue parse(String valueStr)
    {
        // The marker is built with a name, so get() cannot throw here. A null valueStr fails this
        // comparison, and parseInt(null) then throws NumberFormatException, which yields null.
        if (MAX_OVER_ALL_CHANNELS.getName().get().equals(valueStr))
        {
            return MAX_OVER_ALL_CHANNELS;
        }
        try
        {
            int chNumber = Integer.parseInt(valueStr);
            // A number that parses but is not a known primary channel is rejected with null, just
            // like non-numeric text.
            if (!ChannelSet.KNOWN_CHANNELS.containsPrimaryNumber(chNumber))
            {
                return null;
            }
            return new ValueAtChannelTypeValue(chNumber);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

}
