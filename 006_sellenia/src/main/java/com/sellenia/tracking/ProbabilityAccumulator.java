package com.sellenia.tracking;

import com.sellenia.math.WeightFunction;
import com.sellenia.math.util.Marker;
import com.sellenia.math.weight.ConstantWeightFunction;

/**
 * The idea is to divide probabilities to smaller time slots and
 * calculate the weighted histogram of signal strengths for each of
 * the time slots by using the probabilities. 
 *
 */
public class ProbabilityAccumulator implements SampleFilter {

	/**
	 * One bucket per histogram index. Each sample's signal is weighted by the probability mass of
	 * the time interval it stands for, and the interval boundaries are the midpoints between
	 * consecutive samples.
	 */
	private RunningWeightedStats[] histograms;
	private long[] timestamps;
	private double[] accumulatedProbs;
	private double[] signalValues;
	private double[] weights;
	private Marker marks;
	private long referenceTime;
	private ProbabilityModel model;
	private WeightFunction weightFunction;
	private static final WeightFunction defaultWeightFunction = new ConstantWeightFunction(1.0);

	public ProbabilityAccumulator(int histogramCount) {
		marks = new Marker(histogramCount);
		histograms = new RunningWeightedStats[histogramCount];

		timestamps = new long[histogramCount];
		signalValues = new double[histogramCount];
		accumulatedProbs = new double[histogramCount];

		weights = new double[histogramCount];

		for (int i = 0; i < histograms.length; i++) {
			histograms[i] = new RunningWeightedStats();
		}
	}

	public void accumulate(SampleRingBuffer buffer, long referenceTime, ProbabilityModel model, WeightFunction weightFunction) {
		
		// A null weight function means every sample gets weight 1.0.
		if(weightFunction == null) {
			weightFunction = defaultWeightFunction;
		}
		this.weightFunction = weightFunction;
		// Clearing the marks makes accept reset each bucket lazily on its first sample.
		this.marks.clear();
		this.model = model;
		this.referenceTime = referenceTime;
		
		// Bucket numbers from the buffer must be below histogramCount.
		buffer.forEachInRange(referenceTime - model.halfWindow, referenceTime + model.halfWindow, this);
		
		int count = this.marks.getMarkedCount();
		
		// The last sample of each bucket is still pending here; it gets the mass from its own time
		// up to slotSpan later, capped at maxOffset.
		for (int i = 0; i < count; i++) {
			int index = this.marks.getMarked(i);
			
			long time = this.timestamps[index];
			// Milliseconds become seconds: a sample 1500 ms before the reference gives -1.5.
			double time_d = (time - referenceTime) / 1000.0;
			double probability = model.distribution.getProbability(time_d, Math.min(time_d + model.slotSpan, model.maxOffset));

			this.histograms[index].add(this.signalValues[index], this.accumulatedProbs[index] + probability);
		}
	}

	public RunningWeightedStats getHistogram(int affectedHistogram) {
		
	
		// Returns null for a bucket that got no sample in the last accumulate.
		if (this.marks.hasMark(affectedHistogram))
			return this.histograms[affectedHistogram];
		else
			return null;
	}

	public double getWeight(int affectedHistogram) {
		return this.weights[affectedHistogram];
	}

	public Marker getMarks() {
		return this.marks;
	}

	@Override
	public boolean accept(long timestamp, int bucketNumber, float signalValue) {
		
		double time_d = (timestamp - referenceTime) / 1000.0;
		// First, if this bucket has not yet been touched, initialize it, and the data
		if (!this.marks.hasMark(bucketNumber)) {
			this.marks.setMark(bucketNumber);
			this.histograms[bucketNumber].reset();
			this.weights[bucketNumber] = this.weightFunction.getWeight(time_d);
			this.timestamps[bucketNumber] = timestamp;
			this.signalValues[bucketNumber] = signalValue;
			this.accumulatedProbs[bucketNumber] = this.model.distribution.getProbability(Math.max(time_d - this.model.slotSpan, -this.model.maxOffset), time_d);
		} else {
			// extract the middle point probability between the current sample and the existing (stored) data
			double lastTime_d = (this.timestamps[bucketNumber] - referenceTime) / 1000.0;
			// The stored sample is treated as the earlier one. With the stored sample at -2.0 s,
			// the new one at -1.0 s and slotSpan 2, the midpoint is -1.5, so the stored sample
			// adds mass over [-2.0, -1.5] and the new one starts at [-1.5, -1.0].
			double middleTime = (time_d + lastTime_d) / 2.0;

			double midProbability = this.model.distribution.getProbability(lastTime_d, Math.min(lastTime_d + this.model.slotSpan, middleTime));
			// the accumulated probs array contains the probability sum from the last but one 
			// value to the last, so that it can be added to the last but one signal strength
			this.histograms[bucketNumber].add(this.signalValues[bucketNumber], this.accumulatedProbs[bucketNumber] + midProbability);

			// Finally, rollover in preparation for the new sample
			this.timestamps[bucketNumber] = timestamp;
			this.signalValues[bucketNumber] = signalValue;
			this.accumulatedProbs[bucketNumber] = this.model.distribution.getProbability(Math.max(middleTime, time_d - this.model.slotSpan), time_d);
			// A bucket's weight is the largest weight over all its samples.
			this.weights[bucketNumber] = Math.max(this.weights[bucketNumber], this.weightFunction.getWeight(time_d));
		
		}

		return true;
	}


}
