/*
 * Wraps a TrellisEstimator so it can be passed on as an AnalysisResult.
 */
package com.sellenia.tracking;

class ModelHolder implements AnalysisResult {

    final TrellisEstimator model;
    
    ModelHolder(TrellisEstimator model) {
        this.model = model;
    }

}
