/*
 * Runs channel planning for the site survey. A connected view fires a listener, and the controller
 * copies the current selections into a PlannerCalculationModel, hides the view and starts
 * planAndDeploy on the Swing thread. On backgroundExecutor, one shared ESSPlanner is configured
 * from that snapshot, loaded from the domain, and asked for a plan, with progress sent to the
 * current task. Deployment then runs on foregroundExecutor as a recorded atomic command that
 * writes channels into the domain and cleans up the planner. Three UpdateSupports announce the
 * start, plan readiness and deployment, and planning errors reach the view on the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CapacityRequirementBuilder;
import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.FloorManager;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.accesspoint.SimpleObservableValue;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.planning.api.PlanSummary;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.requirements.ChannelPlanningRadiosIncludedMode;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.planning.api.util.AbortedOperationException;
import com.sellenia.planning.ess.system.ESSPlanner;
import com.sellenia.planning.ess.system.PlannerConfigurationService;
import com.sellenia.planning.facade.PlanningSystemFactory;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.updater.impl.CoverageRequirementBuilder;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementSelection;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.modelservice.RequirementMapper;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.planning.AbstractPlanningController;
import com.sellenia.sitesurvey.ui.planning.PlannerCalculationModel;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.ui.util.progress.TaskUpdatingProgressListener;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

public class DefaultChannelPlanningController extends AbstractPlanningController implements ChannelPlanningController
{
    /**
     * Shared with the view through connectToView. It is built from the inherited band, bandwidth
     * and channel selections plus the mode, radio and 2.4 GHz selections created in the
     * constructor.
     */
    private final ChannelPlannerModel model;

    /**
     * Created once and reused for every run. Its configuration is rewritten by
     * configurePlannerFromSelections each time, and deployPlan calls cleanup after each
     * deployment.
     */
    private final ESSPlanner planner;
    private final SiteSurveyDomain domain;
    private final ActiveMapSelection mapSelection;
    private final FloorManager buildingService;
    private final ActiveProject activeProject;
    private final TaskService taskService;
    private final CommandHistory commandExecutor;
    /**
     * Planning runs on backgroundExecutor so the UI stays responsive, and the deploy command is
     * handed to foregroundExecutor.
     */
    private final Executor backgroundExecutor;
    private final Executor foregroundExecutor;
    private final BaseObjectSelection<ChannelPlanningMode> channelPlanningModeSelection;
    private final BaseObjectSelection<ChannelPlanningRadiosIncludedMode> radiosIncludedInPlanninModeSelection;
    /**
     * Starts as TRUE, so disabling 2.4 GHz radios is requested by default. It still needs
     * simulated 2.4 GHz radios among those included to take effect.
     */
    private final SimpleObservableValue<Boolean> disable2_4GHzRadiosSelection;
    /**
     * Fired after suggestPlan returns, even when the plan failed. planIsDeployedUpdateSupport
     * fires at the end of deployPlan, and planCreatedFirstTimeUpdateSupport fires before
     * background work starts.
     */
    private final UpdateSupport planIsReadyUpdateSupport = new UpdateSupport();
    private final UpdateSupport planIsDeployedUpdateSupport = new UpdateSupport();
    private final UpdateSupport planCreatedFirstTimeUpdateSupport = new UpdateSupport();
    private final RequirementsService requirementsService;
    private final RequirementSelection requirementSelection;
    private final AccessPointService accessPointService;
    private final ViewOffsetManager viewOffsetManager;

    /**
     * Tag key that showView prepares, tags and removes around showing the view.
     */
    private final String tool = AnalyticsToolUsage.CHANNEL_PLANNER.getTypeAsString();

    /**
     * Placeholder view whose methods do nothing, so calls such as reportError need no null checks
     * before connectToView runs.
     */
    private ChannelPlanningView view = NullChannelPlanningView.NULL_VIEW;

    public DefaultChannelPlanningController(AccessPointService accessPointService,
                                            RequirementsService requirementsService,
                                     SiteSurveyDomain domain,
                                     ActiveMapSelection mapSelection,
                                     FloorManager buildingService,
                                     ActiveProject activeProject,
                                     CapacityRequirementManager capacityRequirementManager,
                                     NetworkCapacityConfigurator networkCapacityConfigurator,
                                     RegulatoryDomainSelection regulatoryDomainSelection,
                                     TaskService taskService,
                                     CommandHistory commandExecutor,
                                     Executor backgroundExecutor,
                                     Executor foregroundExecutor,
                                            ViewOffsetManager viewOffsetManager) {
        super(regulatoryDomainSelection, capacityRequirementManager, networkCapacityConfigurator);
        this.requirementsService = requirementsService;
        requirementSelection = requirementsService.getRequirementSelection();
        this.domain = domain;
        this.mapSelection = mapSelection;
        this.buildingService = buildingService;
        this.activeProject = activeProject;
        this.taskService = taskService;
        this.commandExecutor = commandExecutor;
        this.backgroundExecutor = backgroundExecutor;
        this.foregroundExecutor = foregroundExecutor;

        // The progress listener looks up taskService.current() at each update. Progress therefore
        // lands on the task that planOnly starts before the planner runs.
        this.planner = (ESSPlanner)PlanningSystemFactory.getObjectFactoryService()
                                                        .createObject("ESSPlanner");
        this.planner.addProgressListener(
                new TaskUpdatingProgressListener(
                        (done, total, message) -> taskService.current().update(done, total,
                               message)));
        channelPlanningModeSelection = createChannelPlanningModeSelection();
        radiosIncludedInPlanninModeSelection = createRadiosIncludedInPlanninModeSelection();
        disable2_4GHzRadiosSelection = new SimpleObservableValue<>(Boolean.TRUE);

        model = new ChannelPlannerModel(twoPointFourGhzChannelSetSelection, fiveGHzChannelsSelection,
                channelBandwidthSelection, channelPlanningModeSelection,
                radiosIncludedInPlanninModeSelection,
                accessPointService, selectedChannels, disable2_4GHzRadiosSelection);
        this.accessPointService = accessPointService;
        this.viewOffsetManager = viewOffsetManager;
    }

    private BaseObjectSelection<ChannelPlanningRadiosIncludedMode> createRadiosIncludedInPlanninModeSelection()
    {
        List<ChannelPlanningRadiosIncludedMode> values = Arrays.asList(
                ChannelPlanningRadiosIncludedMode.values());
        // MY_APS is the initial radio inclusion mode.
        return new BaseObjectSelection<>(values, ChannelPlanningRadiosIncludedMode.MY_APS);
    }

    private final BaseObjectSelection<ChannelPlanningMode> createChannelPlanningModeSelection()
    {
        List<ChannelPlanningMode> values = Arrays.asList(ChannelPlanningMode.values());
        // The first declared enum constant becomes the default mode.
        return new BaseObjectSelection<>(values, values.get(0));
    }

    @Override
    public boolean isPlanningPossible()
    {
        // Always true, so the guard in planAndDeploy never returns false in this class.
        return true;
    }

    @Override
    public void connectToView(ChannelPlanningView view)
    {
        this.view = view;
        // Selections are read on the JavaFX thread, which then hides the view and defers
        // planAndDeploy to the Swing event thread.
        UpdateListener planAndDeployListener = () ->
        {
            JavaFXUtil.runLaterInJfxThread(() ->
            {
                // Snapshot of the selections at click time, so later changes in the UI cannot
                // alter a plan that is already running.
                PlannerCalculationModel calculationModel =
                        new PlannerCalculationModel(fiveGHzChannelsSelection.getSelection(),
                                channelBandwidthSelection.getSelectedObject(),
                                twoPointFourGhzChannelSetSelection.getSelectedObject(),
                                channelPlanningModeSelection.getSelectedObject(),
                                radiosIncludedInPlanninModeSelection.getSelectedObject(),
                                disable2_4GHzRadiosSelection.getValue());
                view.setVisible(false);
                SwingUtilities.invokeLater(() -> planAndDeploy(calculationModel));
            });
        };
        view.initialize(model, planAndDeployListener);
    }

    @Override
    public void showView(WindowContext context)
    {
        // The tag key is prepared and the tool tagged before the view is shown, then the key is
        // removed again.
        accessPointService.prepareTagKey(tool);
        accessPointService.addTag(tool, null, null);
        view.setVisible(true);
        accessPointService.removeTagKey(tool);
    }

    @Override
    public boolean planAndDeploy(final PlannerCalculationModel calculationModel) {
        if (!isPlanningPossible()) {
            return false;
        }
        // Fired before the background job is queued, so listeners hear of a new plan even if
        // planning later fails.
        planCreatedFirstTimeUpdateSupport.stateUpdated();
        backgroundExecutor.execute(() ->
        {
            // deploy runs after planOnly whether or not planning reported a PlanningException.
            planOnly(calculationModel);
            deploy(calculationModel);

        });
        return true;
    }

    private PlanSummary planOnly(PlannerCalculationModel calculationModel) {
        // A fresh Object is the task key, so each run gets its own progress task.
        Task task = taskService.start(new Object(),
                Messages.getString("DefaultChannelPlanningController.PlanningTaskProgressBarTitle"));
        DomainToModelIdMapper idMapper = new DomainToModelIdMapper();
        PlanningException error;
        // Configuration has to happen before initializePlanner. The same idMapper is then passed
        // to setModelForChannelPlanning.
        configurePlannerFromSelections(calculationModel,
                idMapper);
        long start = System.currentTimeMillis();
        try {
            initializePlanner(idMapper);
            error = suggestPlan(task);
        } catch (InitializationException e) {
            // The task is completed here because suggestPlan, which normally completes it, is
            // never reached.
            task.complete();
            throw new RuntimeException(e);
        }
        // Elapsed milliseconds become seconds, so 2500 ms prints as 2.5 seconds.
        double seconds = (System.currentTimeMillis() - start) / 1000.0;
        System.err.println("Channel plannign took " + seconds + " seconds");
        // A planning error is not thrown. It is shown by the view on the JavaFX thread, and the
        // ready event still fires below.
        if (error != null) {
            JavaFXUtil.runLaterInJfxThread(() -> view.reportError(error));
        }
        planIsReadyUpdateSupport.stateUpdated();
        // The result is always PlanSummary.NONE. planAndDeploy ignores it.
        return PlanSummary.NONE;
    }

    private void deploy(PlannerCalculationModel calculationModel)
    {
        foregroundExecutor.execute(() ->
        {
            // The deployment is wrapped in one AtomicOperationCommand and recorded in the command
            // history.
            commandExecutor.executeAndRecordQuietly(
                    new AtomicOperationCommand(() -> deployPlan(calculationModel)));
        });
    }

    private void initializePlanner(DomainToModelIdMapper idMapper) throws InitializationException {
        PlannerConfigurationService configurationService =
                planner.getPlannerConfigurationService();
        // The selected floor model's isOk result is passed along with the domain, binary store and
        // idMapper.
        configurationService.setModelForChannelPlanning(domain,
                activeProject.getBinaryStore(),
                buildingService.getSelectedFloorModel().isOk(), idMapper);
        try
        {
            planner.getPlannerInitializationService().initialize();
        }
        catch (InterruptedException e)
        {
            // Interruption during initialization is rethrown unchecked and ends the background
            // job.
            throw new RuntimeException(e);
        }
    }

    private void configurePlannerFromSelections(PlannerCalculationModel calculationModel,
                                                DomainToModelIdMapper idMapper)
    {
        PlannerConfigurationService configurationService = planner.getPlannerConfigurationService();
        Set<WifiRadio> includedInPlanning = collectIncludedRadios(calculationModel);
        // True when any included radio is on the 2.4 GHz band and is simulated. Only these radios
        // make the disable option meaningful.
        boolean has2_4GHzRadiosDisabled = includedInPlanning.stream()
                .filter(radio -> FrequencyBand.TWO.equals(radio.getChannel().getFrequencyBand()) &&
                        radio.isSimulated()).count() > 0;
        // Both must hold. With the checkbox on but only real 2.4 GHz radios included, plain
        // CHANNEL_ASSIGNMENT is used.
        boolean disable24GHzRadios = calculationModel.isDisable2_4GHzRadios()
                && has2_4GHzRadiosDisabled;
        configurationService.setPlanningOperation(disable24GHzRadios
                ? PlanningOperation.DISABLE_RADIOS_WITH_CHANNEL_ASSIGNMENT
                : PlanningOperation.CHANNEL_ASSIGNMENT);
        // ISM is always planned. A 5 GHz block is added only when its channel set is non-empty, so
        // if the selected channels fall in a single 5 GHz block, blocks holds ISM plus that one
        // block.
        Set<FrequencyBlock> blocks = new HashSet<>(Arrays.asList(FrequencyBlock.ISM));
        Set channels5G = calculationModel.getFiveGHzChannels();
        FrequencyBlock.FIVE_GHZ_BLOCKS.forEach(block ->
        {
            ChannelSet channelSet = createChannelSetForFrequencyBlock(block, channels5G,
                    calculationModel.getChannelBandwidth());
            if (!channelSet.isEmpty())
            {
                configurationService.setChannelPatternInFrequencyBlock(block,
                        channelSet);
                blocks.add(block);
            }
        });
        // Coverage requirements are built only for the radio-disabling operation. They combine the
        // selected requirement as a base with one area requirement per band requirement from the
        // capacity-related areas.
        if (disable24GHzRadios) {
            CapacityRequirementBuilder capacityRequirementBuilder =
                    new CapacityRequirementBuilder(domain.getCapacityRelatedAreaRepository());
            CoverageRequirementBuilder coverageRequirementBuilder = new CoverageRequirementBuilder<>();
            Requirement requirement = requirementSelection.getSelectedObject();
            coverageRequirementBuilder.setBaseRequirement(new RequirementMapper().mapAll(requirement, (b) -> true));
            capacityRequirementBuilder.forEachBandRequirement((uuid, bands, requirements) -> coverageRequirementBuilder.addAreaRequirement(uuid, bands, requirements));
            configurationService.setCoverageRequirements(coverageRequirementBuilder.build());
        }
        // Set after the loop so it carries ISM plus every 5 GHz block that received a channel
        // pattern.
        configurationService.setFrequencyBlocks(blocks);
        configurationService.setChannelPatternInFrequencyBlock(FrequencyBlock.ISM,
                calculationModel.getTwoPointFourGHzChannels()
                        .channels);
        configurationService.setRegulatoryDomain(
                regulatoryDomain.getValue());
        configurationService.configure5GChannelBandwidth(calculationModel.getChannelBandwidth());
        configurationService.setSelectedWlanAdapter(viewOffsetManager.getSelectedAdapterProperty().get());
        configurationService.setChannelPlanningMode(calculationModel.getChannelPlanningMode());
        configurationService.setIncludedRadios(includedInPlanning);
        // Capacity requirements are reset before the active container is set, so nothing from an
        // earlier run carries over. The limit comes from the active maximum associated clients
        // setting.
        configurationService.resetCapacityRequirements();
        configurationService.setActiveCapacityRequirementsContainer(
                createBackgroundCapacityRequirementContainer(),
                createMaxLimits(networkCapacitySettingService.getActiveSettings()
                        .getMaxAssociatedClientsAmount()));
    }

    private Set<WifiRadio> collectIncludedRadios(final PlannerCalculationModel calculationModel)
    {
        // The included radios come from the model for the snapshot's inclusion mode and planning
        // mode. Collecting into a set drops duplicates.
        return model.getRadiosIncludedInPlanning(calculationModel.getChannelPlanningRadiosIncludedMode(),
                calculationModel.getChannelPlanningMode())
                .collect(Collectors.toSet());
    }

    @Override
    public TaskService getTaskService()
    {
        return taskService;
    }

    private void deployPlan(PlannerCalculationModel calculationModel) {
        // A fixed true specification is set before deploying channels into the domain.
        planner.getPlanDeploymentService().setEvaluationSpecification((Specification) new FixedBooleanSpecification(true));
        planner.getPlanDeploymentService().deployChannelsTo(domain);
        // Cleanup runs after deployment and before listeners are told the plan is deployed.
        planner.cleanup();
        planIsDeployedUpdateSupport.stateUpdated();
    }

    @Override
    public List<Map> getPlanningMaps()
    {
        // A map with no floor yields only itself. Otherwise every map of that floor's building is
        // planned.
        Floor floor = buildingService.getFloorOfMap(mapSelection.getSelectedObject());
        if (floor == null)
        {
            return Arrays.asList(mapSelection.getSelectedObject());
        }
        return floor.getBuilding()
                    .getAllMaps();
    }

    private PlanningException suggestPlan(Task task)
    {
        PlanningException error = null;
        try
        {
            // AbortedOperationException is rethrown unchecked, a PlanningException is returned to
            // the caller, and the finally block completes the task on every path.
            planner.getPlanningService().suggestNewPlan();
        }
        catch (AbortedOperationException e)
        {
            throw new RuntimeException(e);
        }
        catch (PlanningException e)
        {
            error = e;
        }
        finally
        {
            task.complete();
        }
        return error;
    }

    @Override
    public void addPlanReadyUpdateListener(UpdateListener listener)
    {
        planIsReadyUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void addPlanDeployedUpdateListener(UpdateListener listener)
    {
        planIsDeployedUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void addCreatePlanUpdateListener(UpdateListener listener)
    {
        planCreatedFirstTimeUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public ChannelPlanningView getView()
    {
        return view;
    }

    @Override
    public ObjectSelection<ChannelPlanningMode> getChannelPlanningModeSelection()
    {
        return channelPlanningModeSelection;
    }
}
