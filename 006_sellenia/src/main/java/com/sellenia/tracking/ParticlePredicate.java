// Written from its callers (NodeStackCollection, TimeSeries): no part holds it.
package com.sellenia.tracking;

/**
 * A test on one particle node.
 */
public interface ParticlePredicate {

    boolean test(PooledNode node);
}
