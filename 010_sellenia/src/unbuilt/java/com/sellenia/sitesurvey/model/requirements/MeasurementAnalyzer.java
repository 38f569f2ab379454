/*
 * Turns collected measurement data into a per-band measurements analysis.
 */
package com.sellenia.sitesurvey.model.requirements;

public interface MeasurementAnalyzer {
    public MeasurementsAnalysis analyze(MeasurementsData data);
}
