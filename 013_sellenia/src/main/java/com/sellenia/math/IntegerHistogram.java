package com.sellenia.math;

import com.sellenia.util.MaxScoreSelector;

import java.io.PrintStream;
import java.util.function.BiConsumer;

/**
 * This class represents a discrete probability density function that only contains
 * integer values. The values must lie in a small range to keep the memory
 * consumption reasonable. Uses an array of bins.
 * 
 */
public class IntegerHistogram {

	/**
	 * Tolerance for deciding that the percentile falls exactly on a border between two non-empty
	 * bins.
	 */
	private final static double EPSILON = 1e-6;

	/**
	 * bins[i] holds the weight of integer value first + i. A null array means nothing has been
	 * added yet.
	 */
	private double[] bins;
	private int first;
	private double sum; // total sum weight (cached)
	/**
	 * NaN means not computed. Every change made through add resets it.
	 */
	private double variance = Double.NaN;

	public IntegerHistogram() {
		this.bins = null;
		this.first = 0;
		this.sum = 0;
	}

	/** Creates a histogram using the given int-values as samples with weight 1 */
	public IntegerHistogram(final int[] values) {
		this();
		for (int i = 0; i < values.length; i++) {
			add(values[i], 1.0);
		}
	}

	/**
	 * The cached variance is not copied; the copy recomputes it on first use.
	 */
	public IntegerHistogram(final IntegerHistogram hist) {
		if (hist.bins == null) {
			this.bins = null;
		} else {
			int size = hist.bins.length;
			this.bins = new double[size];
			System.arraycopy(hist.bins, 0, this.bins, 0, size);
		}
		this.first = hist.first;
		this.sum = hist.sum;
	}

	public void reset() {
		this.bins = null;
		this.sum = 0;
		this.variance = Double.NaN;
	}

	/** Creates a histogram from a pdf. A similar (weighted) distribution is created */
	public IntegerHistogram(final PDF pdf) {
		double stdDev = pdf.getStandardDeviation();
		// A NaN or zero spread gives a single bin at the expected value, truncated toward zero:
		// 2.7 gives 2, and -2.7 gives -2.
		if (Double.isNaN(stdDev) || stdDev == 0) {
			// If standard deviation is zero, we can take any extreme value as
			// we know all extreme values of a constant/dirac distribution
			final int v = (int) pdf.getExpectedValue();
			// The one-bin array and first are set before add, so add finds the value already in
			// range.
			this.bins = new double[1];
			this.first = v;
			this.sum = 0;
			add(v, 1.0);
		} else {
			// Omitting 1% of the distribution on the left and right side
			final int v1 = (int) Math.floor(pdf.getPercentile(0.01));
			final int v2 = (int) Math.ceil(pdf.getPercentile(0.99));
			this.bins = new double[v2 - v1 + 1];
			this.first = v1;
			this.sum = 0;
			for (int v = v1; v <= v2; v++) {
				double p = pdf.getProbability(v - 0.5, v + 0.5);
				add(v, p);
			}
		}
	}

	/** Returns the general expected value of the PDF. */
	public double getExpectedValue() {
		return getAverage();
	}

	/** Returns the standard deviation of the PDF. */
	public double getStandardDeviation() {
		return Math.sqrt(getVariance());
	}

	/** Returns the variance of the PDF. */
	public double getVariance() {
		if (isEmpty()) {
			return 0;
		}

		// scale leaves this cache alone, since multiplying every weight by the same factor does
		// not change the variance.
		if (Double.isNaN(this.variance)) {
			double a = getAverage();
			double diffSum = 0;
			double wsum = 0;
			for (int b = 0; b < this.bins.length; b++) {
				double v = this.first + b;
				double w = this.bins[b];
				double d = v - a;
				diffSum += (d * d) * w;
				wsum += w;
			}
			if (wsum > 0) {
				this.variance = diffSum / wsum;
			}
		}
		return this.variance;
	}

	public boolean isEmpty() {
		return this.bins == null || this.sum <= 0;
	}

	/** @return the total sum of weights */
	public double getSum() {
		return this.sum;
	}

	public int getBinCount() {
		return this.bins != null ? this.bins.length : 0;
	}

	public int getBinValue(final int binIndex) {
		return this.first + binIndex;
	}

	/** Returns the probability of the given value occuring */
	public double getValueProb(final int value) {
		int binIndex = getBinIndex(value);
		if (binIndex >= 0) {
			return getBinProb(binIndex);
		}
		return 0;
	}

	/** Returns the probability of the given value being in the given bin */
	private double getBinProb(final int binIndex) {
		if (binIndex >= 0 && binIndex < this.bins.length) {
			// Divided by sum, so this is a probability, not the raw weight that getBinHeight
			// returns.
			return this.bins[binIndex] / this.sum;
		}
		return 0;
	}

	/** Returns the height of given bin. */
	double getBinHeight(final int binIndex) {
		if (binIndex >= 0 && binIndex < this.bins.length) {
			return this.bins[binIndex];
		}
		return 0;
	}

	/** Normalizes the histograms so that the total sum of weights becomes 1 */
	public void normalize() {
		// Empty histograms and those already summing to 1 are left untouched.
		if (this.sum > 0 && this.sum != 1.0) {
			scale(1.0 / this.sum);
		}
	}

	public void scaleTo(double desiredSum) {
		if (this.sum > 0) {
			scale(desiredSum / this.sum);
		}
	}

	public void scale(double weight) {
		this.sum *= weight;
		if (this.bins != null) {
			for (int i = 0; i < this.bins.length; i++) {
				this.bins[i] *= weight;
			}
		}
	}

	/** Returns the value of the lowest bin */
	public double getMinimum() {
		// This is the lowest bin, which can have zero weight when the histogram was built from a
		// PDF.
		return this.sum > 0 ? this.first : Double.NaN;
	}

	/** Returns the value of the highest bin */
	public double getMaximum() {
		return this.bins != null && this.sum > 0 ? (this.first + this.bins.length - 1) : Double.NaN;
	}

	/** Returns the average of the PDF. */
	public double getAverage() {
		if (isEmpty()) {
			return Double.NaN;
		}
		double wsum = 0;
		for (int i = 0; i < this.bins.length; i++) {
			wsum += (this.first + i) * this.bins[i];
		}
		return wsum / this.sum;
	}

	/** Returns the median of the distribution: 50th percentile */
	public double getMedian() {
		return getPercentile(0.5);
	}

	/**
	 * Returns the p'th percentile constant.
	 * @param p a probability between 0 and 1 to select the percentile
	 */
	public double getPercentile(final double p) {
		// p outside [0, 1] gives NaN, and p = 0 gives the lowest bin.
		if (isEmpty() || p < 0 || p > 1) {
			return Double.NaN;
		}
		if (p <= 0) {
			return this.first;
		}
		// Walks the non-zero bins until adding the next one would exceed sum * p. For example,
		// first = 5 and bins {1, 1} with p = 0.5 give limit 1: the walk stops at k = 1 with
		// lowerSum 1 and upperSum 1. The limit lies exactly between the two bins, so the result is
		// 5.5.
		double limit = this.sum * p;
		double lowerSum = 0;
		int k = -1;
		int prevIWithValue = -1;
		for (int i = 0; i < this.bins.length; i++) {
			if (this.bins[i] != 0) {
				if (lowerSum + this.bins[i] > limit) {
					k = i;
					break;
				}
				lowerSum += this.bins[i];
				prevIWithValue = i;
			}
		}
		if (k >= 0) {
			double upperSum = 0;
			for (int i = k; i < this.bins.length; i++) {
				if (this.bins[i] != 0) {
					upperSum += this.bins[i];
				}
			}
			if (Math.abs(lowerSum - limit) < EPSILON && Math.abs(upperSum - (this.sum - limit)) < EPSILON) {
				// in this case the percentile is in the middle between the
				// current and the earlier bin with a non-zero value
				return (this.first + prevIWithValue + this.first + k) / 2.0;
			} else {
				// in this case the percentile is inside this bin
				return this.first + k;
			}
		} else {
			// Reached only when no bin pushes the sum past the limit, for example when p = 1.
			return this.first + this.bins.length - 1;
		}
	}

	int getBinIndex(final int value) {
		if (this.bins != null && value >= this.first && value < this.first + this.bins.length) {
			return value - this.first;
		} else {
			return -1;
		}
	}

	/** Returns the PDF sum for the given value. */
	public double getValueSum(int value) {
		if (this.bins != null && value >= this.first && value < this.first + this.bins.length) {
			return this.bins[value - this.first];
		} else {
			return 0;
		}
	}

	/**
	 * Grows the array so that value has a bin, and returns its index; new bins start at zero. For
	 * example, with first = 5 and three bins (values 5 to 7), value 2 gives six bins, first = 2
	 * and index 0. Value 10 instead gives six bins and index 5.
	 */
	private int getBinIndexAndReserveSpace(final int value) {
		if (this.bins == null) {
			this.bins = new double[1];
			this.bins[0] = 0;
			this.first = value;
			return 0;
		} else if (value < this.first) {
			// Extra bins required at the beginning
			final int more = this.first - value;
			final double[] arr = new double[this.bins.length + more];
			for (int i = 0; i < more; i++) {
				arr[i] = 0;
			}
			for (int i = 0; i < this.bins.length; i++) {
				arr[more + i] = this.bins[i];
			}
			this.bins = arr;
			this.first = value;
			return 0;
		} else if (value >= this.first + this.bins.length) {
			// Extra bins required at the end
			final int more = value - (this.first + this.bins.length) + 1;
			final double[] arr = new double[this.bins.length + more];
			for (int i = 0; i < more; i++) {
				arr[this.bins.length + i] = 0;
			}
			for (int i = 0; i < this.bins.length; i++) {
				arr[i] = this.bins[i];
			}
			this.bins = arr;
			return this.bins.length - 1;
		} else {
			return value - this.first;
		}
	}

	public void add(final int val, final double weight) {
		// Non-finite and non-positive weights are dropped, so every bin and sum stay finite and
		// non-negative.
		if (Double.isFinite(weight) && weight > 0) {
			int index = getBinIndexAndReserveSpace(val);
			this.bins[index] += weight;
			this.sum += weight;
			this.variance = Double.NaN;
		}
	}

	public boolean isOK() {
		return !Double.isNaN(this.sum);
	}

	/** Adds all values from the given histogram with the given weight applied */
	public void add(final IntegerHistogram hist, final double weight) {
		if (Double.isNaN(weight) || weight <= 0 || !hist.isOK()) {
			return;
		}

		if (hist.bins != null) {
			for (int i = 0; i < hist.bins.length; i++) {
				int val = hist.first + i;
				double more = hist.bins[i] * weight;
				int index = getBinIndexAndReserveSpace(val);
				this.bins[index] += more;
				this.sum += more;
			}
			// Only a non-empty source changes the bins, so only then is the cached variance
			// cleared.
			this.variance = Double.NaN;
		}
	}

	/** Adds all values from the given histogram with a weight of 1 */
	public void add(final IntegerHistogram hist) {
		add(hist, 1.0);
	}

	/** Computes the mode of the distribution pdf. Multiple modes not supported. */
	public Integer getMode() {
		if (this.bins == null) {
			return null;
		}
		MaxScoreSelector<Integer> selector = new MaxScoreSelector<>();
		for (int b = 0; b < this.bins.length; b++) {
			selector.update(b, this.bins[b]);
		}
		if (selector.hasValue()) {
			// The selector reports a bin index; adding first turns it back into a value.
			return this.first + selector.get().intValue();
		} else {
			return null;
		}
	}

	/** Returns the largest bin height, for plotting the histogram. */
	public double getMaxBinHeight() {
		if (this.bins == null) {
			return 0;
		}
		double hiscore = 0;
		for (int b = 0; b < this.bins.length; b++) {
			hiscore = Math.max(hiscore, this.bins[b]);
		}
		return hiscore;
	}

	public void forEach(BiConsumer<Integer, Double> consumer) {
		if (this.bins == null || this.bins.length == 0) {
			return;
		}
		for (int b = 0; b < this.bins.length; b++) {
			// Zero-weight bins, such as gaps created when the array grows, are not reported.
			if (this.bins[b] > 0) {
				consumer.accept(this.first + b, this.bins[b]);
			}
		}
	}

	/** An utility class for directly accessing the data in the histogram for printing it out */
	public static class IntegerHistogramUtil {
		/** Prints out the histogram in format "value relativeProb" for each value */
		public static void print(IntegerHistogram hist, PrintStream out) {
			print(hist, out, 1.0, false);
		}

		// CHECKSTYLE:OFF
		public static void print(IntegerHistogram hist, PrintStream out, double binSize, boolean printCounts) {
			if (hist.bins == null || hist.sum == 0) {
				return;
			}
			if (printCounts) {
				// Zero rows half a bin before the first value and after the last close the outline
				// for plotting. Value v is drawn at (v + 0.5) * binSize; for example, binSize 2
				// and first 3 start at 5.0, then 7.0.
				out.println((hist.first - 0.5) * binSize + "\t0\t0");
				for (int i = 0; i < hist.bins.length; i++) {
					out.println((hist.first + i + 0.5) * binSize + "\t" + hist.bins[i] / hist.sum + "\t" + hist.bins[i]);
				}
				out.println((hist.first + hist.bins.length + 0.5) * binSize + "\t0\t0");
			} else {
				out.println((hist.first - 0.5) * binSize + "\t0");
				for (int i = 0; i < hist.bins.length; i++) {
					out.println((hist.first + i + 0.5) * binSize + "\t" + hist.bins[i] / hist.sum);
				}
				out.println((hist.first + hist.bins.length + 0.5) * binSize + "\t0");
			}
		}
		// CHECKSTYLE:ON
	}

	/** @return a textual representation of the histogram */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[" + this.first + "/" + getAverage() + "/" + this.sum + ":");
		if (this.bins == null) {
			buf.append("null");
		} else
			for (int i = 0; i < this.bins.length; i++) {
				// Weights are truncated to int here, so fractional weights such as normalized ones
				// print as 0.
				buf.append(" " + (int) this.bins[i]);
			}
		buf.append("]");
		return buf.toString();
	}

	public int sizeBytes() {
		// Size estimate in bytes: 28 plus 8 for each bin plus 8 more. For example, 10 bins give
		// 116.
		return 28 + 8 * (1 + (this.bins != null ? this.bins.length : 0));
	}
}
