/*
 * Runs a channel assignment plan. perform sets the operation, registers every progress task up
 * front, starts them in order and then runs the planning steps. Registration and the run each
 * configure the requirements manager for the current operation and stop when no frequency blocks
 * are defined: registration returns null and the run returns PlanSummary.NONE. The run initializes
 * the world, the target environment, the requirements, the environment and the planning manager in
 * that order, calculates the plan and hands the current plan to the deployer.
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

public class ChannelAssignmentPlanningOperImpl extends AbstractPlanningOperImpl implements PlanningOperationImpl {

    protected ChannelAssignmentPlanningOperImpl() {
    }

    @Override
    public PlanSummary perform() throws PlanningException, AbortedOperationException {
        // Set first, because both later steps configure the requirements manager from
        // configurator.getPlanningOperation().
        configurator.setPlanningOperation(PlanningOperation.CHANNEL_ASSIGNMENT);
        ESSProgressWorkspace progressWorkspace = registerTasksChannelAssignment();
        progressProvider.startTasksInOrder();
        return suggestChannelAssignment(progressWorkspace);
    }

    private ESSProgressWorkspace registerTasksChannelAssignment() {
        ESSProgressWorkspace workspace = new ESSProgressWorkspace();

        configurator.getRequirementsManager().configure(configurator.getPlanningOperation());
        Set frequencyBlocks = configurator.getRequirementsManager().getFrequencyBlocks();
        if (frequencyBlocks != null && !frequencyBlocks.isEmpty()) {

            planningManager.configure(environmentManager, configurator.getRequirementsManager(),
                    "ChannelAssignmentAlgorithm");

            workspace.iProgressWorkspace = initializer.registerTasks();
            initializer.setProgress(workspace.iProgressWorkspace);
            registerTasks(initializer.getProgressReportingComponents());

            // With a non-null active building id, the planning manager gets that building's floor
            // count, or the count of all floors when the Optional is empty; with a null id it gets
            // 1.
            workspace.pmProgressWorkspace = planningManager.registerTasks(progressProvider,
                    configurator.getActiveBuildingId() != null?
                            countFloors(configurator.getModelService(), configurator.getActiveBuildingId()): 1);

            return workspace;
        }
        logger.warn("No channels defined");
        return null;
    }

    private PlanSummary suggestChannelAssignment(ESSProgressWorkspace progressWorkspace) throws
            AbortedOperationException, PlanningException {

        // Set up progress monitoring
        if (progressWorkspace != null) {
            // A null workspace means registration found no frequency blocks; the same check below
            // then returns PlanSummary.NONE before any planning.
            initializer.setProgress(progressWorkspace.iProgressWorkspace);
            planningManager.setProgress(progressWorkspace.pmProgressWorkspace);
        }

        configurator.getRequirementsManager().configure(configurator.getPlanningOperation());
        Set frequencyBlocks = configurator.getRequirementsManager().getFrequencyBlocks();
        if (frequencyBlocks != null && !frequencyBlocks.isEmpty()) {

            // Set up the planning algorithm module
            planningManager.configure(environmentManager, configurator.getRequirementsManager(),
                    "ChannelAssignmentAlgorithm", planningAlgorithmVersion);

            // Initialize planning system and modules
            doInitPlanningSystem();

            // Timing starts after doInitPlanningSystem, so the logged time leaves out world and
            // target environment initialization.
            long initStartTime = System.currentTimeMillis();

            FrequencyPolicy frequencyPolicy = generateDefaultFrequencyPolicy();
            configurator.getRequirementsManager().initialize(initializer.getCoordinateSystemManager(),
                    frequencyPolicy, configurator.getDeviceSettings());
            // These initializer values are read only after doInitPlanningSystem has initialized
            // the world and the target environment.
            environmentManager.initialize(initializer.getWorldLoader(),
                    initializer.getPropagationManager(),
                    initializer.getTargetEnvironment());
            performance.phaseStarted(3);
            planningManager.initialize(initializer.getInitialPlan(), initializer.getModules(), performance);

            long initEndTime = System.currentTimeMillis();
            if (logger.isDebugEnabled()) logger.debug("Planning system initialized time:" + (initEndTime - initStartTime) + " ms");

            if (logger.isDebugEnabled()) logger.debug("Optimizing AP channels...");
            // The abort check is the last step before calculate, so a stop request is seen before
            // the plan is computed.
            operationState.checkAbort();
            PlanSummary planSummary = planningManager.calculate();

            // The deployer receives the freshly calculated current plan, the selected AP model and
            // the target environment's AP deployment areas.
            planDeployer.initialize(planningManager.getCurrentPlan(),
                    initializer.getCoordinateSystemManager(),
                    configurator.getSelectedApModel(), performance,
                    environmentManager.getTargetEnvironment().getPlanningAreas().getApDeploymentAreas(),
                    false, initializer.getModules().getDomainToModelIdMapper());

            return planSummary;
        } else {
            logger.warn("No channels defined");
            return PlanSummary.NONE;
        }
    }

    /**
     * Initializes the world with null and an empty map, then the target environment; the steps
     * after it read the world loader and target environment from the initializer.
     */
    private void doInitPlanningSystem() throws PlanningException {

        initializer.initializeWorld(null, Collections.emptyMap());

        initializer.initializeTargetEnvironment();
    }
}
