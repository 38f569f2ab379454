package com.sellenia.tracking;

/**
 * A link of the discrete topology from one node (Anchor) to a neighbouring node: the neighbour, the
 * link's direction as a grid step and its length in steps.
 */
public class CellAxis {

    public Anchor target;
    public int[] direction;
    public int length;
}
