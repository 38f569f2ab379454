package com.sellenia.math.probability;

import java.util.ArrayList;
import java.util.List;

/**
 * A histogram of bins given by their start: each bin holds its value from its start up to the
 * start of the next bin.
 */
public class Histogram {

    private final List<double[]> bins = new ArrayList<double[]>();

    /** Adds the bin starting at x; bins are added in increasing order of x. */
    public void addBin(double x, double value) {
        bins.add(new double[] {x, value});
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        for (double[] bin : bins) {
            result.append(bin[0]).append(": ").append(bin[1]).append('\n');
        }
        return result.toString();
    }
}
