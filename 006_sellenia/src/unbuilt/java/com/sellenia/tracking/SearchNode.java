/*
 * Holds an index, an empty pending list, an unset scores array and its DefaultQuantityService
 * owner.
 */
package com.sellenia.tracking;

import java.util.LinkedList;

class SearchNode {

    int index;

    LinkedList pending;

    public int[] scores;

    final DefaultQuantityService owner;

    public SearchNode(DefaultQuantityService owner2, int index) {
        owner = owner2;
        pending = new LinkedList();
        this.index = index;
    }

}
