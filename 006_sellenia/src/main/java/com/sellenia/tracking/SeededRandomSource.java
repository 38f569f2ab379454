/*
 * Replays precomputed values from a SimulationEnvironment's gaussian, uniform and int arrays. Each
 * stream has its own cursor that wraps at the environment's length. Each next call advances its
 * cursor before reading, so the first value returned is element 1. reseed sets all three cursors
 * to seed modulo length, making later sequences repeatable.
 */
package com.sellenia.tracking;

import java.util.Random;

public class SeededRandomSource {

    private SimulationEnvironment source;
    private int gaussianIndex = 0;
    private int intIndex = 0;
    private int uniformIndex = 0;

    public SeededRandomSource() {
        this(new Random());
    }

    public SeededRandomSource(Random generator) {
        source = new SimulationEnvironment(generator);
    }

    public SeededRandomSource(SimulationEnvironment s) {
        this.source = s;
    }

    public double nextGaussian() {
        ++gaussianIndex;
        if (gaussianIndex >= source.length) {
            gaussianIndex = 0;
        }
        return source.gaussians[gaussianIndex];
    }

    public double nextUniform() {
        ++uniformIndex;
        if (uniformIndex >= source.length) {
            uniformIndex = 0;
        }
        return source.uniforms[uniformIndex];

    }

    public int nextInt() {
        ++intIndex;
        if (intIndex >= source.length) {
            intIndex = 0;
        }
        return source.ints[intIndex];
    }

    public int nextBounded(int range) {
        // Java's remainder takes the sign of the drawn int, so negative ints give negative
        // results; a range of zero throws ArithmeticException.
        return nextInt() % range;
    }

    public void reseed(int seed) {
        gaussianIndex = seed % source.length;
        intIndex = seed % source.length;
        uniformIndex = seed % source.length;
    }
}
