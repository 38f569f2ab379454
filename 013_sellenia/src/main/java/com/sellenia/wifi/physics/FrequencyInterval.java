package com.sellenia.wifi.physics;

import java.util.Objects;

/**
 * A closed range of frequencies from low to high.
 */
public class FrequencyInterval {

    private final Frequency low;
    private final Frequency high;

    public FrequencyInterval(Frequency low, Frequency high) {
        this.low = low;
        this.high = high;
    }

    /** The interval of the given width around the center frequency. */
    public static FrequencyInterval createFromCenterFrequencyAndSpan(Frequency center, Frequency span) {
        return new FrequencyInterval(Frequency.hertz(center.getValue() - span.getValue() / 2),
                Frequency.hertz(center.getValue() + span.getValue() / 2));
    }

    public Frequency middle() {
        return Frequency.hertz((low.getValue() + high.getValue()) / 2);
    }

    public Frequency low() {
        return low;
    }

    public Frequency high() {
        return high;
    }

    public Frequency length() {
        return high.minus(low);
    }

    public boolean includes(Frequency frequency) {
        return !frequency.isBelow(low) && !frequency.isAbove(high);
    }

    public boolean includes(FrequencyInterval other) {
        return includes(other.low) && includes(other.high);
    }

    public boolean intersects(FrequencyInterval other) {
        return !other.high.isBelow(low) && !other.low.isAbove(high);
    }

    /**
     * The common part; an empty interval (low above high) when they do not meet.
     */
    public FrequencyInterval intersectionWith(FrequencyInterval other) {
        Frequency newLow = low.isAbove(other.low) ? low : other.low;
        Frequency newHigh = high.isBelow(other.high) ? high : other.high;
        return new FrequencyInterval(newLow, newHigh);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FrequencyInterval)) {
            return false;
        }
        FrequencyInterval that = (FrequencyInterval) obj;
        return low.equals(that.low) && high.equals(that.high);
    }

    @Override
    public int hashCode() {
        return Objects.hash(low, high);
    }

    @Override
    public String toString() {
        return "[" + low + ", " + high + "]";
    }
}
