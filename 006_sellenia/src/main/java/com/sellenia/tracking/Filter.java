/*
 * Predicate that decides whether a WeightedSummary is accepted or rejected.
 */
package com.sellenia.tracking;

public interface Filter {
	boolean accept(WeightedSummary ws);
}
