/*
 * An analyzer that also hands out its result as a ParticleMarker.
 */
package com.sellenia.tracking;

public interface ResultProvider extends ExtendedPositioningStateAnalyzer {
    public ParticleMarker getResult();
}
