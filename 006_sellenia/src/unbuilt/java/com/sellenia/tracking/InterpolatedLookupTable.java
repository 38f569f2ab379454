/*
 * Answers one- and two-argument lookups from precomputed arrays. Each argument is rounded to the
 * nearest index after offset is subtracted, and neighbouring entries are not blended.
 */
package com.sellenia.tracking;

public class InterpolatedLookupTable implements Interpolator {
    int defaultLevel;
    double defaultValue;
    double[] rowValues;
    double[] values;
    double[] lookupValues;
    double[][] table;
    int offset;
    int size;

    public InterpolatedLookupTable() {
        this.defaultLevel = -95;
    }

    /**
     * NaN maps to 0, and other values are clamped into 0 to size - 1. Example: with offset -100
     * and size 100, -95.4 goes to 5, -300 to 0 and 10 to 99.
     */
    private int toIndex(double value) {
        if (Double.isNaN(value)) {
            return 0;
        }
        int index = (int) Math.round(value - (double) this.offset);
        if (index < 0) {
            return 0;
        }
        if (index >= this.size) {
            return this.size - 1;
        }
        return index;
    }

    @Override
    public double evaluatePair(double x, double y) {
        if (Double.isNaN(x)) {
            return this.defaultValue;
        }
        return this.rowValues[this.toIndex(x)];
    }

    @Override
    public double evaluate(double x) {
        if (Double.isNaN(x)) {
            return this.defaultValue;
        }
        return this.values[this.toIndex(x)];
    }

    @Override
    public double evaluateDerivative(double x, double y) {
        // A NaN argument falls back to a one-dimensional lookup: values by y when x is NaN, and
        // rowValues by x when y is NaN.
        if (Double.isNaN(x)) {
            return this.evaluate(y);
        }
        if (Double.isNaN(y)) {
            return this.evaluatePair(x, Double.NaN);
        }
        int xIndex = this.toIndex(x);
        int yIndex = this.toIndex(y);
        return this.table[xIndex][yIndex];
    }

    @Override
    public double derivative(double a) {
        // NaN is not special here and reads entry 0.
        int aIndex = this.toIndex(a);
        return this.lookupValues[aIndex];
    }
}
