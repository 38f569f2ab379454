package com.sellenia.sitesurvey.model.requirements;

public interface MeasurementAnalyzer {

    /**
     * Implementations turn one prepared MeasurementsData into an analysis.
     */
    MeasurementsAnalysis analyze(
            MeasurementsData data,
            boolean scannedAreaOnly);

    void cleanup();
}
