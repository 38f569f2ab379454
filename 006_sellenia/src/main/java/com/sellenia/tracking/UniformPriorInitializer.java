package com.sellenia.tracking;

import java.util.Arrays;

/**
 * Fills a probability vector with a uniform distribution over the cells.
 */
class UniformPriorInitializer implements ProbabilityVisitor {

    /**
     * Creates  new object for uniform prior (equal probabilities) distribution.
     */
    UniformPriorInitializer(ParticleFilter source, WeightedItems[] particles) {
        this.source = source;
        this.cells = particles;
        // Each cell gets 1/n, e.g. 4 cells give 0.25. No cells give Infinity.
        this.uniformValue = 1.0 / cells.length;
    }

    @Override
    public void process(double[] data, TimeSeries signals, FilterState state ) {
        // Fills all of data, so the values sum to 1 only when data has one slot per cell.
        Arrays.fill(data, uniformValue);
    }

    final WeightedItems[] cells;
    final ParticleFilter source;

    private final double uniformValue;
}
