/*
 * Declares a planner that hands out its configuration, initialization, planning, deployment and
 * performance services through getters. Progress listeners can be added to it and removed from it,
 * and it can be given a debug directory and a component metrics sink. NAME holds the interface's
 * simple name, the same kind of key the other services here register under.
 */
package com.sellenia.planning.ess.system;

import com.sellenia.performance.metric.ComponentMetrics;
import com.sellenia.progress.MultiTaskProgressListener;

import java.io.File;

public interface ESSPlanner {

    public final static String NAME =
        ESSPlanner.class.getSimpleName();

    public void enableDebug(final File pDebugDir);
    
    /**
     * Adds the planning system progress listener.
     */
    public abstract void addProgressListener(
        MultiTaskProgressListener progressListener);


    /**
     * Removes the planning system progress listener.
     */
    public abstract void removeProgressListener(
        MultiTaskProgressListener progressListener);

    
    public void enableComponentMetrics(
        ComponentMetrics pComponentMetrics);

    public PlannerConfigurationService getPlannerConfigurationService();
    public PlannerInitializationService getPlannerInitializationService();
    public PlanningService getPlanningService();
    public PlanDeploymentService getPlanDeploymentService();
    public PlannerPerformanceService getPerformanceService();

    public abstract void cleanup();
    
}
