/*
 * Stores a path as parallel arrays of anchors and integer costs, kept by reference, plus mutable
 * visited, annotation and rank fields. Paths sort in ascending order of the cost at the last
 * position, which lastCost reads. lastNode and lastCost need non-empty arrays.
 */
package com.sellenia.tracking;

import java.util.List;

public class ScoredPath implements Comparable {
    public final Anchor[] nodes;
    public final int[] costs;
    public boolean visited;
    public List annotations;
    public int rank;

    public ScoredPath(Anchor[] nodes, int[] costs, boolean visited, List annotations, int rank) {
        this.nodes = nodes;
        this.costs = costs;
        this.visited = visited;
        this.annotations = annotations;
        this.rank = rank;
    }

    @Override
    public int compareTo(Object o) {
        // Example: last costs of 7 and 12 give -5, so the first path sorts before the second.
        return this.lastCost() - ((ScoredPath) o).lastCost();
    }

    public Anchor lastNode() {
        return this.nodes[this.nodes.length - 1];
    }

    public int lastCost() {
        return this.costs[this.costs.length - 1];
    }

    public Anchor nodeAt(int index) {
        return this.nodes[index];
    }

    public int costAt(int index) {
        return this.costs[index];
    }

    public int nodeCount() {
        return this.nodes.length;
    }
}
