/*
 * Tracks the running average, variance, standard deviation, count, minimum and maximum of a stream
 * of optionally weighted values. It does this by feeding each accepted value to three separate
 * calculators. update filters the input first, so all three calculators receive the same sequence
 * of values, and reset clears all three together. get bundles the current results into one
 * VarianceMinMax, while toString formats them along with the range.
 */
package com.sellenia.math.series;

import com.sellenia.util.text.TextUtil;

import java.text.DecimalFormat;

public class VarianceMinMaxCalculator {

    private final Variance statsCalculator = new Variance();
    private final MinimumCalculator minCalculator = new MinimumCalculator();
    private final MaximumCalculator maxCalculator = new MaximumCalculator();

    public void reset() {
        statsCalculator.reset();
        minCalculator.reset();
        maxCalculator.reset();
    }

    public void update(final double value) {
        // An unweighted value counts with weight 1.0.
        update(value, 1.0);
    }

    public void update(final double value, final double weight) {
        // A value or weight that is NaN or infinite, or a weight of zero or less, is dropped
        // without updating any calculator. This keeps min and max consistent with the weighted
        // statistics. The weight only affects the statistics; min and max see the bare value.
        if (Double.isFinite(value) && Double.isFinite(weight) && weight > 0) {
            statsCalculator.update(value, weight);
            minCalculator.update(value);
            maxCalculator.update(value);
        }
    }

    public boolean hasValue() {
        // True only when every one of the three calculators reports a value.
        return statsCalculator.hasValue() && minCalculator.hasValue() && maxCalculator.hasValue();
    }

    public VarianceMinMax get() {
        // The constructor argument order is average, variance, standard deviation, count, min,
        // max.
        return new VarianceMinMax(statsCalculator.getAverage(), statsCalculator.getVariance(), statsCalculator
                .getStandardDeviation(), statsCalculator.getCount(), minCalculator.getValue(), maxCalculator.getValue());
    }

    public double getMinValue() {
        return minCalculator.getValue();
    }

    public double getMaxValue() {
        return maxCalculator.getValue();
    }

    public double getAverage() {
        return statsCalculator.getAverage();
    }

    public double getVariance() {
        return statsCalculator.getVariance();
    }

    public double getStandardDeviation() {
        return statsCalculator.getStandardDeviation();
    }

    public double getCount() {
        return statsCalculator.getCount();
    }

    /** Gets range by subtracting current min value from current max value.
     *
     * @return max minus min if both are defined, NaN otherwise.
     */
    public double getRange() {
        final double max = maxCalculator.getValue();
        final double min = minCalculator.getValue();

        // If either end is NaN, the range is NaN; otherwise, for example, max 5 and min 2 give 3.
        if (Double.isNaN(max) || Double.isNaN(min)) {
            return Double.NaN;
        }
        else {
            return max - min;
        }
    }

    public String toString() {
        return toString(TextUtil.getDecimalFormat(2));
    }

    public String toString(final DecimalFormat f) {
        // All six figures use the same format, and the range is computed from the current min and
        // max.
        return "[avg:" + f.format(getAverage()) 
        		+ " var:" + f.format(getVariance()) 
        		+ " stdDev:" + f.format(getStandardDeviation()) 
        		+ " min:" + f.format(getMinValue()) 
        		+ " max:" + f.format(getMaxValue())
        		+ " range:" + f.format(getRange()) + "]";
    }
}
