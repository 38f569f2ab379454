package com.sellenia.lang;

/**
 * Helpers for long values.
 */
public final class LongUtil {

    private LongUtil() {
    }

    /** The same hash code as Long.hashCode. */
    public static int longHashCode(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
