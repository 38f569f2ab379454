/*
 * Runs a disable radios plan with the "DisableRadiosAlgorithm" module. perform sets the operation,
 * registers all progress tasks, starts them in order and runs the planning steps. Registration
 * warns and returns null when no frequency blocks are defined; the run then skips only the
 * progress setup and still configures, initializes and calculates. Initialization goes through the
 * world, the target environment, the requirements, the environment and the planning manager, then
 * the plan is calculated and handed to the deployer.
 */
package com.sellenia.planning.ess.system.impl.oper;

import com.sellenia.planning.api.PlanSummary;
import com.sellenia.planning.api.frequency.FrequencyPolicy;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.planning.api.util.AbortedOperationException;
import com.sellenia.planning.ess.system.impl.DefaultESSPlanner.ESSProgressWorkspace;
import com.sellenia.planning.ess.system.impl.PlanningOperationImpl;

import java.util.Collections;
import java.util.Set;

public class DisableRadiosPlanningOperImpl extends AbstractPlanningOperImpl implements PlanningOperationImpl {

    @Override
    public PlanSummary perform() throws PlanningException, AbortedOperationException {
        // Set before registration, because registerTasks and suggestDisableRadios both configure
        // the requirements manager from the current operation.
        configurator.setPlanningOperation(PlanningOperation.EXTENSION_DISABLE_RADIOS);
        ESSProgressWorkspace progressWorkspace = registerTasks();
        progressProvider.startTasksInOrder();
        return suggestDisableRadios(progressWorkspace);
    }

    /**
     * This no-argument overload is separate from the inherited registerTasks(List); the call
     * inside it that passes the component list goes to the inherited method.
     */
    private ESSProgressWorkspace registerTasks() {
        ESSProgressWorkspace workspace = new ESSProgressWorkspace();

        configurator.getRequirementsManager().configure(configurator.getPlanningOperation());
        Set frequencyBlocks = configurator.getRequirementsManager().getFrequencyBlocks();
        if (frequencyBlocks != null && !frequencyBlocks.isEmpty()) {

            planningManager.configure(environmentManager, configurator.getRequirementsManager(),
                    "DisableRadiosAlgorithm");

            workspace.iProgressWorkspace = initializer.registerTasks();
            initializer.setProgress(workspace.iProgressWorkspace);
            registerTasks(initializer.getProgressReportingComponents());

            // The planning manager gets the active building's floor count, all floors when that
            // Optional is empty, or 1 when the id is null.
            workspace.pmProgressWorkspace = planningManager.registerTasks(progressProvider,
                    configurator.getActiveBuildingId() != null?
                            countFloors(configurator.getModelService(), configurator.getActiveBuildingId()): 1);

            return workspace;
        } else {
            logger.warn("No channels defined");
            return null;
        }
    }

    private PlanSummary suggestDisableRadios(ESSProgressWorkspace progressWorkspace) throws
            AbortedOperationException, PlanningException {

        // Set up progress monitoring
        if (progressWorkspace != null) {
            initializer.setProgress(progressWorkspace.iProgressWorkspace);
            planningManager.setProgress(progressWorkspace.pmProgressWorkspace);
        }

        configurator.getRequirementsManager().configure(configurator.getPlanningOperation());

        // Set up the planning algorithm module
        planningManager.configure(environmentManager, configurator.getRequirementsManager(),
                "DisableRadiosAlgorithm", planningAlgorithmVersion);

        // Initialize planning system and modules
        doInitPlanningSystem();

        // Timing starts after doInitPlanningSystem, so the logged duration covers only
        // requirements, environment and planning manager initialization.
        long initStartTime = System.currentTimeMillis();

        FrequencyPolicy frequencyPolicy = generateDefaultFrequencyPolicy();
        configurator.getRequirementsManager().initialize(initializer.getCoordinateSystemManager(), frequencyPolicy, configurator.getDeviceSettings());
        environmentManager.initialize(initializer.getWorldLoader(),
                initializer.getPropagationManager(),
                initializer.getTargetEnvironment());
        performance.phaseStarted(3);
        planningManager.initialize(initializer.getInitialPlan(), initializer.getModules(), performance);

        long initEndTime = System.currentTimeMillis();
        if (logger.isDebugEnabled()) logger.debug("Planning system initialized time:" + (initEndTime - initStartTime) + " ms");

        if (logger.isDebugEnabled()) logger.debug("Optimizing plan...");
        // The abort check is the last step before calculate, so a stop request is seen before the
        // plan is computed.
        operationState.checkAbort();
        PlanSummary planSummary = planningManager.calculate();

        // Hands the calculated current plan, the selected AP model and the target environment's AP
        // deployment areas to the deployer.
        planDeployer.initialize(planningManager.getCurrentPlan(), initializer.getCoordinateSystemManager(),
                configurator.getSelectedApModel(), performance, environmentManager.getTargetEnvironment().getPlanningAreas().getApDeploymentAreas(),
                false, initializer.getModules().getDomainToModelIdMapper());

        return planSummary;
    }

    /**
     * Initializes the world first and then the target environment; the initializer's world loader
     * and target environment are read only after this returns.
     */
    private void doInitPlanningSystem() throws PlanningException {
        initializer.initializeWorld(null, Collections.emptyMap());
        initializer.initializeTargetEnvironment();
    }

}
