/*
 * Classifies a value by finding the range whose lower bound, truncated to a long, equals the value
 * truncated to a long, and returns that range's index or -1. The lookup table is cached and
 * rebuilt whenever classify receives a different ranges array.
 */
package com.sellenia.engine;

import com.sellenia.visualization.Range;

import java.util.HashMap;

/** A RangeClassifier that can handle PSSID ranges. */
public class PssidRangeResolver implements RangeClassifier {

    String resolverName = "PssidRangeResolver";

    /** A HashMap that maps long to integer. */
    HashMap indexByLowerBound = new HashMap();

    Range[] ranges = null;

    public void setRanges(Range[] ranges) {
        this.ranges = ranges;
        indexByLowerBound.clear();
        if (ranges!=null) {
            for (int i = 0; i<ranges.length; i++) {
                // Ranges with a NaN lower bound get no key; where two bounds truncate alike, the
                // later index wins.
                if (!Double.isNaN(ranges[i].getLowerBound())) {
                    final long key = (long)ranges[i].getLowerBound();
                    indexByLowerBound.put(new Long(key), i);
                }
            }
        }
    }

    @Override
    public int classify(double value, Range[] ranges) {
        // This compares array identity, not content, so an array edited in place keeps the old
        // table.
        if (ranges!=this.ranges) {
            setRanges(ranges);
        }
        // For example, 3.7 looks up key 3, which matches a range whose lower bound is 3.2.
        Integer integer = (Integer)indexByLowerBound.get((long)value);
        if (integer==null) {
            return -1;
        } else {
            return integer.intValue();
        }
    }
}
