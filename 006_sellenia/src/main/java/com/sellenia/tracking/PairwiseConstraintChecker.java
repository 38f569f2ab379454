package com.sellenia.tracking;

/**
 * Checks that a predicate accepts every consecutive pair of keys
 * (elements 0 and 1, 2 and 3, and so on).
 */
public class PairwiseConstraintChecker {
    
    private SortKey[] pairs;
    
    /**
     * Creates a new checker for the given key pairs.
     * 
     * @param pairs keys, read two at a time
     */
    public PairwiseConstraintChecker(SortKey[] pairs) {
        this.pairs = pairs;
    }

    /**
     * Returns whether the predicate accepts every pair.
     *
     * @param when predicate applied to each pair
     * @return false on the first rejected pair, otherwise true
     */
    public boolean checkPairs(ComparablePredicate when) {
        // With an odd length the last key has no partner and is skipped, e.g. 5 keys check (0,1)
        // and (2,3). An empty array yields true.
        for( int i = 0 ; i < pairs.length - 1 ; i += 2 ){
            if( !when.isBefore(pairs[i].key,pairs[i+1].key) ){
                return false;
            }
        }
        return true;
    }
}
