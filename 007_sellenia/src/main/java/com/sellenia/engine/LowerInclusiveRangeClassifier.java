/*
 * Returns the index of the first range that holds a value, or -1 when none does. Every range
 * except the last is half-open, lower <= v < upper. The last range is closed, so its upper bound
 * also matches.
 */
package com.sellenia.engine;

import com.sellenia.visualization.Range;

public class LowerInclusiveRangeClassifier implements RangeClassifier {
    public int classify(double value, Range[] ranges) {
        for (int i = 0; i < ranges.length; i++) {
            if (isInHalfOpenRange(value, ranges, i) || isInClosedRange(value, ranges, i)) {
                return i;
            }
        }
        // Reached for an empty array or a value outside every range. For example, with [0,5) and
        // [5,10], the value 10 gives 1 and 10.5 gives -1.
        return -1;
    }

    
    
    private boolean isInClosedRange(double value, Range[] ranges, int i) {
        return isLastRange(ranges, i) && ranges[i].getLowerBound() <= value && 
            value <= ranges[i].getUpperBound();
    }

    
    private boolean isLastRange(Range[] ranges, int i) {
        return i == ranges.length - 1;
    }



    private boolean isInHalfOpenRange(double value, Range[] ranges, int i) {
        return i < ranges.length - 1 && ranges[i].getLowerBound() <= value && 
            value < ranges[i].getUpperBound();
    }

}
