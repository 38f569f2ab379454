/*
 * Scores a source by summing, over every measurement and each marked entry, how far the looked-up
 * value exceeds the configured zero-evidence threshold. NaN values and values at or below the
 * threshold add nothing. With threshold 2, values 5, 1 and NaN score 3.
 */
package com.sellenia.tracking;

public class ThresholdExcessScorer implements ValueFunction {

    private EvidenceConfig config;

    public ThresholdExcessScorer(EvidenceConfig config) {
        this.config = config;
    }

    @Override
    public double evaluate(ScoreSource source) {
        
        double score = 0.0;
        
        for (int m = 0; m < source.size(); ++m) {
            ScoreLookup valueMap = source.getMeasurement(m);
            for (int i = 0; i < valueMap.getMarkedCount(); ++i) {
                double valueWeight = valueMap.lookupValue(valueMap.getMarked(i));
                if (!Double.isNaN(valueWeight) && valueWeight > config.zeroEvidenceThreshold) {
                    double value = valueWeight - config.zeroEvidenceThreshold;
                    score += value;
                }
            }
        }
        
        return score;
    }
}
