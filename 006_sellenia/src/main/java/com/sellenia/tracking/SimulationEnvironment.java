// Written from its callers (TrackingAlgorithmFactory, SeededRandomSource, FilterState, SimulationContext): no part holds it.
package com.sellenia.tracking;

import java.util.Random;

/**
 * Fixed sequences of random numbers drawn once from a generator: Gaussians, uniforms in [0, 1)
 * and non-negative ints, each of the same length. SeededRandomSource steps through them.
 */
public class SimulationEnvironment {

    public final int length;

    public final double[] gaussians;

    public final double[] uniforms;

    public final int[] ints;

    public SimulationEnvironment(Random generator) {
        this(generator, 65536);
    }

    public SimulationEnvironment(Random generator, int length) {
        this.length = length;
        gaussians = new double[length];
        uniforms = new double[length];
        ints = new int[length];
        for (int i = 0; i < length; i++) {
            gaussians[i] = generator.nextGaussian();
            uniforms[i] = generator.nextDouble();
            ints[i] = generator.nextInt(Integer.MAX_VALUE);
        }
    }
}
