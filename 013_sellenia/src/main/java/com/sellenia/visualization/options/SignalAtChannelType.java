/*
 * Holds a visualization variable whose value is a Wi-Fi channel number or the shared "all" marker,
 * turning option strings into values and ints back into values. parse accepts the marker's key or
 * a number that ChannelSet.KNOWN_CHANNELS lists as a primary channel, and returns null for
 * anything else. Values print as their key or "ch:N" for display, and as their key or the bare
 * number in option strings, so parse can read that form back.
 */
package com.sellenia.visualization.options;

import com.sellenia.wifi.channel.ChannelSet;

import java.util.Optional;

public class SignalAtChannelType extends VisualizationVariableIntegerType
{
    /**
     * parse returns this instance for the string "all", and valueOf returns it for the number -1;
     * both build fresh values for anything else.
     */
    public static final SignalAtChannelTypeValue UNDEFINED_CHANNEL = new SignalAtChannelTypeValue("all", -1);

    public static class SignalAtChannelTypeValue extends VisualizationVariableValue
    {
        private int channelNumber;
        private Optional<String> key;

        public SignalAtChannelTypeValue(int channelNumber)
        {
            this.channelNumber = channelNumber;
            key = Optional.empty();
        }

        public SignalAtChannelTypeValue(String key, int channelNumber)
        {
            this.channelNumber = channelNumber;
            this.key = Optional.of(key);
        }

        public int get()
        {
            return channelNumber;
        }

        public String getKey()
        {
            if (key.isPresent())
            {
                return key.get();
            }
            return null;
        }

        @Override
        public String toString()
        {
            return key.isPresent() ? key.get() : "ch:" + channelNumber;
        }

        @Override
        public String toOptionString()
        {
            return key.isPresent() ? key.get() : Integer.toString(channelNumber);
        }
    }

    @Override
    public VisualizationVariableValue parse(String valueStr)
    {
        // The marker is built with a key, so getKey() is never null here. A null valueStr fails
        // this test, and Integer.parseInt(null) then throws NumberFormatException, so null input
        // yields null.
        if (UNDEFINED_CHANNEL.getKey().equals(valueStr))
        {
            return UNDEFINED_CHANNEL;
        }
        try
        {
            int chNumber = Integer.parseInt(valueStr);
            if (!ChannelSet.KNOWN_CHANNELS.containsPrimaryNumber(chNumber))
            {
                return null;
            }
            return new SignalAtChannelTypeValue(chNumber);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    public VisualizationVariableValue valueOf(int selectedChannelNumber)
    {
        // Unlike parse, no check against the known channels is made. For example, valueOf(-1)
        // gives UNDEFINED_CHANNEL and valueOf(6) gives a new unkeyed value for channel 6.
        if (UNDEFINED_CHANNEL.get() == selectedChannelNumber)
        {
            return UNDEFINED_CHANNEL;
        }
        return new SignalAtChannelTypeValue(selectedChannelNumber);
    }
}
