/*
 * Maps an element to the Comparable key that SortedList sorts and searches by.
 */
package com.sellenia.commons.collections.list;

public interface ToComparableAdapter<T, C extends Comparable> {

    C toComparable(T element);

}
