/*
 * Models a closed frequency range and offers containment, overlap, intersection and merging of
 * ranges. Edge tests go through Frequency's isBelow/isAbove, while ordering uses the raw getValue
 * numbers via Double.compare. joinIntervals relies on that ordering: it sorts its input by low
 * edge so that one pass can merge each interval into the last one kept.
 */
package com.sellenia.wifi.physics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

/**
 * A closed range of frequencies from low to high.
 */
public class FrequencyInterval implements Comparable<FrequencyInterval> {

    /**
     * Edges are stored as given, with no ordering check; includes, intersects and intersectionWith
     * assume low is not above high.
     */
    private final Frequency low;
    private final Frequency high;

    public FrequencyInterval(Frequency low, Frequency high) {
        this.low = low;
        this.high = high;
    }

    /**
     * The interval of the given span around the center frequency, e.g. 2437 MHz and 20 MHz give 2427-2447 MHz.
     */
    public static FrequencyInterval createFromCenterFrequencyAndSpan(Frequency center, Frequency span) {
        return new FrequencyInterval(Frequency.hertz(center.getValue() - span.getValue() / 2),
                Frequency.hertz(center.getValue() + span.getValue() / 2));
    }

    public Frequency low() {
        return low;
    }

    public Frequency high() {
        return high;
    }

    /**
     * The intervals with every overlapping or touching pair joined into one, in frequency order.
     */
    public static Collection<FrequencyInterval> joinIntervals(Collection<FrequencyInterval> intervals) {
        List<FrequencyInterval> joined = new ArrayList<>();
        // The TreeSet sorts by compareTo and drops intervals that compare equal, so exact
        // duplicates collapse; after sorting, no interval's low edge is below that of the last
        // joined one.
        for (FrequencyInterval interval : new TreeSet<>(intervals)) {
            int last = joined.size() - 1;
            if (last >= 0 && joined.get(last).intersects(interval)) {
                FrequencyInterval previous = joined.get(last);
                // Keeps the earlier low edge and the higher of the two high edges, e.g. [1, 3]
                // then [2, 5] become [1, 5], and [1, 5] then [2, 4] stay [1, 5].
                joined.set(last, new FrequencyInterval(previous.low, interval.high.isAbove(previous.high) ? interval.high : previous.high));
            } else {
                joined.add(interval);
            }
        }
        return joined;
    }

    public Frequency middle() {
        return Frequency.hertz((low.getValue() + high.getValue()) / 2);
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
        // Edges are inclusive, so intervals that only touch, like [1, 3] and [3, 5], intersect and
        // are joined.
        return !other.high.isBelow(low) && !other.low.isAbove(high);
    }

    /**
     * The common part; null when they do not meet.
     */
    public FrequencyInterval intersectionWith(FrequencyInterval other) {
        if (!intersects(other)) {
            return null;
        }
        // The common part runs from the higher low edge to the lower high edge: [1, 5] and [3, 8]
        // give [3, 5].
        Frequency newLow = low.isAbove(other.low) ? low : other.low;
        Frequency newHigh = high.isBelow(other.high) ? high : other.high;
        return new FrequencyInterval(newLow, newHigh);
    }

    /**
     * By low edge, then by high edge.
     */
    @Override
    public int compareTo(FrequencyInterval other) {
        int byLow = Double.compare(low.getValue(), other.low.getValue());
        return byLow != 0 ? byLow : Double.compare(high.getValue(), other.high.getValue());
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
