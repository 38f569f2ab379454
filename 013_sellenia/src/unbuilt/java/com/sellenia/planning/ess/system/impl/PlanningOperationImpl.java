/*
 * Contract for one planning run: the version is set, initialize receives the configuration,
 * initializer, environment and planning managers, deployer, performance analyzer, shared
 * PlanningOperationState and task manager, and perform returns a PlanSummary.
 */
package com.sellenia.planning.ess.system.impl;

import com.sellenia.planning.api.PlanSummary;
import com.sellenia.planning.api.environment.EnvironmentManager;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.planning.api.system.PlanningManager;
import com.sellenia.planning.api.util.AbortedOperationException;
import com.sellenia.planning.api.util.PlanningPerformanceAnalyzer;
import com.sellenia.progress.MultiTaskManager;

public interface PlanningOperationImpl {
    void setAlgorithmVersion(String algorithmVersion);

    void initialize(DefaultESSPlannerConfigurationService configurationService, DefaultESSPlannerInitializer initializer, EnvironmentManager environmentManager, PlanningManager planningManager, DefaultPlanDeployer planDeployer, PlanningPerformanceAnalyzer performanceAnalyzer, PlanningOperationState operationState, MultiTaskManager multiTaskManager);

    /**
     * AbortedOperationException is the type PlanningOperationState.checkAbort throws.
     */
    PlanSummary perform() throws PlanningException, AbortedOperationException;
}
