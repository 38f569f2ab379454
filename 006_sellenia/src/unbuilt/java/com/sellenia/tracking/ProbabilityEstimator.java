/*
 * Scores position candidates for the analysis framework, keeping per-candidate state in
 * PositionEstimator3 models that createModel binds to this engine. The constructor takes a
 * probability builder and globally shared importance and gain objects from the object factory.
 * prepare builds lookup functions from the input, sizes the row and column accumulators to its
 * height and width, and visits every slot entry with a ProbabilityVisitor. The scoring methods
 * read each model's LogWeightAccumulator, and useSqrtScore picks the formula for both likelihood
 * and belief.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.progress.SingleTaskProgressListener;

public class ProbabilityEstimator implements AnalysisEngine {
	
	public ProbabilityEstimator(
		ObjectFactoryService objectFactoryService,
		NaProbabilityConfiguration owner) {
		this.objectFactoryService = objectFactoryService;
		this.owner = owner;
		this.probabilityBuilder = (PositionCandidateSource)
			objectFactoryService.createObject("QuantityProbabilityFunctionBuilder");
			
		this.quantityImportance = (IndexedValueSource) objectFactoryService.getSharedObject(
			"QuantityImportance", ObjectFactoryService.SharingLevel.GLOBAL);
		this.gainFunction = (QuantityGainFunction) objectFactoryService.getSharedObject(
			"QuantityGainFunction", ObjectFactoryService.SharingLevel.GLOBAL);
	}
	final NaProbabilityConfiguration owner;
 
	boolean useLogScale = false;
	boolean normalizeByCount = false;	
	boolean useCountWeights = false;
	boolean useSqrtScore = true;
	boolean useTotalWeight = true;
	
	double scale = 1;
	double exponent = 1;
	
	QuantityService quantityService;
	IndexedValueSource quantityImportance;
	private QuantityGainFunction gainFunction;
	private PositionCandidateSource probabilityBuilder;

	LookupFunction[] lookupFunctions;
	LogWeightAccumulator[] columnAccumulators;
	LogWeightAccumulator[] rowAccumulators;
	double[] rowWeights;
	double[] rowMaxima;
	double[] rowMinima;
	double[] rowSums;
	private ObjectFactoryService objectFactoryService;
	
	public AnalysisOutput createOutput(
		int index0, AnalysisModel model) {
		// Selects the measurement at index0 on the model and returns that model's strategy as the
		// output.
		PositionEstimator3 pm = 
			(PositionEstimator3) model;
		pm.selectMeasurement(index0);
		return pm.strategy;
	}
	
	public void prepare(ModelInput source, 
		ModelProgressInput progress,
		SingleTaskProgressListener listener) {
		listener.taskStarted();
		quantityService = source.getQuantityService();

		lookupFunctions = 
			probabilityBuilder.buildLookups(source,  progress);
			
		// The arrays are allocated before the visiting loop, because each ProbabilityVisitor is
		// handed this estimator.
		columnAccumulators = new LogWeightAccumulator[source.getWidth()];
		rowSums = new double[source.getHeight()];
		rowAccumulators = new LogWeightAccumulator[source.getHeight()];
		rowMaxima = new double [source.getHeight()];
		rowMinima = new double [source.getHeight()];
		rowWeights = new double [source.getHeight()];
		for (int i = 0; i < rowAccumulators.length; ++i) {
			rowAccumulators[i] = new LogWeightAccumulator();
		}
		for (int i = 0; i < columnAccumulators.length; ++i) {
			columnAccumulators[i] = new LogWeightAccumulator();
		}
				
		for (int i = 0; i < source.getModel().getSize(); ++i) {
			SlotData entry = source.getEntry(i);
			ProbabilityVisitor v = new ProbabilityVisitor(
				this, progress, i, entry);
			entry.visit(v);
			// Reports the percentage done before entry i, so 50 entries report 0 to 98 and
			// taskCompleted marks the end.
			listener.taskProgress(i * 100.0 / source.getModel().getSize());
		}
		listener.taskCompleted();
	}

	public double getLikelihood(AnalysisModel analyzedModel) {
		PositionEstimator3 model = (PositionEstimator3) analyzedModel;
		LogWeightAccumulator acc = 
			model.accumulator;
		// Without positive accumulated weight there is no score, and NaN is returned.
		if (acc.getWeightSum() <= 0) {
			return Double.NaN;
		}
		double averageWeight = acc.getWeightSum() / acc.getCount();
		
		double gain = gainFunction.getGain(acc.getCount());
		if (useSqrtScore) {
			// Example: weighted squares 8, weight sum 2, count 4 and gain 1 give average weight
			// 0.5 and exp(-2 * 1 * 0.5), about 0.37.
			return Math.exp(-Math.sqrt(acc.getWeightedSquares()/acc.getWeightSum()) * gain * averageWeight);
		}
		double logGain = gain / acc.getCount();
		// Otherwise the log sum is scaled by gain per sample and divided by the average weight
		// before exponentiating.
		return Math.exp(acc.getLogSum() * logGain/averageWeight);
	}

	public int getSampleCount(AnalysisModel model) {
		PositionEstimator3 s = 
			(PositionEstimator3) model;
		return s.accumulator.getCount();
	}
	public double getProgress(AnalysisModel model) {
		PositionEstimator3 s = 
			(PositionEstimator3) model;
		return s.step / (double) s.accumulator.getCount();
	}
	
	public double getBelief(AnalysisModel model) {
		PositionEstimator3 s = 
			(PositionEstimator3) model;
		LogWeightAccumulator acc = 
			s.accumulator; 

		if (acc.getWeightSum() <= 0 || Double.isNaN(acc.getWeightSum())) {
			return 0;
		}
		double belief;
		
		if (useSqrtScore) {
			belief = Math.exp(acc.getWeightedSquares()/acc.getLogSum());
		} else {
			// Example: a log sum of -2 over a weight sum of 4 gives exp(-0.5), about 0.61.
			belief = Math.exp(acc.getLogSum() / acc.getWeightSum());
		}
		
		// NaN, infinite or negative beliefs also become 0.
		if (Double.isNaN(belief) || Double.isInfinite(belief) || belief < 0) {
			return 0;
		}
		return belief;
	}

	public double getLimit(AnalysisModel model) {
		PositionEstimator3 s = (PositionEstimator3) model;
		// useTotalWeight chooses between the model's total weight and the smaller of its
		// accumulated weight and its last likelihood.
		if (useTotalWeight) {
			return s.totalWeight;
		} else {
			return Math.min(s.accumulator.getWeightSum(), s.lastLikelihood);	
		}
	}
	
	public void record(
		AnalysisRecord measurement,
		QuantityIDSet ids, 
		AnalysisOptions actualQuantities, 
		AnalysisModel model) {
		((PositionEstimator3) model).loadMeasurements(
			measurement, ids, actualQuantities);
	}
	
	public AnalysisModel createModel() {
		return new PositionEstimator3(this);
	}
}
