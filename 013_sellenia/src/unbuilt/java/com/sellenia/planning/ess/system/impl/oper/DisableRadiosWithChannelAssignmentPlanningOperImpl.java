/*
 * Runs two planning passes in one operation: first the disable radios algorithm, then channel
 * assignment on its result. perform registers the progress tasks of both passes, each right after
 * setting its operation, and starts them together. Between the passes, the disabled-radio plan is
 * deployed onto a TmpApRepoDomainProxy copy of the configured domain, the model is reset to that
 * copy, and the positioning system is reinitialized. The configurator's planning operation is
 * switched before each step, because registration and planning both configure the requirements
 * manager from it.
 */
package com.sellenia.planning.ess.system.impl.oper;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.planning.api.PlanSummary;
import com.sellenia.planning.api.frequency.FrequencyPolicy;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.planning.api.util.AbortedOperationException;
import com.sellenia.planning.ess.system.impl.DefaultESSPlanner.ESSProgressWorkspace;
import com.sellenia.planning.ess.system.impl.PlanningOperationImpl;
import com.sellenia.planning.ess.system.impl.TmpApRepoDomainProxy;
import com.sellenia.positioning.model.InitializationException;

import java.util.Collections;
import java.util.Set;

public class DisableRadiosWithChannelAssignmentPlanningOperImpl extends AbstractPlanningOperImpl implements PlanningOperationImpl {

    @Override
    public PlanSummary perform() throws PlanningException, AbortedOperationException {

        // Each registration configures the requirements manager from
        // configurator.getPlanningOperation(), so the operation is set right before it.
        configurator.setPlanningOperation(PlanningOperation.EXTENSION_DISABLE_RADIOS);
        ESSProgressWorkspace progressWorkspaceDisableRadios = registerTasksDisableRadios();

        configurator.setPlanningOperation(PlanningOperation.CHANNEL_ASSIGNMENT);
        ESSProgressWorkspace progressWorkspaceChannelAssign = registerTasksChannelAssignment();

        // Both sets of tasks are registered by now, disable radios first and channel assignment
        // second, and start together here.
        progressProvider.startTasksInOrder();

        // A null disable-radios workspace means no frequency blocks were found for that operation.
        // The tasks are already started, but PlanSummary.NONE is returned without planning.
        if (progressWorkspaceDisableRadios == null) {
            return PlanSummary.NONE;
        }

        return suggetsDisableRadiosWithChannelAssignment(progressWorkspaceDisableRadios, progressWorkspaceChannelAssign);
    }

    /**
     * Registers the disable radios tasks with the "DisableRadiosAlgorithm" module; it warns and
     * returns null when the frequency blocks are null or empty.
     */
    private ESSProgressWorkspace registerTasksDisableRadios() {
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
        }
        logger.warn("No channels defined");
        return null;
    }

    /**
     * Registers the channel assignment tasks with "ChannelAssignmentAlgorithm"; because perform
     * calls it second, its tasks are registered after the disable radios tasks.
     */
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

            workspace.pmProgressWorkspace = planningManager.registerTasks(progressProvider,
                    configurator.getActiveBuildingId() != null?
                            countFloors(configurator.getModelService(), configurator.getActiveBuildingId()): 1);
            return workspace;
        }
        logger.warn("No channels defined");
        return null;
    }

    private PlanSummary suggetsDisableRadiosWithChannelAssignment(ESSProgressWorkspace progressWorkspaceDisableRadios,
                                                                  ESSProgressWorkspace progressWorkspaceChannelAssign) throws
            AbortedOperationException, PlanningException {
        try {
            if (logger.isDebugEnabled()) logger.debug("Disabling radios");
            // Set again because perform left CHANNEL_ASSIGNMENT as the current operation after the
            // second registration.
            configurator.setPlanningOperation(PlanningOperation.EXTENSION_DISABLE_RADIOS);
            PlanSummary updateSummary = suggestDisableRadios(progressWorkspaceDisableRadios);
            // Marks phase 1 in the performance analyzer once the disable radios plan has been
            // calculated and handed to the deployer.
            performance.phaseStarted(1);

            if (logger.isDebugEnabled()) logger.debug("reinitializing");
            // The mapper is read from the current model service before resetModel runs, and this
            // same mapper is handed to the reset along with the temporary domain.
            DomainToModelIdMapper domainToModelIdMapper = configurator.getModelService().getDomainToModelIdMapper();
            // With copyContent true, the proxy holds copies of the domain's access points with ids
            // and positions kept. Anything deployDisableRadiosTo reaches through the proxy's
            // access point and radio repositories therefore hits the copies.
            TmpApRepoDomainProxy tempContentDomain = new TmpApRepoDomainProxy(configurator.getDomain(), true);
            planDeployer.deployDisableRadiosTo(tempContentDomain);
            configurator.resetModel(tempContentDomain, domainToModelIdMapper);

            configurator.setPlanningOperation(PlanningOperation.CHANNEL_ASSIGNMENT);
            // Runs after the model reset and the switch to CHANNEL_ASSIGNMENT, so positioning is
            // set up from the model service built on the temporary domain.
            initializer.initializePositioningSystemForPlanning(configurator.getModelService());
            if (logger.isDebugEnabled()) logger.debug("Selecting channels for APs");
            // The disable radios summary is passed on so the channel assignment result can be
            // merged into it.
            return suggestChannelAssignment(updateSummary, progressWorkspaceChannelAssign);

        } catch (InitializationException e) {
            throw new PlanningException(1, "Unknown initialization problem");
        } catch (InterruptedException e) {
            throw new PlanningException(9, "Planning was interrupted");
        }
    }

    /**
     * Precondition: progressWorkspace is non-null, since perform returns PlanSummary.NONE before
     * reaching this point otherwise.
     */
    private PlanSummary suggestDisableRadios(ESSProgressWorkspace progressWorkspace) throws
            AbortedOperationException, PlanningException {

        // Set up progress monitoring
        initializer.setProgress(progressWorkspace.iProgressWorkspace);
        planningManager.setProgress(progressWorkspace.pmProgressWorkspace);

        configurator.getRequirementsManager().configure(configurator.getPlanningOperation());

        // Set up the planning algorithm module
        planningManager.configure(environmentManager, configurator.getRequirementsManager(),
                "DisableRadiosAlgorithm", planningAlgorithmVersion);

        // Initialize planning system and modules
        doInitPlanningSystem();

        // Timing starts after doInitPlanningSystem, so the logged time leaves out world and target
        // environment initialization.
        long initStartTime = System.currentTimeMillis();

        FrequencyPolicy frequencyPolicy = generateDefaultFrequencyPolicy();
        configurator.getRequirementsManager().initialize(initializer.getCoordinateSystemManager(), frequencyPolicy, configurator.getDeviceSettings());
        environmentManager.initialize(initializer.getWorldLoader(),
                initializer.getPropagationManager(), initializer.getTargetEnvironment());
        performance.phaseStarted(3);
        planningManager.initialize(initializer.getInitialPlan(), initializer.getModules(),
                performance);

        long initEndTime = System.currentTimeMillis();
        if (logger.isDebugEnabled()) logger.debug("Planning system initialized time:" + (initEndTime - initStartTime) + " ms");

        if (logger.isDebugEnabled()) logger.debug("Optimizing plan...");
        // The abort check is the last step before calculate, so a stop request is seen before the
        // disable radios plan is computed.
        operationState.checkAbort();
        PlanSummary planSummary = planningManager.calculate();

        planDeployer.initialize(planningManager.getCurrentPlan(), initializer.getCoordinateSystemManager(),
                configurator.getSelectedApModel(), performance, environmentManager.getTargetEnvironment().getPlanningAreas().getApDeploymentAreas(),
                false, initializer.getModules().getDomainToModelIdMapper());

        return planSummary;
    }

    /**
     * Second pass, run on the reset model. It follows the standalone channel assignment run, but
     * configures the planning manager without planningAlgorithmVersion and merges its summary into
     * updateSummary.
     */
    private PlanSummary suggestChannelAssignment(PlanSummary updateSummary,
                                                 ESSProgressWorkspace progressWorkspace) throws
            AbortedOperationException, PlanningException {

        // Set up progress monitoring
        initializer.setProgress(progressWorkspace.iProgressWorkspace);
        planningManager.setProgress(progressWorkspace.pmProgressWorkspace);

        // Configured again, now for CHANNEL_ASSIGNMENT, because the caller switched the operation
        // before this call.
        configurator.getRequirementsManager().configure(configurator.getPlanningOperation());
        Set frequencyBlocks = configurator.getRequirementsManager().getFrequencyBlocks();
        if (frequencyBlocks != null && !frequencyBlocks.isEmpty()) {

            // Set up the planning algorithm module
            planningManager.configure(environmentManager, configurator.getRequirementsManager(),
                    "ChannelAssignmentAlgorithm");

            // Initialize planning system and modules
            doInitPlanningSystem();

            // doInitPlanningSystem has just run again, so the world and target environment are
            // initialized for this pass before timing starts.
            long initStartTime = System.currentTimeMillis();

            FrequencyPolicy frequencyPolicy = generateDefaultFrequencyPolicy();
            configurator.getRequirementsManager().initialize(initializer.getCoordinateSystemManager(),
                    frequencyPolicy, configurator.getDeviceSettings());
            environmentManager.initialize(initializer.getWorldLoader(),
                    initializer.getPropagationManager(),
                    initializer.getTargetEnvironment());
            performance.phaseStarted(3);
            planningManager.initialize(initializer.getInitialPlan(), initializer.getModules(), performance);

            long initEndTime = System.currentTimeMillis();
            if (logger.isDebugEnabled()) logger.debug("Planning system initialized time:" + (initEndTime - initStartTime) + " ms");

            if (logger.isDebugEnabled()) logger.debug("Optimizing AP channels...");
            operationState.checkAbort();
            PlanSummary planSummary = planningManager.calculate();

            // With a disable radios summary, the channel summary is merged into it and that same
            // object is returned; with null, the channel summary is returned alone.
            if (updateSummary != null)
                updateSummary.merge(planSummary);
            else
                updateSummary = planSummary;

            planDeployer.initialize(planningManager.getCurrentPlan(), initializer.getCoordinateSystemManager(),
                    configurator.getSelectedApModel(), performance, environmentManager.getTargetEnvironment().getPlanningAreas().getApDeploymentAreas(),
                    false, initializer.getModules().getDomainToModelIdMapper());

            return updateSummary;
        } else {
            // With no frequency blocks, PlanSummary.NONE is returned, and the disable radios
            // summary passed in is not part of the result.
            logger.warn("No channels defined");
            return PlanSummary.NONE;
        }
    }

    /**
     * Initializes the world first and then the target environment; each pass calls it before
     * reading the world loader and target environment from the initializer.
     */
    private void doInitPlanningSystem() throws PlanningException {
        initializer.initializeWorld(null, Collections.emptyMap());
        initializer.initializeTargetEnvironment();
    }
}
