/*
 * Classifies how one Wi-Fi channel's frequency range overlaps another's, keeping the type, the
 * shared interval and the overlap fraction. calculateForChannels intersects the intervals, divides
 * the shared width by the narrower interval's width, then picks the type in a fixed order.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.util;

import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;

public class ChannelOverlap {

    private final ChannelOverlapType type;
    private final FrequencyInterval interval;

    /**
     * Fraction of the narrower interval that is shared; it takes no part in equals or hashCode.
     */
    private final double percentage;

    public ChannelOverlap(ChannelOverlapType type, FrequencyInterval interval, double percentage) {
        this.type = type;
        this.interval = interval;
        this.percentage = percentage;
    }

    public ChannelOverlapType getType() {
        return type;
    }

    public FrequencyInterval getInterval() {
        return interval;
    }

    public double getPercentage() {
        return percentage;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((interval == null) ? 0 : interval.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    /**
     * Equality uses only type and interval, matching hashCode, so overlaps that differ only in
     * percentage are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ChannelOverlap other = (ChannelOverlap) obj;
        if (interval == null) {
            if (other.interval != null) {
                return false;
            }
        } else if (!interval.equals(other.interval)) {
            return false;
        }
        if (type != other.type) {
            return false;
        }
        return true;
    }

    public static ChannelOverlap calculateForChannels(Channel a, Channel b, boolean smallOverlapIsAdjacent,
            boolean useFiveMegaHertzSpan) {
        // With the 5 MHz option, channel a is reduced to a 5 MHz band centered on its primary
        // frequency instead of its full interval.
        FrequencyInterval tempInterval = useFiveMegaHertzSpan
                ? FrequencyInterval.createFromCenterFrequencyAndSpan(a.getPrimaryFrequency(),
                        Frequency.megaHertz(5))
                : a.getFrequencyInterval();
        FrequencyInterval overlapInterval = tempInterval.intersectionWith(b.getFrequencyInterval());
        if (overlapInterval == null) {
            // When intersectionWith returns null, the result is NONE with no interval and a
            // percentage of 0.
            return new ChannelOverlap(ChannelOverlapType.NONE, null, 0);
        }
        // NOTE: Percentage here is based on the size of the "smaller" interval,
        // so if either interval is completely contained inside the other, we treat it as 100% overlap.
        double percentage = overlapInterval.length().getValue() /
            Math.min(tempInterval.length().getValue(), b.getFrequencyInterval().length().getValue());
        // Same primary number is checked before any percentage test, so CO_CHANNEL holds even for
        // a partial overlap.
        if (a.getPrimaryNumber() == b.getPrimaryNumber()) {
            return new ChannelOverlap(ChannelOverlapType.CO_CHANNEL, overlapInterval, percentage);
        }
        // Full containment gives SECONDARY: a 5 MHz band wholly inside a 40 MHz interval gives
        // 5/min(5,40) = 1.
        if (percentage == 1) {
            return new ChannelOverlap(ChannelOverlapType.SECONDARY, overlapInterval, percentage);
        }
        // For example, 2 MHz shared between two 20 MHz intervals gives 0.1, which is NONE unless
        // smallOverlapIsAdjacent; the interval is still kept.
        if (!smallOverlapIsAdjacent && percentage < 0.15) {
            return new ChannelOverlap(ChannelOverlapType.NONE, overlapInterval, percentage);
        }
        return new ChannelOverlap(ChannelOverlapType.ADJACENT, overlapInterval, percentage);
    }

}
