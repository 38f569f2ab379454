/*
 * Contract for a per-floor optimization run that takes status and progress updates and carries
 * floor and run identifiers. It exposes its observation list and statistics, along with the
 * planning state flags it extends.
 */
package com.sellenia.engine;

import com.sellenia.planning.facade.FloorOptimizationRunStatistics;
import com.sellenia.progress.SingleTaskProgressListener;

public interface FloorOptimizationRun extends PlanningStateFlags {

    public void statusChanged(PlanningContext context);

    public void setFloorId(Long longValue1);

    public void progressUpdated(long l, SingleTaskProgressListener progressHelper);

    public ObservationList getResult();

    public FloorOptimizationRunStatistics getStatistics();

    public void setRunId(Long longValue2);

}
