// Written from its callers (ParticleFilter, ReplicationResampler, Uniform*Initializer, ObservationAccumulator): no part holds it.
package com.sellenia.tracking;

/**
 * One species of the particle filter: its tribes (items); count holds the species' position,
 * which ParticleFilter sets.
 */
public class WeightedItems {

    public int count;

    public Tribe[] items;

    public WeightedItems(Tribe[] items) {
        this.items = items;
    }

    public int size() {
        return items.length;
    }
}
