/*
 * Declares a test deciding whether one Comparable value comes before another.
 */
package com.sellenia.tracking;

public
interface ComparablePredicate {

    boolean isBefore(Comparable t1, Comparable t2);

}
