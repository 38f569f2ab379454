/*
 * Holds one double per index, with NaN marking an index that has no value; a new instance and each
 * reset() leave every slot NaN.
 */
package com.sellenia.engine;

import java.util.Arrays;

public class SignalValues {

    protected double[] values;

    protected SignalValues(int size) {
        values = new double[size];
        reset();
    }

    public void reset() {
        Arrays.fill(values, Double.NaN);
    }



    public void setValue(int index, double value) {
        values[index] = value;
    }

    public double getValue(int index) {
        return values[index];
    }
}
