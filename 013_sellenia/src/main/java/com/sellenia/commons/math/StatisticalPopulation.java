package com.sellenia.commons.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StatisticalPopulation {
    
    private final List<Double> values;
    
    /**
     * expectedSize only sets the initial capacity; the population starts empty.
     */
    public StatisticalPopulation(int expectedSize) {
        this(new ArrayList<Double>(expectedSize));
    }
    
    public StatisticalPopulation() {
        this(new ArrayList<Double>());
    }
    
    private StatisticalPopulation(List<Double> values) {
        this.values = values;
    }

    public int size() {
        return values.size();
    }

    public void add(double value) {
        values.add(value);
    }

    /** Returns the arithmetic mean of the values.
     * 
     * @return Mean of the values or NaN if there are no values.
     */
    public double mean() {
        if (size() == 0) {
            return Double.NaN;
        }
        return sum() / size();
    }
    
    /** Returns the variance of the values
     * 
     * @return Variance of the values or NaN if there are no values.
     */
    public double variance() {
        if (size() == 0) {
            return Double.NaN;
        }
        double sumOfSquaresOfDeviations = 0;
        double mean = mean();
        for (double value : values) {
            double deviation = value - mean;
            sumOfSquaresOfDeviations += deviation * deviation;
        }
        // Divides by n, not n - 1. For example, 1, 2 and 3 have mean 2, squared deviations summing
        // to 2, and variance 0.667.
        return sumOfSquaresOfDeviations / size();
    }
    
    /** Returns the sum of the values.
     * 
     * @return Sum of the values or zero if no values.
     */
    public double sum() {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum;
    }
    
    /** Returns the minimum of the values.
     * 
     * @return Minimum of the values or NaN if there are no values.
     */
    public double min() {
        double min = Double.NaN;
        Iterator<Double> iter = values.iterator();
        if (iter.hasNext()) {
            min = iter.next();
            while (iter.hasNext()) {
                double value = iter.next();
                // A comparison with NaN is always false, so a NaN first value is returned as is
                // and later NaNs are ignored. The same holds in max.
                if (value < min) {
                    min = value;
                }
            }
        }
        return min;
    }
    
    /** Returns the maximum of the values.
     * 
     * @return Maximum of the values or NaN if there are no values.
     */
    public double max() {
        double max = Double.NaN;
        Iterator<Double> iter = values.iterator();
        if (iter.hasNext()) {
            max = iter.next();
            while (iter.hasNext()) {
                double value = iter.next();
                if (value > max) {
                    max = value;
                }
            }
        }
        return max;
    }
    
    /** Returns the median of the values.
     * 
     * @return Median of the values or NaN if there are no values.
     */
    public double median() {
        if (size() == 0) {
            return Double.NaN;
        }
        // A copy is sorted so that the stored insertion order is left unchanged.
        List<Double> sortedValues = new ArrayList<Double>(values);
        Collections.sort(sortedValues);
        int index = size() / 2;
        // An even size averages the two middle values: {1, 3, 5, 7} gives index 2 and (3 + 5) / 2
        // = 4. An odd size takes the middle value: {1, 3, 5} gives 3.
        if (size() % 2 == 0) {
            return (sortedValues.get(index - 1) + sortedValues.get(index)) / 2;
        }
        return sortedValues.get(index);
    }
}
