package com.sellenia.modelservice.spectrum;

/**
 * A spectrum measurement session of a survey route.
 */
public class SpectrumMeasurementSessionInfo {

    private final long surveyRouteId;

    public SpectrumMeasurementSessionInfo(long surveyRouteId) {
        this.surveyRouteId = surveyRouteId;
    }

    public long getSurveyRouteId() {
        return surveyRouteId;
    }
}
