package com.sellenia.util;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * Plain int counter; sums past Integer.MAX_VALUE wrap to negative values.
 */
public class Counter {

    private int value = 0;

    /**
     * Create new counter
     */
    public Counter() {
        reset();
    }

    /**
     * Create new counter with given start value
     */
    public Counter(int initialValue) {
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
    public final int update(int more) {
        value += more;
        return value;
    }
    
    /**
     * @return Counter value
     */
    public final int getValue() {
        return value;
    }

    public final int get() {
        return value;
    }

    public final int inc() {
        return update(1);
    }

    public final int increase() {
        return update(1);
    }

    public final void set(int value) {
        this.value = value;
    }
    
    /**
     * Add some value to counter, returning old value
     * @return Original value
     */
    public final int getValueAndUpdate(int more) {
        int oldValue = value;
        // The old value is read before the update so the caller sees the pre-increment value.
        update(more);
        return oldValue;
    }

    /**
     * Static helper method to convert a map type {@code Map<TYPE,Counter>} to value map {@code Map<TYPE,Integer>}
     */
    public static <TYPE> Map<TYPE, Integer> flattenMap(Map<TYPE, Counter> input) {
        // Values are copied out at call time, so later counter updates do not change the result; a
        // null counter throws NullPointerException.
        return input.entrySet().stream().collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue().getValue()));
    }

}
