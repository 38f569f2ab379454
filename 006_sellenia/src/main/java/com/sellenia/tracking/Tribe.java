// Written from its callers (ParticleFilter, ReplicationResampler): no part holds it.
package com.sellenia.tracking;

/**
 * One tribe of a species: the selector that spawns and assigns its particles and the weigher
 * that weighs them; index is its position in the species, which ParticleFilter sets.
 */
public class Tribe {

    public int index;

    public ParticleSelector spawner;

    public ParticleWeigher weigher;

    public Tribe(ParticleSelector spawner, ParticleWeigher weigher) {
        this.spawner = spawner;
        this.weigher = weigher;
    }
}
