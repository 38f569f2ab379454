/*
 * Immutable triple of ints whose text form shows only the first two. When they are equal it prints
 * a single number, so (5, 5, 9) gives "5". Otherwise it joins both with a slash, so (3, 7, 9)
 * gives "3/7".
 */
package com.sellenia.accesspoint;

public class ValueRange {

    private final int first;

    private final int second;

    private final int third;

    public ValueRange(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getSecond() {
        return second;
    }

    public int getFirst() {
        return first;
    }

    public int getThird() {
        return third;
    }

    @Override
    public String toString() {
        if (first == second) {
            return Integer.toString(second);
        } else {
            return Integer.toString(first) + "/" + Integer.toString(second);
        }
    }
}
