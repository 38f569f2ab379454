package com.sellenia.tracking;

// Written from its callers (RailSnapshot, SurveyDataModel, RailModel, TopologyItems, LinkPointState).

/**
 * What the topology builder keeps of a link point once all rails and zones are wired to it.
 */
public interface LinkPointResult {

    /**
     * @return the link point's index in the positioning data store
     */
    int getFloorIndex();
}
