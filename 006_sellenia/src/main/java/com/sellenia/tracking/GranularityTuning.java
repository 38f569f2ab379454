// Written from its callers (GranularityTuningFactory, 007 TrackingPositioningSystem): no part holds it.
package com.sellenia.tracking;

import com.sellenia.modelservice.SurveyService;

import java.util.Iterator;

/**
 * Tunes the granularity of the continuous topology: every rail's part length (its width code, in
 * centimetres) is brought into the configured range.
 */
public class GranularityTuning {

    private final AlgorithmConfig config;

    public GranularityTuning(AlgorithmConfig config) {
        this.config = config;
    }

    public void tune(PositioningDataStore topology, SurveyModelRegistry surveys, SurveyService surveyService) {
        short min = (short) (int) (config.minPartLength * 100);
        short max = (short) (int) (config.maxPartLength * 100);
        for (Iterator it = topology.iterateSegments(); it.hasNext(); ) {
            RailView rail = (RailView) it.next();
            short partLength = rail.getWidthCode();
            if (partLength < min) {
                rail.setWidthCode(min);
            } else if (partLength > max) {
                rail.setWidthCode(max);
            }
        }
    }
}
