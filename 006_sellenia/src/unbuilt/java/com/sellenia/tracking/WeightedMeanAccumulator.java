/*
 * Collects weighted contributions of slots at map points: it merges each slot into a target slot
 * and keeps running weighted sums of X, Y and the slot maximum.
 */
package com.sellenia.tracking;

import com.sellenia.math.series.Average;

class WeightedMeanAccumulator {
	double totalWeight;
	Average average;
	double weightedValueSum;
	double sumX;
	double sumY;
	SlotData target;
	final WeightedPositionEstimator owner;

	public WeightedMeanAccumulator(WeightedPositionEstimator estimator,
			SlotData slot) {
		this.owner = estimator;
		this.average = new Average();
		this.sumX = 0.0D;
		this.sumY = 0.0D;
		this.target = slot;
		this.totalWeight = 0.0D;
	}

	public void accumulate(SlotData slot, int i, TypedMapPoint point, double weight) {
		this.target.mergeFrom(slot, weight);
		this.average.update(i, weight);
		this.sumX += weight * point.getX();
		this.sumY += weight * point.getY();
		this.weightedValueSum += slot.maxValue() * weight;
		this.totalWeight += weight;
	}

	/**
	 * Returns sumX divided by totalWeight. Weights 1 and 3 at X values 2 and 6 give (2 + 18) / 4 =
	 * 5. Before any accumulate the result is 0/0, which is NaN.
	 */
	public double getMeanX() {
		return this.sumX / this.totalWeight;
	}

	public double getMeanY() {
		return this.sumY / this.totalWeight;
	}
}
