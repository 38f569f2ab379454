/*
 * Collects timing and criterion figures for one floor optimization run. A total delay and the
 * criterion values before and after are set directly. Per-step delays and gains are kept in two
 * parallel lists indexed by step number. Readers get 0 for a step index outside a list, and the
 * step count comes from the delay list alone.
 */
package com.sellenia.engine;

import com.sellenia.planning.facade.FloorOptimizationRunStatistics;

import java.util.ArrayList;

public class FloorOptimizationStatistics implements FloorOptimizationRunStatistics {

	private double optimizationDelayMs;
	/**
	 * Holds boxed Double values that the per-step getter casts back, so entries should only come
	 * from addOptimizationDelayMs.
	 */
	private ArrayList optimizationDelaysMsPerStep = new ArrayList();
	private double criteriaValueBeforeOptimization;
	private double criteriaValueAfterOptimization;
	private ArrayList optimizationGainsPerStep = new ArrayList();

	public double getOptimizationCriteriaValueAfterOptimization() {
		return criteriaValueAfterOptimization;
	}

	public double getOptimizationCriteriaValueBeforeOptimization() {
		return criteriaValueBeforeOptimization;
	}

	public double getOptimizationDelayMs() {
		return optimizationDelayMs;
	}

	public double getOptimizationDelayMs(int index) {
	    if (index < 0 || index >= optimizationDelaysMsPerStep.size())
	        return 0.;
		return ((Double)optimizationDelaysMsPerStep.get(index)).doubleValue();
	}

	public double getOptimizationGain(int index) {
	    if (index < 0 || index >= optimizationGainsPerStep.size())
            return 0.;
		return ((Double)optimizationGainsPerStep.get(index)).doubleValue();
	}

	/**
	 * Counts delay entries only, so a step with a gain but no delay is not counted.
	 */
	public int getWorkstepCount() {
		return optimizationDelaysMsPerStep.size();
	}

	public void setOptimizationCriteriaValueBeforeOptimization(double value) {
		this.criteriaValueBeforeOptimization = value;
	}

	public void setOptimizationCriteriaValueAfterOptimization(double value) {
		criteriaValueAfterOptimization = value;
	}

	public void setOptimizationDelayMs(double delay) {
		this.optimizationDelayMs = delay;
	}


	/**
	 * ArrayList.add(index, value) inserts and shifts later entries. Step must lie between 0 and
	 * the current size or IndexOutOfBoundsException is thrown, so steps are expected in order 0,
	 * 1, 2 and so on.
	 */
	public void addOptimizationDelayMs(int step, double delay) {
		optimizationDelaysMsPerStep.add(step, Double.valueOf(delay));
	}

	public void addOptimizationGain(int step, double gain) {
		optimizationGainsPerStep.add(step, Double.valueOf(gain));
	}

}
