/*
 * Declares a match test between two Comparable values, with one shared default instance.
 */
package com.sellenia.tracking;

public abstract interface ComparisonRule {
	public static final ComparisonRule DEFAULT_RULE = new AlwaysFalseComparator();

	public abstract boolean matches(Comparable a,
			Comparable b);
}
