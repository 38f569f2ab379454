/*
 * Runs greenfield access point placement and then channel assignment on the placed APs. perform
 * registers progress tasks for both passes, switching the configurator's planning operation before
 * each registration because configuration reads that operation, then starts all tasks and runs the
 * passes. After placement, the plan is deployed into a TmpApRepoDomainProxy, the configurator's
 * model is reset onto that domain and the positioning system is reinitialized, so the channel pass
 * sees the placed APs. The channel summary is merged into the placement summary, and the channel
 * pass is skipped when no frequency blocks are configured.
 */
package com.sellenia.planning.ess.system.impl.oper;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.planning.api.PlanSummary;
import com.sellenia.planning.api.frequency.FrequencyPolicy;
import com.sellenia.planning.api.model.DeploymentPlan;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.planning.api.util.AbortedOperationException;
import com.sellenia.planning.ess.system.PlanDeploymentInfo;
import com.sellenia.planning.ess.system.impl.DefaultESSPlanner;
import com.sellenia.planning.ess.system.impl.PlanningOperationImpl;
import com.sellenia.planning.ess.system.impl.TmpApRepoDomainProxy;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GreenfieldHotspotAPPlacementWithCAPlanningOperImpl extends AbstractPlanningOperImpl implements PlanningOperationImpl {

    /**
     * Chooses between the capacity and coverage variants of the placement operation, and is
     * reapplied each time placement is configured or run.
     */
    private final boolean useCapacityRequirements;

    protected GreenfieldHotspotAPPlacementWithCAPlanningOperImpl(boolean useCapacityRequirements) {
        this.useCapacityRequirements = useCapacityRequirements;
    }

    @Override
    public PlanSummary perform() throws PlanningException, AbortedOperationException {
        // The placement operation is set before registration because registerTasksNewApPlacement
        // configures the requirements manager from configurator.getPlanningOperation().
        configurator.setPlanningOperation(useCapacityRequirements ? PlanningOperation.GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CAPACITY
                : PlanningOperation.GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_COVERAGE);

        DefaultESSPlanner.ESSProgressWorkspace workspace = registerTasksNewApPlacement();

        // Switched so that channel task registration configures the requirements, and checks
        // frequency blocks, for channel assignment; the execution phase switches back to placement
        // later.
        configurator.setPlanningOperation(PlanningOperation.CHANNEL_ASSIGNMENT);

        // Null when no frequency blocks are defined, which suggestChannelAssignment accepts.
        DefaultESSPlanner.ESSProgressWorkspace channelWorkspace = registerTasksChannelAssignment();

        // Tasks of both passes are registered before any task is started.
        progressProvider.startTasksInOrder();
        return suggetsNewApPlacementWithChannelAssignment(workspace, channelWorkspace);
    }

    /**
     * Configures for location selection, registers the initializer tasks and then the
     * planning-manager tasks, using 1 floor without an active building or the counted floors
     * otherwise.
     */
    private DefaultESSPlanner.ESSProgressWorkspace registerTasksNewApPlacement() {
        DefaultESSPlanner.ESSProgressWorkspace workspace = new DefaultESSPlanner.ESSProgressWorkspace();
        configurator.getRequirementsManager().configure(configurator.getPlanningOperation());
        planningManager.configure(environmentManager, configurator.getRequirementsManager(), "LocationSelectionAlgorithm");
        workspace.iProgressWorkspace = initializer.registerTasks();
        initializer.setProgress(workspace.iProgressWorkspace);
        registerTasks(initializer.getProgressReportingComponents());
        workspace.pmProgressWorkspace =
                planningManager.registerTasks(progressProvider,
                        configurator.getActiveBuildingId() != null ? countFloors(configurator.getModelService(), configurator.getActiveBuildingId()) : 1);
        return workspace;
    }

    /**
     * Registers channel tasks only when the requirements manager, configured for the current
     * operation, reports at least one frequency block; for a null or empty set it returns null and
     * registers nothing.
     */
    private DefaultESSPlanner.ESSProgressWorkspace registerTasksChannelAssignment() {
        DefaultESSPlanner.ESSProgressWorkspace workspace = new DefaultESSPlanner.ESSProgressWorkspace();
        configurator.getRequirementsManager().configure(configurator.getPlanningOperation());

        Set<?> frequencyBlocks = configurator.getRequirementsManager().getFrequencyBlocks();
        if(frequencyBlocks == null || frequencyBlocks.isEmpty()) {
            logger.warn("No channels defined");
            return null;
        }
        planningManager.configure(environmentManager, configurator.getRequirementsManager(), "ChannelAssignmentAlgorithm");
        workspace.iProgressWorkspace = initializer.registerTasks();
        initializer.setProgress(workspace.iProgressWorkspace);
        registerTasks(initializer.getProgressReportingComponents());
        workspace.pmProgressWorkspace =
                planningManager.registerTasks(progressProvider,
                        configurator.getActiveBuildingId() != null ? countFloors(configurator.getModelService(), configurator.getActiveBuildingId()) : 1);
        return workspace;
    }

    private PlanSummary suggetsNewApPlacementWithChannelAssignment(DefaultESSPlanner.ESSProgressWorkspace workspace, DefaultESSPlanner.ESSProgressWorkspace channelWorkspace)
            throws AbortedOperationException, PlanningException {
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("Selecting locations for APs");
            }

            // perform left the operation at CHANNEL_ASSIGNMENT, so the placement operation is
            // restored before suggestNewApPlacement configures from it.
            configurator.setPlanningOperation(useCapacityRequirements ? PlanningOperation.GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CAPACITY
                    : PlanningOperation.GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_COVERAGE);
            PlanSummary summary = suggestNewApPlacement(workspace);

            performance.phaseStarted(1);
            if (logger.isDebugEnabled()) {
                logger.debug("reinitializing");
            }
            // The mapper is captured before deployment and handed to resetModel together with the
            // proxy domain.
            DomainToModelIdMapper originalIdMapper = configurator.getModelService().getDomainToModelIdMapper();
            final TmpApRepoDomainProxy deploymentDomain;
            deploymentDomain = new TmpApRepoDomainProxy(configurator.getDomain(), false);
            // Deploys the placed plan into the proxy domain, and the returned info later supplies,
            // through toMap, the radio-type map used to initialize the channel pass's world.
            PlanDeploymentInfo info = planDeployer.deployTo(deploymentDomain);


            // Runs after deployTo, so the configurator's model is reset onto the domain that has
            // just received the placed APs.
            configurator.resetModel(deploymentDomain, originalIdMapper);

            configurator.setPlanningOperation(PlanningOperation.CHANNEL_ASSIGNMENT);
            // Runs after resetModel and after the switch to channel assignment, so positioning is
            // initialized from the reset model service.
            this.initializer.initializePositioningSystemForPlanning(configurator.getModelService());

            if (logger.isDebugEnabled()) {
                logger.debug("Selecting channels for APs");
            }

            return suggestChannelAssignment(summary, info, channelWorkspace);

        } catch (InitializationException e) {
            throw new PlanningException(
                    1,
                    "Unknown initialization problem");
        } catch (InterruptedException e) {
            throw new PlanningException(
                    9,
                    "Planning was interrupted");
        }
    }

    private PlanSummary suggestNewApPlacement(DefaultESSPlanner.ESSProgressWorkspace workspace)
            throws AbortedOperationException, PlanningException {
        // Reattaches the placement workspaces and reconfigures for location selection, because
        // channel task registration last configured these shared collaborators for channel
        // assignment.
        initializer.setProgress(workspace.iProgressWorkspace);
        planningManager.setProgress(workspace.pmProgressWorkspace);
        configurator.getRequirementsManager().configure(configurator.getPlanningOperation());
        planningManager.configure(environmentManager, configurator.getRequirementsManager(), "LocationSelectionAlgorithm");

        // Unlike the channel pass, the world gets the configured access point type with an empty
        // radio-type map, since no APs have been deployed yet.
        doInitPlanningSystem(configurator.getDeviceSettings().getAccessPointType(), Collections.emptyMap());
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
        // A pending abort is checked before the location calculation starts.
        operationState.checkAbort();
        PlanSummary summary = planningManager.calculate();
        DeploymentPlan plan = planningManager.getCurrentPlan();
        planDeployer.initialize(plan,
                initializer.getCoordinateSystemManager(),
                configurator.getSelectedApModel(),
                performance,
                environmentManager.getTargetEnvironment().getPlanningAreas().getApDeploymentAreas(),
                !configurator.getRequirementsManager().isIntelligentRadioPlacementEnabled(),
                initializer.getModules().getDomainToModelIdMapper());
        return summary;
    }

    private PlanSummary suggestChannelAssignment(PlanSummary summary, PlanDeploymentInfo deploymentInfo, DefaultESSPlanner.ESSProgressWorkspace workspace)
            throws AbortedOperationException, PlanningException {
        // A null workspace means no channel tasks were registered, so progress attachment is
        // skipped and the placement workspaces stay attached.
        if (workspace != null) {
            initializer.setProgress(workspace.iProgressWorkspace);
            planningManager.setProgress(workspace.pmProgressWorkspace);
        }
        configurator.getRequirementsManager().configure(configurator.getPlanningOperation());
        // Blocks are checked again after configuring for CHANNEL_ASSIGNMENT, and with none the
        // pass ends with PlanSummary.NONE before any world initialization.
        Set<?> frequencyBlocks = configurator.getRequirementsManager().getFrequencyBlocks();
        if(frequencyBlocks == null || frequencyBlocks.isEmpty()) {
            logger.warn("No channels defined");
            return PlanSummary.NONE;
        }
        planningManager.configure(environmentManager, configurator.getRequirementsManager(), "ChannelAssignmentAlgorithm");

        // The world now receives the deployed radios' types from deploymentInfo.toMap() instead of
        // an empty map.
        doInitPlanningSystem(configurator.getDeviceSettings().getAccessPointType(), deploymentInfo.toMap());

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
            logger.debug("Optimizing AP channels...");
        }
        operationState.checkAbort();
        PlanSummary channelSummary = planningManager.calculate();

        // merge is called on the placement summary, so that same object, now holding both results,
        // is returned; a null placement summary is replaced by the channel summary.
        if(summary != null) {
            summary.merge(channelSummary);
        } else {
            summary = channelSummary;
        }

        // The deployer is reinitialized with the channel-assigned plan, and its sixth argument is
        // fixed at false whatever the intelligent radio placement setting.
        planDeployer.initialize(planningManager.getCurrentPlan(),
                initializer.getCoordinateSystemManager(),
                configurator.getSelectedApModel(),
                performance,
                environmentManager.getTargetEnvironment().getPlanningAreas().getApDeploymentAreas(),
                false,
                initializer.getModules().getDomainToModelIdMapper());
        return summary;
    }

    /**
     * The world is initialized before the target environment for both passes.
     */
    private void doInitPlanningSystem(AccessPointType type, final Map<UUID, RadioType> radioTypeMap) throws PlanningException {
        initializer.initializeWorld(type, radioTypeMap);
        initializer.initializeTargetEnvironment();
    }

}
