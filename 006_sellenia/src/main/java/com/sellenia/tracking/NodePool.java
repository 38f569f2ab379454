// Written from its callers (PooledNode, AbstractParticleSelector, FilterState): no part holds it.
package com.sellenia.tracking;

import java.util.ArrayList;

/**
 * Free list of the nodes of one slot: released nodes are recycled here and handed out again by
 * acquire.
 */
public class NodePool {

    private final ArrayList free = new ArrayList();

    /**
     * Returns a recycled node, reset, or a new one when none is free.
     */
    public PooledNode acquire() {
        if (free.isEmpty()) {
            return new PooledNode();
        }
        PooledNode node = (PooledNode) free.remove(free.size() - 1);
        node.reset();
        return node;
    }

    public void recycle(PooledNode node) {
        free.add(node);
    }
}
