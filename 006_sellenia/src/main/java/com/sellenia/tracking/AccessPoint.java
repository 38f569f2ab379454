package com.sellenia.tracking;

// Written from its callers (PositioningDataStore, SurveyDataModel, PropagationTable, HypothesisEstimator).

/**
 * A map of the continuous topology as the positioning data store hands it out: its index in the
 * store, its model id and its scale in pixels per meter.
 */
public interface AccessPoint {

    short getIndex();

    long getId();

    double getScale();
}
