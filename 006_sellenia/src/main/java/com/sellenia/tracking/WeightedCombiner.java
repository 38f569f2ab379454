/*
 * Expands each input measurement into one output record per entry of weights, adding that entry as
 * an offset.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.target.TargetObjectInfo;

public class WeightedCombiner implements TargetTracker {
    private EmptyMarker source;
    int[] weights = new int[]{0};

    public WeightedCombiner(EmptyMarker source) {
        this.source = source;
    }

    @Override
    public LoggerConfigurable createState(TargetObjectInfo info) {
        return new NoOpLogListener(this);
    }

    @Override
    public ModelTag getSettings() {
        return new AnalysisBuffer(this);
    }

    @Override
    public ScoreSource update(ScoreSource input, LoggerConfigurable targetState, ModelTag settings) {
        // The settings must be the AnalysisBuffer from getSettings. It is reset and refilled on
        // every call, so the next update with the same settings overwrites the source returned
        // here.
        AnalysisBuffer out = (AnalysisBuffer) settings;
        out.reset();
        for (int i = 0; i < input.size(); ++i) {
            ScoreLookup inRec = input.getMeasurement(i);
            for (int j = 0; j < this.weights.length; ++j) {
                // Records are inserted in timestamp order. Example: weights {0, 5} turn each input
                // into a plain copy tagged variant 0 and a copy tagged variant 1 in which every
                // marked, non-NaN value is raised by 5 and keeps the input's belief.
                ScoreLookup rec = out.insertSorted(inRec.getMaximumSize(), inRec.getTimestamp());
                rec.copy(inRec);
                if (this.weights[j] != 0) {
                    for (int k = 0; k < rec.getMarkedCount(); ++k) {
                        int index = rec.getMarked(k);
                        double value = rec.getValue(index);
                        if (Double.isNaN(value)) continue;
                        rec.storeValue(index, value + (double) this.weights[j], inRec.getBelief(index));
                    }
                }
                rec.setVariantIndex(j);
            }
        }
        return out;
    }
}
