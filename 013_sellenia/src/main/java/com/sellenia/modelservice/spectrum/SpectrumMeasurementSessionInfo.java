package com.sellenia.modelservice.spectrum;

/**
 * A spectrum measurement session of a survey route, as the model service hands it out (the survey's own
 * sessions implement it).
 */
public interface SpectrumMeasurementSessionInfo {
}
