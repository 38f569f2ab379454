/*
 * Pairs a Comparable key with an ascending-or-descending flag.
 */
package com.sellenia.tracking;

class SortKey {
    Comparable key;
    boolean ascending;
    
    public SortKey(Comparable key, boolean ascending) {
        this.key = key;
        this.ascending = ascending;
    }
}
