/*
 * Immutable byte count held in an int. It offers binary-unit factories, scaling, ratios, ordering
 * and value equality.
 */
package com.sellenia.sitesurvey.util;

public class MemoryAmount implements Comparable<MemoryAmount> {
    public static final int KILO = 1024;
    public static final int MEGA = KILO * KILO;

    /**
     * @param kiloBytes amount in kilobytes (one kilobyte is 2^10 bytes)
     * @return the memory amount
     */
    public static MemoryAmount createKiloBytes(int kiloBytes) {
        // Plain int arithmetic wraps past Integer.MAX_VALUE. For example, createMegaBytes(2048)
        // gives 2^31, which becomes Integer.MIN_VALUE.
        return new MemoryAmount(kiloBytes * KILO);
    }
    
    /**
     * @param megaBytes amount in megabytes (one megabyte is 2^20 bytes)
     * @return the memory amount
     */
    public static MemoryAmount createMegaBytes(int megaBytes) {
        return new MemoryAmount(megaBytes * MEGA);
    }
    
    public static MemoryAmount bytes(int bytes) {
        return new MemoryAmount(bytes);
    }
    
    /** Memory amount measured in bytes. */
    private final int bytes;

    public MemoryAmount(int bytes) {
        this.bytes = bytes;
    }

    public MemoryAmount multiply(int n) {
        // Same wrapping rule as the factories: getBytes() * n is not checked.
        return new MemoryAmount(getBytes() * n);
    }
    
    public double divide(MemoryAmount other) {
        // Floating-point division: a zero-byte divisor gives Infinity, or NaN when this amount is
        // also zero.
        return bytes / (double) other.bytes;
    }
    
    public int getBytes() {
        return bytes;
    }
    
    public boolean greaterThan(MemoryAmount other) {
        return compareTo(other) > 0;
    }

    public boolean lessThan(MemoryAmount other) {
        return compareTo(other) < 0;
    }

    @Override
    public int hashCode() {
        // Combines the class hash with the byte count, so equal amounts always hash alike.
        return getClass().hashCode() ^ bytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so an instance of a subclass never equals a MemoryAmount.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        MemoryAmount other = (MemoryAmount) obj;
        return other.bytes == bytes;

    }
    
    @Override
    public int compareTo(MemoryAmount other) {
        // Orders by byte count in the same way as Integer.compare.
        return bytesInteger().compareTo(other.getBytes());
    }

    private Integer bytesInteger() {
        return Integer.valueOf(bytes);
    }
}
