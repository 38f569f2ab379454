package com.sellenia.math;

import com.sellenia.util.text.TextUtil;

import java.io.PrintStream;
import java.text.DecimalFormat;

/**
 * values holds bin boundaries, so n boundaries describe n - 1 bins. total is the sample weight the
 * histogram was built from.
 */
public class EqualFrequencyHistogram {
    private double[] values;
    private double total;
    /**
     * NaN marks a value that has not been computed or set yet.
     */
    private double average = Double.NaN;
    private double maximum = Double.NaN;
    private double missingProbability = Double.NaN;

    public static final EqualFrequencyHistogram EMPTY = new EqualFrequencyHistogram();

    public EqualFrequencyHistogram() {
        this.values = new double[0];
        this.total = 0;
    }

    /**
     * 
     * @param values
     *            array of bin boundaries.
     * @param total
     *            total number of samples used to create the histogram.
     */
    public EqualFrequencyHistogram(final double[] values, final double total) {
        // TODO: add sanity check on the values. They should be sorted.
        if (values == null) {
            throw new IllegalArgumentException("Values must not be null.");
        }
        this.values = values;
        this.total = total;
    }

    public int getBinCount() {
        // values is never null after construction, so an empty array gives -1 here.
        return this.values != null ? this.values.length - 1 : 0;
    }

    public double getTotal() {
        return this.total;
    }

    /**
     * 
     * @return sorted array of bin boundaries.
     */
    public double[] getValues() {
        return this.values;
    }

    public void printRow(final PrintStream out) {
        // The total is scaled by 1000 and truncated, so 0.0125 prints as 12. Boundaries are also
        // truncated toward zero.
        out.print((int) (1000 * this.total));
        if (this.values != null) {
            for (int i = 0; i < this.values.length; i++) {
                out.print("\t" + (int) this.values[i]);
            }
        }
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final DecimalFormat format = TextUtil.getDecimalFormat(3);
        for (int i = 0; i < this.values.length; i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append(format.format(this.values[i]));
        }
        buf.append("/");
        buf.append(format.format(this.total));
        return buf.toString();
    }

    public double getMedian() {
        // Middle boundary; an even count takes the upper one, for example index 2 of 4. Throws on
        // an empty array.
        return this.values[this.values.length / 2];
    }

    public double getAverage() {
        // Computed on the first call with total > 0 and kept afterwards; update and setTotal do
        // not clear it.
        if (Double.isNaN(this.average) && this.total > 0) {
            initAverage();
        }
        return this.average;
    }

    public void initAverage() {
        double sum = 0;
        for (int i = 0; i < this.values.length; i++) {
            sum += this.values[i];
        }
        // Mean of the boundaries, not of the samples: {1, 2, 6} gives 3.
        this.average = sum / this.values.length;
    }

    public double getMaximum() {
        if (Double.isNaN(this.maximum) && this.total > 0) {
            // The last boundary is the largest only while values stays sorted.
            this.maximum = this.values[this.values.length - 1];
        }
        return this.maximum;
    }

    public void update(final EqualFrequencyHistogram h, final double prob) {
        for (int i = 0; i < this.values.length; i++) {
            // h must have at least as many boundaries as this histogram. Each boundary is moved by
            // h's boundary times prob.
            this.values[i] += h.values[i] * prob;
        }
        this.total += h.total * prob;
        // Math.max returns NaN if either argument is NaN, so an unset maximum stays NaN here.
        this.maximum = Math.max(this.maximum, h.getMaximum());
    }

    public void setTotal(final double total) {
        this.total = total;
    }

    /**
     * The missing observations are concentrated at the lowest end of the histogram. The missing probability reflects
     * the probability of those observations to occur.
     * 
     * @return double
     */
    public double getMissingProbability() {
        return this.missingProbability;
    }

    /**
     * 
     * @param p
     *            double
     */
    public void setMissingProbability(final double p) {
        this.missingProbability = p;
    }

    public void setMaximum(final double maximum) {
        this.maximum = maximum;
    }

    /** Combines two equal frequency histograms using the given weight 'w' (0<=w<=1) */
    public static EqualFrequencyHistogram combine(final EqualFrequencyHistogram h1, final EqualFrequencyHistogram h2,
            final double w) {
        // The histogram returned here is one of the inputs itself, not a new one, so later changes
        // to it affect the caller's object.
        if (h1.values == null || h1.values.length == 0 || h2.values == null || h2.values.length == 0) {
            // In this case the weight is used for selecting the other histogram
            return w <= 0.5 ? h2 : h1;
        }
        // Length comes from h1, so h2 must have at least as many boundaries. With w = 0.25,
        // boundaries 10 and 20 blend to 17.5.
        final double[] v = new double[h1.values.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = h1.values[i] * w + h2.values[i] * (1.0 - w);
        }
        return new EqualFrequencyHistogram(v, h1.total * w + h2.total * (1.0 - w));
    }
}
