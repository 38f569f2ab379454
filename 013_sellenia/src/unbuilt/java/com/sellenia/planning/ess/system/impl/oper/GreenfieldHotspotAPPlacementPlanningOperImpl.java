/*
 * Runs one greenfield access point placement pass. perform first registers progress tasks for the
 * initializer and the planning manager and starts them in order. Only then does it initialize the
 * world, the target environment, the requirements, the environment manager and the planning
 * manager, and run the location-selection calculation. The plan the calculation leaves current
 * goes to planDeployer, and the calculation's summary is returned. The collaborators are inherited
 * fields, so state set on them during registration is read again during execution.
 */
package com.sellenia.planning.ess.system.impl.oper;

import com.sellenia.planning.api.PlanSummary;
import com.sellenia.planning.api.frequency.FrequencyPolicy;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.planning.api.util.AbortedOperationException;
import com.sellenia.planning.ess.system.impl.DefaultESSPlanner;
import com.sellenia.planning.ess.system.impl.PlanningOperationImpl;

import java.util.Collections;

public class GreenfieldHotspotAPPlacementPlanningOperImpl extends AbstractPlanningOperImpl implements PlanningOperationImpl {

    protected GreenfieldHotspotAPPlacementPlanningOperImpl(boolean useCapacityRequirements) {
        super();
    }

    @Override
    public PlanSummary perform() throws PlanningException, AbortedOperationException {
        // All tasks are registered before startTasksInOrder is called, and the returned workspace
        // carries the initializer and planning-manager progress handles into the calculation step.
        DefaultESSPlanner.ESSProgressWorkspace workspace = registerTasksNewApPlacement();
        progressProvider.startTasksInOrder();
        return suggestNewApPlacement(workspace);
    }

    private DefaultESSPlanner.ESSProgressWorkspace registerTasksNewApPlacement() {
        DefaultESSPlanner.ESSProgressWorkspace workspace = new DefaultESSPlanner.ESSProgressWorkspace();
        configurator.getRequirementsManager().configure(configurator.getPlanningOperation());
        planningManager.configure(environmentManager, configurator.getRequirementsManager(), "LocationSelectionAlgorithm");
        workspace.iProgressWorkspace = initializer.registerTasks();
        initializer.setProgress(workspace.iProgressWorkspace);
        registerTasks(initializer.getProgressReportingComponents());
        // The planning manager's tasks are registered for a floor count: 1 when no building is
        // active, otherwise whatever countFloors returns for the active building, for example 4
        // for a four-floor building.
        workspace.pmProgressWorkspace =
                planningManager.registerTasks(progressProvider,
                        configurator.getActiveBuildingId() != null ? countFloors(configurator.getModelService(), configurator.getActiveBuildingId()) : 1);
        return workspace;
    }

    private PlanSummary suggestNewApPlacement(DefaultESSPlanner.ESSProgressWorkspace workspace)
            throws AbortedOperationException, PlanningException {
        // Reattaches the progress workspaces captured at registration and repeats the
        // configuration for the current operation, so this run reports against the tasks that were
        // already started.
        initializer.setProgress(workspace.iProgressWorkspace);
        planningManager.setProgress(workspace.pmProgressWorkspace);
        configurator.getRequirementsManager().configure(configurator.getPlanningOperation());
        planningManager.configure(environmentManager, configurator.getRequirementsManager(), "LocationSelectionAlgorithm");

        doInitPlanningSystem();
        // The timing window opens after doInitPlanningSystem, so the debug figure covers only
        // frequency policy, requirements, environment and planning-manager initialization.
        final long t1 = System.currentTimeMillis();
        FrequencyPolicy frequencyPolicy = generateDefaultFrequencyPolicy();
        configurator.getRequirementsManager().initialize(initializer.getCoordinateSystemManager(), frequencyPolicy, configurator.getDeviceSettings());
        environmentManager.initialize(initializer.getWorldLoader(), initializer.getPropagationManager(), initializer.getTargetEnvironment());
        performance.phaseStarted(3);
        planningManager.initialize(initializer.getInitialPlan(), initializer.getModules(), performance);
        final long t2 = System.currentTimeMillis();
        if (logger.isDebugEnabled()) {
            logger.debug("Planning system initialized time:" + (t2 - t1) + " ms");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Optimizing AP locations...");
        }
        // A pending abort is checked here, after all initialization and before the location
        // calculation starts.
        operationState.checkAbort();
        PlanSummary summary = planningManager.calculate();
        // The deployer receives the plan that the calculation left current, and its sixth argument
        // is true only when intelligent radio placement is disabled.
        planDeployer.initialize(planningManager.getCurrentPlan(),
                initializer.getCoordinateSystemManager(),
                configurator.getSelectedApModel(),
                performance,
                environmentManager.getTargetEnvironment().getPlanningAreas().getApDeploymentAreas(),
                !configurator.getRequirementsManager().isIntelligentRadioPlacementEnabled(),
                initializer.getModules().getDomainToModelIdMapper());
        return summary;
    }

    private void doInitPlanningSystem() throws PlanningException {
        // No access point type and an empty radio-type map are passed, and the world is
        // initialized before the target environment.
        initializer.initializeWorld(null, Collections.emptyMap());
        initializer.initializeTargetEnvironment();
    }

}
