package com.sellenia.tracking;

import java.util.Arrays;

/**
 * Fills the first array with a uniform value based on the size of the first
 * cell and the second array with 0.5.
 */
class UniformStateInitializer implements ArrayProcessor {

    /**
     * Creates a new object for uniform prior (equal probability) distribution.
     */
    UniformStateInitializer(ParticleFilter source, WeightedItems[] particles) {
        this.source = source;
        this.cells = particles;
        // Uses only the first cell's size, e.g. a size of 8 gives 0.125. An empty array throws,
        // and a size of 0 gives Infinity.
        this.uniformValue = 1.0 / cells[0].size();
    }

    @Override
    public void process(double[] data1, double[] data2, TimeSeries signals, FilterState state) {
        
        Arrays.fill(data1, uniformValue);
        // The second array is set to 0.5 whatever the cells hold.
        Arrays.fill(data2, 0.5);
    }
    
    final WeightedItems[] cells;
    final ParticleFilter source;
    
    private final double uniformValue; 
}
