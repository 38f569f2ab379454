/*
 * Declares a session that takes a model and map state, scores observation lists, and selects or
 * removes maps by id.
 */
package com.sellenia.engine;

public interface AnalysisSession extends PlanningStateFlags {

    void setModel(OptimizationCriteriaConfig model);

    void setMapState(PlanningContext state);

    double computeScore(ObservationList sampleSet);

    public void removeMap(long mapId);

    public void selectMap(long mapId);

}
