/*
 * Exposes performance statistics of a planning run and a summary of the plan it generated.
 */
package com.sellenia.planning.ess.system;

import com.sellenia.planning.api.PlanSummary;
import com.sellenia.planning.api.util.PlanningPerformanceStatistics;

public interface PlannerPerformanceService {

    public PlanningPerformanceStatistics getPerformanceStatistics();

    public PlanSummary getGeneratedPlanSummary();

}
