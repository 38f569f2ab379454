/*
 * Pairs a string with a secondary value for sorting. Ordering is by the string first, and the
 * secondary value only breaks ties between equal strings. toString returns only the string.
 */
package com.sellenia.commons.string;

public class StringWithSecondaryComparable<E extends Comparable> implements Comparable<StringWithSecondaryComparable<E>> {

    private final String string;
    private final E comparable;

    public StringWithSecondaryComparable(String string, E comparable) {
        this.string = string;
        this.comparable = comparable;
    }
    
    public int compareTo(StringWithSecondaryComparable<E> o) {
        int ret = string.compareTo(o.string); 
        if (ret == 0) {
            ret = comparable.compareTo(o.comparable);
        }
        return ret;
    }
    
    public String toString() {
        return string;
    }
    
    public E getComparable() {
        return comparable;
    }
}
