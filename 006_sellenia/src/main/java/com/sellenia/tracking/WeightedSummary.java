package com.sellenia.tracking;

import com.sellenia.math.CompactHistogram;

/**
 * An object of this class accumulates weighted samples. It records a
 * weighted mean, weighted variance and a histogram showing the
 * distribution of weighted variate values.
 * 
 */
public class WeightedSummary {
	// Temporaries used while accumulating.
	private float sumX = 0f;
	private float sumXSquared = 0f;
	private float weight = 0f;
	private float totalWeight = 0f;
	/**
	 * Start at the extremes so the first sample replaces both. -Float.MAX_VALUE is used because
	 * Float.MIN_VALUE is the smallest positive float, not the most negative.
	 */
	private float minValue = Float.MAX_VALUE;
	private float maxValue = -Float.MAX_VALUE;

	// Summary values
	CompactHistogram histogram = new CompactHistogram();
	private float mean;
	private float stdDev;
	private float variance;
	private float missingFraction;

	int index;
	int rank;

	double priorWeight = 1.0;
	double priorLimit = 1.0;

	/**
	 * Constructor.
	 * 
	 * @param index
	 *            Index of this summary.
	 */
	public WeightedSummary(final int index) {
		this.index = index;
	}

	/**
	 * Adds all items from another summary to this one.
	 * 
	 * @param other
	 *            Source information to be added.
	 */
	public void merge(WeightedSummary other, double weightMultiplier) {
		// A source with no total weight has nothing to add, so it is skipped whole. The sums and
		// totalWeight are scaled by weightMultiplier, while min and max are values rather than
		// weights and merge unscaled.
		if (other.totalWeight > 0f) {
			weight = (float) (weight + other.weight * weightMultiplier);
			sumX = (float) (sumX + other.sumX * weightMultiplier);
			sumXSquared = (float) (sumXSquared + other.sumXSquared
					* weightMultiplier);
			totalWeight = (float) (totalWeight + other.totalWeight
					* weightMultiplier);
			minValue = Math.min(minValue, other.minValue);
			maxValue = Math.max(maxValue, other.maxValue);
			histogram.add(other.histogram, weightMultiplier);
		}
	}

	/**
	 * Computes the mean, variance, standard deviation, missing fraction and
	 * the normalized histogram, based on previously accumulated samples.
	 * Without samples the mean, variance and min/max values become NaN.
	 */
	public void finish() {
		// Variance is E[x²] - mean². For example, samples 1 and 3 with weight 1 each give 10/2 -
		// 2² = 1.
		if (weight > 0f) {
			mean = sumX / weight;
			variance = sumXSquared / weight - mean * mean;
			stdDev = (float) Math.sqrt(variance);
		} else {
			mean = Float.NaN;
			variance = Float.NaN;
			stdDev = Float.NaN;
			minValue = Float.NaN;
			maxValue = Float.NaN;
		}
		// Share of total weight carried by NaN samples. For example, weight 3 of total 4 gives
		// 0.25. The histogram is smoothed and normalized only when something was added.
		if (totalWeight > 0f) {
			missingFraction = (float) (1.0 - weight / totalWeight);
			histogram.makeSmoother(5);
			histogram.normalize();
		} else {
			missingFraction = 1.0f;
		}
	}

	/**
	 * Gets the mean of the accumulated samples.
	 * 
	 * @return Average value.
	 */
	public double getMean() {
		return mean;
	}

	/**
	 * Gets fraction of values missing (NaN) in the accumulated sample
	 * population.
	 * 
	 * @return NaN fraction of all samples.
	 */
	public double getMissingFraction() {
		return missingFraction;
	}

	/**
	 * Adds a value to the population statistics recorded by this summary.
	 * 
	 * @param value
	 *            Value of the sample
	 * @param weight
	 *            Importance of this sample.
	 */
	public void add(float value, double weight) {
		// The sample weight also counts fully toward the total weight.
		addSample(value, weight, weight);
	}

	public void addSample(float value, double weight, double addToTotal) {
		// NaN values leave the sums, weight and extremes unchanged and only raise totalWeight.
		// This is what getMissingWeight and the missing fraction measure.
		if (!Float.isNaN(value)) {
			sumX += value * weight;
			sumXSquared += value * value * weight;
			this.weight += weight;
			minValue = Math.min(minValue, value);
			maxValue = Math.max(maxValue, value);
			histogram.addDouble(value, weight, addToTotal);
		} else {
			histogram.addTotal(addToTotal);
		}
		totalWeight += addToTotal;
	}

	/**
	 * The weight of the missing values this accumulator has processed.
	 * 
	 * @return Total weight minus the weight of non-missing samples.
	 */
	public double getMissingWeight() {
		return totalWeight - weight;
	}

	public double getWeight() {
		return weight;
	}

	public double getTotalWeight() {
		return totalWeight;
	}

	/**
	 * Indicates whether this accumulator has received at least one sample.
	 * 
	 * @return False if no samples have been add()ed so far.
	 */
	public boolean hasData() {
		return weight > 0f;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[Q=");
		buf.append(index);
		buf.append(",tot=");
		buf.append(totalWeight);
		buf.append(",avg=");
		buf.append(mean);
		buf.append("]");
		return buf.toString();
	}

	/**
	 * Groups and factors are paired by index, so factors needs at least as many entries as groups.
	 */
	public void mergeAll(WeightedSummary groups[], double factors[]) {
		for (int i = 0; i < groups.length; i++) {
			merge(groups[i], factors[i]);
		}
	}

	public int getIndex() {
		return index;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRank() {
		return rank;
	}

	public void setPriorWeight(double weight) {
		this.priorWeight = weight;
	}

	public void setPriorLimit(double limit) {
		this.priorLimit = limit;
	}

	/**
	 * @return Returns the sumX.
	 */
	public double getSumX() {
		return sumX;
	}

	/**
	 * @return Returns the sumXSquared.
	 */
	public double getSumXSquared() {
		return sumXSquared;
	}

	public CompactHistogram getHistogram() {
		return histogram;
	}
}
