package com.sellenia.util;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * Long counter; overflow wraps.
 */
public class LongCounter {


    private long value = 0;

    /**
     * Create new counter
     */
    public LongCounter() {
        reset();
    }

    /**
     * Create new counter with given start value
     */
    public LongCounter(long initialValue) {
        value = initialValue;
    }

    /**
     * Reset counter to zero.
     */
    public final void reset() {
        value = 0;
    }
    
    /**
     * Add some value to counter.
     * @return New counter value.
     */
    public final long update(long more) {
        value += more;
        return value;
    }
    
    /**
     * @return Counter value
     */
    public final long getValue() {
        return value;
    }

    /**
     * Static helper method to convert a map type {@code Map<TYPE,LongCounter>} to value map {@code Map<TYPE,Long>}
     */
    public static <TYPE> Map<TYPE, Long> flattenMap(Map<TYPE, LongCounter> input) {
        // Copies values at call time; a null counter throws NullPointerException.
        return input.entrySet().stream().collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue().getValue()));
    }   
}
