/*
 * Turns a heatmap value into a channel-width label by using the value as an index into the
 * ChannelBandwidth constants. A level is always described by its low bound alone, so the plain,
 * lower-bound, upper-bound and verbose texts are identical. The suffix is empty because each label
 * already ends in "MHz".
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.wifi.channel.ChannelBandwidth;

public class MaximumChannelBandwidthUnitFormat extends AbstractUnitFormat {

    @Override
    public String describe( Level level  ) {
        return describe(level.lowBound());
    }

    @Override
    public String describe( double value ) {
        // The cast truncates toward zero, so 2.9 selects the constant at index 2.
        return bandwidthOrdinalToString((int) value);
    }

    @Override
    public String describeLowerBound( Level level ) {
        return describe(level);
    }

    @Override
    public String describeUpperBound( Level level ) {
        return describe(level);
    }

    @Override
    public String describeVerbosely(Level level) {
        return describe(level.lowBound());
    }

    @Override
    public String getSuffix() {
        return "";
    }


    /**
     * An index outside the constant array, or a constant whose isKnown() is false, gives an empty
     * string. A known width is printed with no space before the unit: a width of 40 gives "40MHz".
     */
    public static String bandwidthOrdinalToString(int ordinal) {
        final ChannelBandwidth[] channelBandwidths = ChannelBandwidth.values();
        if (ordinal < 0 || ordinal >= channelBandwidths.length) {
            return "";
        }
        final ChannelBandwidth channelBandwidth = channelBandwidths[ordinal];
        if (channelBandwidth.isKnown()) {
            return String.format("%dMHz",channelBandwidth.getBandwidthMHz());
        }
        return "";
    }
}
