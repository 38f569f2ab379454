package com.sellenia.tracking;

import java.util.ArrayList;

class OverlapPairCollector implements ComparablePredicate {

    /**
     * Constructor for OverlapPairCollector
     */
    OverlapPairCollector(SlotContext owner) {
        this.owner = owner;
        sortedPairs = new RangeMerger(new SampleIdEquality());
        matchCount = 0;
        totalScore = 0.0;
        index = 0;
    }

    /**
     * Records the pair in the results list, reusing an existing entry when
     * one is available, and always accepts it.
     */
    public boolean isBefore(Comparable found, Comparable searchKey) {
        PairKey c = (PairKey) found;
        PairKey p = (PairKey) searchKey;
        
        // Entries are reused, not reallocated. Only the first index entries belong to the current
        // run, and older ones beyond it may remain.
        if ( index >= results.size() ) {
            results.add ( new GridPosition ( c.code, c.index, p.index ));
        } else {
            GridPosition temp = (GridPosition) results.get(index);
            temp.set( c.code, c.index, p.index );
        }
        
        ++index;
        // Always true, so a PairwiseConstraintChecker visits every pair.
        return true;
    }

    ArrayList results = new ArrayList();
    int index;
    RangeMerger sortedPairs;
    double totalScore;
    int matchCount;
    final SlotContext owner;
}
