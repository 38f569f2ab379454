// Written from its callers (ParticleFilter): no part holds it.
package com.sellenia.tracking;

/**
 * Weighs a particle against the current observation; NaN removes it.
 */
public interface ParticleWeigher {

    double weigh(PooledNode particle, FilterState filter);
}
