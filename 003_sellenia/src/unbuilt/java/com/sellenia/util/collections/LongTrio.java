/*
 * Holds three long values as one key, with value equality, a hash folded to 32 bits, and an
 * ordering by first, then second, then third.
 */
package com.sellenia.util.collections;

public class LongTrio implements Comparable {

    private long first;
    private long second;
    private long third;


    public LongTrio(long first, long second, long third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public long getFirst() {
        return first;
    }

    public long getSecond() {
        return second;
    }

    public long getThird() {
        return third;
    }

    public int hashCode() {
        long val = first ^ second ^ third;
        // Folds the 64-bit XOR into 32 bits by XORing the high and low halves, e.g.
        // 0x0000000100000002 gives 1 ^ 2 = 3.
        val = ((val >>> 32) & 0xFFFFFFFFL) ^ (val & 0xFFFFFFFFL);
        return (int) val;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LongTrio))
            return false;
        LongTrio tp = (LongTrio) obj;
        return (tp.first == this.first && tp.second == this.second && tp.third == this.third);
    }

    public int compareTo(Object o) {
        // Passing anything other than a LongTrio fails the cast with a ClassCastException.
        LongTrio tp = (LongTrio) o;
        if (first < tp.first)
            return -1;
        if (first > tp.first)
            return 1;
        if (second < tp.second)
            return -1;
        if (second > tp.second)
            return 1;
        // The third values are compared directly rather than subtracted, because a long difference
        // would not fit the int return.
        if (third < tp.third)
            return -1;
        if (third > tp.third)
            return 1;
        return 0;
    }

}
