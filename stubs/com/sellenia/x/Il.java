/*
 * Stand-in for the visualization engine's filtered quantity selection (com.sellenia.x.Il, in no part): a() is the
 * quantity id number chosen, -1 when none is.
 */
package com.sellenia.x;

public class Il {

    private final int quantityId;

    public Il(int quantityId) {
        this.quantityId = quantityId;
    }

    public int a() {
        return quantityId;
    }
}
