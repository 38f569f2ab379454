package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.progress.SingleTaskProgressListener;

/**
 * Operations take an Scalable of the kind createModel returns. Variance, spread, range,
 * weight and count are read from such a model.
 */
public interface AnalysisEngine
{

	void run(ModelInput input, ModelProgressInput progressInput, SingleTaskProgressListener progressListener);

	double varianceOf(Scalable model);

	double spreadOf(Scalable model);

	double rangeOf(Scalable model);
	
	SlotFilter createOutput(int index, Scalable model);

	void analyze(ScoreSource input, QuantityIDSet quantities,
			Evaluator options, Scalable model);

	Scalable createModel();

	double weightOf(Scalable model);
	
	int countOf(Scalable model);

}
