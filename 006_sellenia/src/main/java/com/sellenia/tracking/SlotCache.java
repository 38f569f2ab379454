package com.sellenia.tracking;

import java.util.Arrays;

// Written from its callers (SampleBuckets, SlotProbabilityEstimator): the slot values computed for one measurement.
/**
 * Value, tag, minimum, maximum and sign per slot for the measurement last loaded. Loading clears
 * the values (NaN: not computed).
 */
class SlotCache {

    ScoreLookup measurement;
    private final double[] values;
    private final int[] tags;
    private final double[] minValues;
    private final double[] maxValues;
    private final double[] signs;

    SlotCache(int quantityCount, int capacity) {
        values = new double[capacity];
        tags = new int[capacity];
        minValues = new double[capacity];
        maxValues = new double[capacity];
        signs = new double[capacity];
        load(null);
    }

    void load(ScoreLookup measurement) {
        this.measurement = measurement;
        Arrays.fill(values, Double.NaN);
    }

    void fill(double value) {
        Arrays.fill(values, value);
        Arrays.fill(minValues, value);
        Arrays.fill(maxValues, value);
        Arrays.fill(tags, 0);
        Arrays.fill(signs, 0.0);
    }

    boolean hasValue(int id) {
        return !Double.isNaN(values[id]);
    }

    double getValue(int id) {
        return values[id];
    }

    void setValue(int id, double value) {
        values[id] = value;
    }

    void setTag(int id, int tag) {
        tags[id] = tag;
    }

    double getMinValue(int id) {
        return minValues[id];
    }

    void setMinValue(int id, double value) {
        minValues[id] = value;
    }

    double getMaxValue(int id) {
        return maxValues[id];
    }

    void setMaxValue(int id, double value) {
        maxValues[id] = value;
    }

    void setSign(int id, double sign) {
        signs[id] = sign;
    }
}
