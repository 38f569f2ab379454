package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.progress.SingleTaskProgressListener;

/**
 * Operations take an AnalysisModel of the kind createModel returns. Variance, spread, range,
 * weight and count are read from such a model.
 */
public interface AnalysisEngine
{

	void run(ModelInput input, ModelProgressInput progressInput, SingleTaskProgressListener progressListener);

	double varianceOf(AnalysisModel model);

	double spreadOf(AnalysisModel model);

	double rangeOf(AnalysisModel model);
	
	AnalysisOutput createOutput(int index, AnalysisModel model);

	void analyze(AnalysisRecord input, QuantityIDSet quantities,
			AnalysisOptions options, AnalysisModel model);

	AnalysisModel createModel();

	double weightOf(AnalysisModel model);
	
	int countOf(AnalysisModel model);

}
