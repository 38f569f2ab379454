/*
 * Holds three int values as one key, with value equality, a hash that XORs all three, and an
 * ordering by first, then second, then third.
 */
package com.sellenia.util.collections;

public class IntTrio implements Comparable {

    private int first;
    private int second;
    private int third;


    public IntTrio(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public int hashCode() {
        // Any order of the same three values gives the same hash, e.g. (1,2,3) and (3,2,1) both
        // give 0, which stays consistent with equals.
        return first ^ second ^ third;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof IntTrio))
            return false;
        IntTrio tp = (IntTrio) obj;
        return (tp.first == first && tp.second == second && tp.third == third);
    }

    public int compareTo(Object o) {
        // Passing anything other than an IntTrio fails the cast with a ClassCastException.
        IntTrio tp = (IntTrio) o;
        if (first < tp.first)
            return -1;
        if (first > tp.first)
            return 1;
        if (second < tp.second)
            return -1;
        if (second > tp.second)
            return 1;
        // When first and second tie, the sign of the third values' difference decides the order,
        // e.g. (1,2,5) against (1,2,3) returns 2.
        return third - tp.third;
    }
}
