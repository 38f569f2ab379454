// Written from its callers (ParticleFilter, AbstractParticleSelector, AbstractSampler, FilterState): no part holds it.
package com.sellenia.tracking;

/**
 * Spawns the particles of a tribe and assigns resampled ones.
 */
public interface ParticleSelector {

    void setParticles(WeightedItems[] species);

    /**
     * Creates up to quantity particles for the given species and tribe; returns how many.
     */
    int sample(int species, int tribe, int quantity, boolean exhaustive, FilterState filter);

    void assign(PooledNode particle, TimeSeries container, FilterState filter);
}
