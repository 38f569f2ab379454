/*
 * A mutable pair of ints, ordered by first value and then by second. equals and hashCode use both
 * current values. A pair must not be changed with setValues while it is a key in a hash map or an
 * element of a hash or sorted set, or it will no longer be found.
 */
package com.sellenia.util.collections;

/**
 * Two ints that can be set again. Orders by first, then second; equals compares both.
 */
public class IntPair implements Comparable<IntPair> {

    private int first;
    private int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public void setValues(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int hashCode() {
        // For example, (1, 2) gives 33. Different pairs can collide: (0, 33) also gives 33.
        return 31 * first + second;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof IntPair))
            return false;
        IntPair other = (IntPair) obj;
        return other.first == first && other.second == second;
    }

    public int compareTo(IntPair other) {
        // (1, 9) sorts before (2, 0) because only the first values are compared. (3, 1) sorts
        // before (3, 4) on the second value.
        if (first != other.first)
            return first < other.first ? -1 : 1;
        return Integer.compare(second, other.second);
    }

    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
