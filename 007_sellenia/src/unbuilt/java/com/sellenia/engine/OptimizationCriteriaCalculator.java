/*
 * Contract for scoring an allocation after binding a planning context, with per-floor map
 * selection and removal.
 */
package com.sellenia.engine;

public interface OptimizationCriteriaCalculator extends PlanningStateFlags {

    void statusChanged(PlanningContext context);

    double computeScore(ObservationList generic);

    void selectMap(long floorId);

    void removeMap(long floorId);
}
