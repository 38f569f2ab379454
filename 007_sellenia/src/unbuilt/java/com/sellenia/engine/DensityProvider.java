package com.sellenia.engine;

/**
 * Exposes a density grid together with an integer count, through read-only accessors.
 */
public interface DensityProvider {
    public int getCount();
    public DensityGrid getDensity();
}
