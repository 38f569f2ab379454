// Written from its callers (WeightedCombiner): no part holds it.
package com.sellenia.tracking;

/**
 * The settings object of a WeightedCombiner: the reusable list of vectors that each update
 * refills and returns.
 */
class AnalysisBuffer extends SortedEntryList implements ModelTag {
    final WeightedCombiner owner;

    AnalysisBuffer(WeightedCombiner owner) {
        this.owner = owner;
    }
}
