package com.sellenia.tracking;

/**
 * Builds a particle marker from the given source.
 */
public interface ResultFactory
{

    /**
     * Create a result from the given source.
     */

    public ParticleMarker createResult(ResultProvider source);

}
