/*
 * Runs channel planning for a site survey project and applies the result. The dialog's OK callback
 * snapshots the user's selections into a PlannerCalculationModel, saves and adjusts the UI state,
 * and hands the work to planAndDeploy. That method plans on the background executor: configure the
 * planner, initialize it (including a channel-interference precalculation over the heatmap
 * system), then suggest a plan. Deployment then runs on the JavaFX executor as a command, and the
 * background thread waits on a latch that the plan-deployed listener counts down. Saved heatmap
 * type, measurement selection and layer flags are restored afterwards on the JavaFX executor.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.log.Log;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.performance.metric.LoggingComponentMetrics;
import com.sellenia.planning.api.channel.impl.ChannelPlanningRadioTargetStatus;
import com.sellenia.planning.api.channel.impl.ClientFocusedChannelPlanningInformation;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.requirements.ChannelPlanningRadiosIncludedMode;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.planning.api.util.AbortedOperationException;
import com.sellenia.planning.api.util.ChannelPlannerTweakControls;
import com.sellenia.planning.api.util.DisableRadiosConfiguration;
import com.sellenia.planning.ess.system.PlannerConfigurationService;
import com.sellenia.planning.ess.system.impl.DefaultESSPlanner;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.HeatmapProcessingSettings;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.VisualizationState;
import com.sellenia.sitesurvey.heatmap.type.ChannelOverlapHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.updater.impl.CoverageRequirementBuilder;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementSelection;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.position.Positional;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.modelservice.RequirementMapper;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.map.jfx.Layer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.ApDistancesLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.floor.NearestFloorAPLayer;
import com.sellenia.sitesurvey.ui.planning.AbstractPlanningController;
import com.sellenia.sitesurvey.ui.planning.PlanEvaluationValues;
import com.sellenia.sitesurvey.ui.planning.PlannerCalculationModel;
import com.sellenia.sitesurvey.ui.planning.PlanningUiController;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.FailReason;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CapacityRequirementFactory;
import com.sellenia.support.CapacityRequirementService;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.FloorManager;
import com.sellenia.support.MeasurementSelection;
import com.sellenia.support.ObservableValue2;
import com.sellenia.support.ReportingHooks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import com.sellenia.sitesurvey.model.accesspoint.ChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.heatmap.VisualizationResultHandler;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.visualization.detailed.ChannelOverlapDetailedVisualizationValue;
import java.util.ArrayList;

/**
 * Fields used here but not declared, such as selectedChannels, channelBandwidthSelectionMap,
 * regulatoryDomain, analyticsService, loggerMetrics and networkCapacitySettingService, come from
 * AbstractPlanningController.
 */
public class ChannelPlanningController extends AbstractPlanningController {

    private final static Log LOG = Log.get(ChannelPlanningController.class);
    /**
     * One planner instance serves every run; deployPlan calls cleanup on it after each deployment,
     * and the next planOnly configures and initializes it again.
     */
    private final DefaultESSPlanner planner;

    private final SiteSurveyDomain domain;
    private final FloorManager buildingService;
    private final ActiveProject activeProject;
    private final TaskService taskService;
    private final CommandHistory commandExecutor;
    private final Executor backgroundExecutor;
    private final Executor javaFxExecutor;

    private final BaseObjectSelection<ChannelPlanningMode> channelPlanningModeSelection;
    private final BaseObjectSelection<ChannelPlanningRadiosIncludedMode> radiosIncludedInPlanninModeSelection;
    private final HeatmapSystem heatmapSystem;

    private final ObservableValue2<Boolean> considerExistingRadiosSelection;
    private final ObservableValue2<Boolean> disableRadiosSelection;
    private final ChannelPlannerModel model;
    private final AccessPointEditor accessPointService;
    private final MeasurementSelectionModel measurementSelectionModel;

    /**
     * Starts as NullChannelPlanningDialogView.NULL_VIEW, so showView, getView and the error report
     * in planOnly have a view object to call even before connectToView is used.
     */
    private ChannelPlanningDialogViewInterface view = NullChannelPlanningDialogView.NULL_VIEW;

    private final String tool = AnalyticsToolUsage.CHANNEL_PLANNER.getTypeAsString();

    /**
     * Fired at the end of every planOnly call, including runs where the planner reported a
     * PlanningException.
     */
    private final UpdateSupport planIsReadyUpdateSupport = new UpdateSupport();
    /**
     * Fired by deployPlan; the listener added in the constructor uses it to release
     * deploymentLatch.
     */
    private final UpdateSupport planIsDeployedUpdateSupport = new UpdateSupport();
    private final RequirementSelection requirementSelection;
    private final ViewOffsetManager viewOffsetManager;
    private final VisualizationState visualizationControl;

    /**
     * Holds the measurement selection saved by prePlanningOperations; collectIncludedRadios passes
     * it to the model, and postPlanningAndDeploymentOperations restores and clears it. Atomic
     * because it is read from the background thread and written from the UI thread.
     */
    private final AtomicReference<MeasurementSelection> beforePlanningMeasurementSelection = new AtomicReference<>();
    /**
     * Set by prePlanningOperations and read on the background thread to decide whether the
     * planning work runs inside runWithSelectionPaused; reset to false after planning.
     */
    private final AtomicBoolean accessPointSelectionNeedsPausing = new AtomicBoolean(false);

    /**
     * Heatmap type shown before planning; prePlanningOperations saves it before switching to the
     * empty type, and postPlanningAndDeploymentOperations selects it again.
     */
    private HeatmapType heatmapTypeBeforeProcessing;
    private NearestFloorAPLayer nearestFloorAPLayer;
    private ApDistancesLayer apDistancesLayer;
    /**
     * A fresh latch with count 1 is created for each run just before deploy, so the deployed event
     * from that run is the one that releases the waiting thread.
     */
    private CountDownLatch deploymentLatch;
    /**
     * Each flag is true only while this controller itself has turned the matching layer off, so
     * re-enabling leaves alone a layer the user had already disabled.
     */
    private boolean nearestFloorApsDisabledForPlanning = false;
    private boolean apDistancesDisabledForPlanning = false;
    /**
     * Optional; while null, planAndDeploy skips the design workspace switch, the before/after
     * interference evaluation, the summary and the restoring of UI state.
     */
    private PlanningUiController planningUiController;

    public ChannelPlanningController(AccessPointEditor accessPointService,
            ReportingHooks reportingHooks,
            RequirementsService requirementsService,
            SiteSurveyDomain domain,
            FloorManager buildingService,
            ActiveProject activeProject,
            CapacityRequirementService capacityRequirementService,
            CapacitySettingsManager capacitySettingsManager,
            RegulatoryDomainSelection selection,
            TaskService taskService, CommandHistory commandExecutor,
            Executor backgroundExecutor, Executor javaFxExecutor,
            ViewOffsetManager viewOffsetManager,
            HeatmapSystem heatmapSystem,
            MeasurementSelectionModel measurementSelectionModel) {
        super(selection, capacityRequirementService, capacitySettingsManager, reportingHooks);
        this.requirementSelection = requirementsService.getRequirementSelection();
        this.domain = domain;
        this.buildingService = buildingService;
        this.activeProject = activeProject;
        this.taskService = taskService;
        this.commandExecutor = commandExecutor;
        this.backgroundExecutor = backgroundExecutor;
        this.javaFxExecutor = javaFxExecutor;

        // The model below receives the same selection and observable objects the controller reads,
        // so choices made in the dialog through the model are what connectToView later snapshots.
        planner = new DefaultESSPlanner();

        channelPlanningModeSelection = createChannelPlanningModeSelection();
        radiosIncludedInPlanninModeSelection = createRadiosIncludedInPlanninModeSelection();
        // Both options default to true, so existing radios are considered and radio disabling is
        // requested unless the user turns them off.
        disableRadiosSelection = new ObservableValue2<>(true);
        considerExistingRadiosSelection = new ObservableValue2<>(true);
        this.accessPointService = accessPointService;
        this.measurementSelectionModel = measurementSelectionModel;
        this.viewOffsetManager = viewOffsetManager;
        this.heatmapSystem = heatmapSystem;
        visualizationControl = heatmapSystem.getVisualizationState();
        model = new ChannelPlannerModel(channelBandwidthSelectionMap,
                channelPlanningModeSelection,
                radiosIncludedInPlanninModeSelection,
                accessPointService,
                selectedChannels,
                considerExistingRadiosSelection,
                disableRadiosSelection,
                regulatoryDomain,
                measurementSelectionModel,
                visualizationControl
                );

        // The listener reads deploymentLatch when the event fires, so it counts down whatever
        // latch the current run created; with no latch yet it does nothing.
        addPlanDeployedUpdateListener(() -> {
            if (deploymentLatch != null) {
                deploymentLatch.countDown();
            }
        });
    }

    /**
     * Missing layer ids leave the field null, which disableInterferingLayers tolerates; a layer of
     * another type under these ids makes the cast throw ClassCastException.
     */
    public void linkToMapLayers(LinkedHashMap<Object, Layer> mapLayers) {
        nearestFloorAPLayer = (NearestFloorAPLayer) mapLayers.get(AccessPointPlugin.NEAREST_FLOOR_AP_LAYER_ID);
        apDistancesLayer = (ApDistancesLayer) mapLayers.get(AccessPointPlugin.AP_DISTANCES_LAYER_ID);
    }

    private BaseObjectSelection<ChannelPlanningRadiosIncludedMode> createRadiosIncludedInPlanninModeSelection() {
        List<ChannelPlanningRadiosIncludedMode> options = Arrays.asList(ChannelPlanningRadiosIncludedMode.values());
        // MY_APS is preselected; prePlanningOperations switches the measurement selection to the
        // my-access-point selection for this mode when existing radios are not considered.
        return new BaseObjectSelection<>(options, ChannelPlanningRadiosIncludedMode.MY_APS);
    }

    private BaseObjectSelection<ChannelPlanningMode> createChannelPlanningModeSelection() {
        List<ChannelPlanningMode> options = Arrays.asList(ChannelPlanningMode.values());
        // The first declared ChannelPlanningMode constant is the initial choice.
        return new BaseObjectSelection<>(options, options.get(0));
    }

    /**
     * True when the radios to plan come from the current selection, either SELECTED_NETWORK or
     * SELECTED_APS.
     */
    private boolean isSelectedNetworksOrSelectedAPsSelected() {
        return model.getRadiosIncludedInPlanningModeSelection().getSelectedObject().equals(ChannelPlanningRadiosIncludedMode.SELECTED_NETWORK) ||
                model.getRadiosIncludedInPlanningModeSelection().getSelectedObject().equals(ChannelPlanningRadiosIncludedMode.SELECTED_APS);
    }

    /**
     * True when any radio the model would plan fails the my-access-point selection's radio
     * predicate, meaning the selection reaches radios outside that set.
     */
    private boolean isNonstarredAPsIncludedInPlanning() {
        return model.getRadiosIncludedInPlanning()
                .anyMatch(radio -> !measurementSelectionModel.getMyAccessPointSelection().radioPredicate().test(radio));
    }

    public void connectToView(ChannelPlanningDialogViewInterface view) {
        this.view = view;
        // OK callback handed to the view; it may warn, then snapshots the selections, prepares UI
        // state, starts planning and hides the dialog.
        Consumer<WindowContext> ok = context -> {
            boolean openDeployView = true;
            // The warning only appears when planning follows the current selection and that
            // selection includes radios outside the my-access-point set.
            if (isSelectedNetworksOrSelectedAPsSelected() && isNonstarredAPsIncludedInPlanning()) {
                Optional<ButtonType> buttonType = context.showAlert(AlertUtil.createAlert(Alert.AlertType.WARNING, Optional.empty(),
                        Messages.getString("ChannelPlanningView.SelectionIncludesNonMyWarning"), ButtonType.OK, ButtonType.CANCEL));
                // Only an explicit Cancel stops planning; OK or an alert closed without a button
                // (empty Optional) continues.
                if (buttonType.isPresent() && buttonType.get().equals(ButtonType.CANCEL)) {
                    openDeployView = false;
                }
            }
            if (openDeployView) {
                logSelectedBandwidths(AnalyticsToolUsage.CHANNEL_PLANNER.getTypeAsString(), channelPlanningModeSelection.getSelectedObject());
                // Mode, radios-included mode, both flags and the bandwidth choices are read now,
                // with each bandwidth selection object collapsed to its selected value, so the run
                // uses these values even if the dialog changes; selectedChannels is passed as the
                // object itself.
                PlannerCalculationModel plannerCalculationModel = new PlannerCalculationModel(selectedChannels,
                        channelBandwidthSelectionMap.entrySet().stream()
                                .collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue().getSelectedObject())),
                        channelPlanningModeSelection.getSelectedObject(),
                        radiosIncludedInPlanninModeSelection.getSelectedObject(),
                        considerExistingRadiosSelection.getValue(),
                        disableRadiosSelection.getValue(),
                        ChannelPlannerTweakControls.getConfiguration()
                );
                // Must come before planAndDeploy: the background work reads
                // accessPointSelectionNeedsPausing and the saved measurement selection that this
                // call sets.
                prePlanningOperations();
                planAndDeploy(plannerCalculationModel);
                // The dialog closes at once while planning continues on the background executor.
                view.setVisible(false);
            }
        };
        view.initialize(model, ok);
    }

    /**
     * Saves the heatmap type and measurement selection, then adjusts the selection to match the
     * radio options and decides whether selection updates must be paused during planning.
     */
    private void prePlanningOperations() {
        heatmapTypeBeforeProcessing = heatmapSystem.getTypeSelection().getSelectedObject();
        // The previous type is already stored, so postPlanningAndDeploymentOperations can select
        // it again after deployment.
        heatmapSystem.selectEmptyHeatmapType();
        beforePlanningMeasurementSelection.set(measurementSelectionModel.getActiveMeasurementSelectionProxy().getSelection());
        // With existing radios considered, all measurements are selected; pausing is requested
        // only when the access point service has at least one radio group entry.
        if (considerExistingRadiosSelection.getValue()) {
            if (accessPointService.getRadioGroup().size() > 0)
                accessPointSelectionNeedsPausing.set(true);
            measurementSelectionModel.select(measurementSelectionModel.getAllMeasurementsSelection());
        } else {
            // Example: existing radios not considered, mode SELECTED_APS, three radios in the
            // group: the selection is not changed and no pausing is requested; with MY_APS the
            // my-access-point selection is chosen and pausing is requested.
            if (model.getRadiosIncludedInPlanningModeSelection().getSelectedObject().equals(ChannelPlanningRadiosIncludedMode.MY_APS)) {
                measurementSelectionModel.select(measurementSelectionModel.getMyAccessPointSelection());
            }
            if (!model.getRadiosIncludedInPlanningModeSelection().getSelectedObject().equals(ChannelPlanningRadiosIncludedMode.SELECTED_APS))
                if (accessPointService.getRadioGroup().size() > 0)
                    accessPointSelectionNeedsPausing.set(true);
        }
    }

    /**
     * Pass true before planning and false afterwards; each layer is handled the same way and a
     * layer not linked via linkToMapLayers is skipped. Calling with true twice keeps the flag set,
     * so one later false still restores the layer.
     */
    public void disableInterferingLayers(boolean disable) {
        if (nearestFloorAPLayer != null) {
            if (disable) {
                if (nearestFloorAPLayer.isEnabled()) {
                    nearestFloorAPLayer.setEnabled(false);
                    nearestFloorApsDisabledForPlanning = true;
                }
            } else {
                if (nearestFloorApsDisabledForPlanning) {
                    nearestFloorAPLayer.setEnabled(true);
                    nearestFloorApsDisabledForPlanning = false;
                }
            }
        }
        if (apDistancesLayer != null) {
            if (disable) {
                if (apDistancesLayer.isEnabled()) {
                    apDistancesLayer.setEnabled(false);
                    apDistancesDisabledForPlanning = true;
                }
            } else {
                if (apDistancesDisabledForPlanning) {
                    apDistancesLayer.setEnabled(true);
                    apDistancesDisabledForPlanning = false;
                }
            }
        }
    }

    /**
     * Undoes prePlanningOperations, planAndDeploy and disableInterferingLayers; planAndDeploy
     * schedules it on the JavaFX executor, on success or failure, only when planningUiController
     * is set.
     */
    private void postPlanningAndDeploymentOperations() {
        heatmapSystem.getTypeSelection().selectHeatmapType(heatmapTypeBeforeProcessing);
        if (beforePlanningMeasurementSelection.get() != null) {
            // Cleared after use so a later run without prePlanningOperations does not restore a
            // stale selection.
            measurementSelectionModel.select(beforePlanningMeasurementSelection.get());
            beforePlanningMeasurementSelection.set(null);
        }
        accessPointSelectionNeedsPausing.set(false);
        disableInterferingLayers(false);
        // Releases the block set at the start of planAndDeploy.
        visualizationControl.setShouldBlockVisualizationUpdates(false);
    }

    public void showView() {
        view.setVisible(true);
        // Records the opening of the planner with the analytics service under the channel planner
        // tool name.
        analyticsService.onWarning(tool);
        analyticsService.onPair(tool, "Open");
        analyticsService.onInfo(tool);
    }

    /**
     * Setup on the caller's thread blocks visualization updates and turns off interfering layers;
     * everything else runs on the background executor. Returns true immediately, so the value says
     * nothing about whether planning or deployment succeeded.
     */
    public boolean planAndDeploy(PlannerCalculationModel plannerCalculationModel) {
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        if (planningUiController != null) {
            planningUiController.ensureDesignWorkSpace();
        }
        disableInterferingLayers(true);
        final Runnable planAndDeployWork =
                () -> {
                    // Progress task covering the whole run; it is completed on both the failure
                    // and success paths.
                    Task task = createTask();
                    PlanEvaluationValues preViolations = null;
                    if (planningUiController != null) {
                        // Interference evaluated before planning so the summary can compare it
                        // with the value after deployment.
                        preViolations = checkMapsChannelInterference();
                    }
                    try {
                        planOnly(plannerCalculationModel);
                    } catch (RuntimeException e) {
                        if (planningUiController != null) {
                            javaFxExecutor.execute(this::postPlanningAndDeploymentOperations);
                        }
                        task.complete();
                        throw e;
                    }
                    // Created before deploy so the countdown fired by deployPlan cannot happen
                    // before the latch exists.
                    deploymentLatch = new CountDownLatch(1);
                    deploy();
                    // Blocks this background thread until deployment signals or two minutes pass;
                    // either way the evaluation and summary below still run.
                    waitDeployment();

                    if (planningUiController != null) {
                        // Copied into an effectively final local so the lambda below can capture
                        // it.
                        PlanEvaluationValues finalPreViolations = preViolations;
                        PlanEvaluationValues postViolations = checkMapsChannelInterference();
                        javaFxExecutor.execute(() -> {
                            planningUiController.showChannelPlanningSummary(finalPreViolations, postViolations);
                            planningUiController.setPlanningResultsBand(model.getPlannerResultsBand(plannerCalculationModel.getChannelPlanningMode()));
                            postPlanningAndDeploymentOperations();
                        });
                    }
                    task.complete();
                };
        // With pausing requested, the whole plan-and-deploy work runs inside
        // runWithSelectionPaused on the active measurement selection proxy.
        backgroundExecutor.execute(() -> {
            if (accessPointSelectionNeedsPausing.get()) {
                measurementSelectionModel.getActiveMeasurementSelectionProxy().runWithSelectionPaused(planAndDeployWork);
            } else {
                planAndDeployWork.run();
            }
        });
        return true;
    }

    /**
     * Blocks the calling thread until deployment signals or the two-minute wait ends. Unlike
     * planAndDeploy it does not change the heatmap type, measurement selection or visualization
     * blocking. If planOnly throws, deploy is not reached and the caller waits the full timeout
     * before layers are restored.
     */
    public void planAndDeployExternal(PlannerCalculationModel plannerCalculationModel) {
        deploymentLatch = new CountDownLatch(1);
        disableInterferingLayers(true);
        backgroundExecutor.execute(() -> {
            planOnly(plannerCalculationModel);
            deploy();
        });
        waitDeployment();
        disableInterferingLayers(false);
    }

    /**
     * Evaluates current heatmap results counting only the CHANNEL_OVERLAP fail reason, with
     * settings from PlanEvaluationValues; without a heatmap system an empty PlanEvaluationValues
     * is returned.
     */
    private PlanEvaluationValues checkMapsChannelInterference() {
        if (heatmapSystem != null) {
            HeatmapProcessingSettings heatmapProcessingSettings = PlanEvaluationValues.createPlanEvaluationHeatmapProcessingSettings();
            return heatmapSystem.getPlanEvaluationValuesForFailReason(
                    Predicate.isEqual(FailReason.CHANNEL_OVERLAP), heatmapProcessingSettings);
        }
        return new PlanEvaluationValues();
    }

    /**
     * Returns on countdown, after two minutes, or when interrupted; the boolean from await is not
     * checked, so callers cannot tell which happened.
     */
    private void waitDeployment() {
        try {
            deploymentLatch.await(2, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
        }
    }

    /**
     * The parameter named model hides the ChannelPlannerModel field, so model here is the
     * calculation model. Order matters: configuration sets the included radios that initialization
     * reads. Planner errors are reported to the view on the JavaFX thread instead of being thrown,
     * and planIsReady fires either way. Example timing: 1000 ms before and 3500 ms after logs 2.5
     * seconds.
     */
    public void planOnly(PlannerCalculationModel model) {
        Task task = createTask();
        DomainToModelIdMapper mapper = new DomainToModelIdMapper();
        // Component metrics are attached only when debug logging is enabled for loggerMetrics.
        if (loggerMetrics.isDebugEnabled()) {
            planner.enableComponentMetrics(new LoggingComponentMetrics(loggerMetrics));
        }
        configurePlannerFromSelections(model);
        long beforePlanning = System.currentTimeMillis();
        try {
            initializePlanner(mapper, model);
        } catch (InitializationException e) {
            // The task is completed before the checked exception is wrapped, so the progress
            // indicator does not stay open.
            task.complete();
            throw new RuntimeException(e);
        }
        PlanningException planningError = suggestPlan(task);
        long afterPlanning = System.currentTimeMillis();
        double duration = ((double) afterPlanning - (double) beforePlanning) / 1000.0;
        LOG.info("Channel planning took " + duration + " seconds");
        if (planningError != null) {
            JavaFXUtil.runLaterInJfxThread(() -> view.reportError(planningError));
        }
        planIsReadyUpdateSupport.stateUpdated();
    }

    /**
     * Each call uses a new Object as the task key, so every call starts its own task.
     */
    private Task createTask() {
        return taskService.start(new Object(), Messages.getString("DefaultChannelPlanningController.PlanningTaskProgressBarTitle"));
    }

    /**
     * Returns immediately; deployPlan runs later as one AtomicOperationCommand through
     * executeQuietly on the JavaFX executor, and completion is observed through the plan-deployed
     * event.
     */
    private void deploy() {
        javaFxExecutor.execute(() -> {
            commandExecutor.executeQuietly( new AtomicOperationCommand(this::deployPlan));
        });
    }

    /**
     * Gives the planner the domain, the project's binary store, the current floor's planning model
     * and the id mapper, initializes it, then precalculates channel interference;
     * InterruptedException is wrapped in a RuntimeException.
     */
    private void initializePlanner(DomainToModelIdMapper mapper, PlannerCalculationModel plannerCalculationModel) throws InitializationException {
        planner.getPlannerConfigurationService().setModelForChannelPlanning(domain, activeProject.getBinaryStore(),
                buildingService.getCurrentFloorModel().getPlanningModel(), mapper);
        try {
            planner.initialize();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        initializeChannelInterferenceManager(plannerCalculationModel);
    }

    /**
     * Computes per-band channel overlap data with every radio temporarily set to the first channel
     * of its band, then gives it to the planner's interference manager. Radios the planner targets
     * are TARGETED; with existing radios considered, the project's other radios are
     * CONSIDERED_BUT_NOT_TARGETED.
     */
    private void initializeChannelInterferenceManager(PlannerCalculationModel plannerCalculationModel) {
        // Current mode and channel are captured so the restore runnable can put the user's choice
        // back.
        ChannelOverlapModeEnumTypeValue channelInterferenceModeSelectionValue = heatmapSystem.getVisualizationOptionsModel().getChannelInterferenceModeModel().getSelectedItem();
        int channelInterferenceChannelSelectionValue = heatmapSystem.getVisualizationOptionsModel().getChannelInterferenceChannelModel().getSelectedChannelNumber();
        // Both runnables go to processHeatmapDataForMaps: one selects co-channel mode over all
        // channels, the other restores the captured choice.
        Runnable setToComputeUsingAllChannels = () -> {
            heatmapSystem.getVisualizationOptionsModel().getChannelInterferenceModeModel().select(ChannelOverlapModeEnumType.CO_CHANNEL);
            heatmapSystem.getVisualizationOptionsModel().getChannelInterferenceChannelModel().setAllChannels();
        };
        Runnable restoreChannelInterferenceModeSelection = () -> {
            heatmapSystem.getVisualizationOptionsModel().getChannelInterferenceModeModel().select(channelInterferenceModeSelectionValue);
            heatmapSystem.getVisualizationOptionsModel().getChannelInterferenceChannelModel().select(channelInterferenceChannelSelectionValue);
        };
        Set<WifiRadio> includedRadios = planner.getPlannerConfigurationService().getIncludedRadios();
        Set<WifiRadio> allRadios = new HashSet<>(includedRadios);
        Map<WifiRadio, ChannelPlanningRadioTargetStatus> radios = new HashMap<>();
        includedRadios.forEach(wifiRadio -> radios.put(wifiRadio, ChannelPlanningRadioTargetStatus.TARGETED));
        // removeAll keeps included radios TARGETED. Example: included {A, B}, project {A, B, C}: A
        // and B stay TARGETED, C is added as CONSIDERED_BUT_NOT_TARGETED.
        if (plannerCalculationModel.shouldConsiderExistingRadios()) {
            Set<WifiRadio> allRadiosSet = collectAllProjectRadios(plannerCalculationModel);
            allRadiosSet.removeAll(includedRadios);
            allRadios.addAll(allRadiosSet);
            allRadiosSet.forEach(wifiRadio -> radios.put(wifiRadio, ChannelPlanningRadioTargetStatus.CONSIDERED_BUT_NOT_TARGETED));
        }

        boolean hasSimulatedRadios = false;
        boolean hasNonSimulatedRadios = false;
        boolean hasFrozenRadios = false;
        // Every radio is checked for a frozen owner before the continue; after the loop
        // hasSimulatedRadios is true if any radio is simulated and hasNonSimulatedRadios if any is
        // not.
        for (WifiRadio wifiRadio : allRadios) {
            if (wifiRadio.getOwner().isFrozen()) {
                hasFrozenRadios = true;
            }
            if (!hasSimulatedRadios && wifiRadio.isSimulated()) {
                hasSimulatedRadios = true;
                continue;
            }
            if (!hasNonSimulatedRadios && !wifiRadio.isSimulated()) {
                hasNonSimulatedRadios = true;
            }
        }

        // Starts with the access point service's maps that have a defined scale.
        Set<com.sellenia.survey.model.map.Map> projectMaps = model.getAccessPointService().getMaps(true).stream()
                .filter(map -> map.getScale().isDefined())
                .collect(Collectors.toSet());
        // When a non-simulated radio is present and some radio has an unknown position or no map,
        // maps from known route point positions of primary surveys are added as well.
        if (hasNonSimulatedRadios && allRadios.stream()
                .anyMatch(wifiRadio -> wifiRadio.getPosition().isUnknown() || wifiRadio.getPosition().getMap().isNull())) {
            projectMaps.addAll(domain.getSurveyRepository().getRoutePointsFromPrimarySurveys()
                    .map(Positional::getPosition)
                    .filter(position -> !position.isUnknown() && !position.getMap().isNull())
                    .map(Position::getMap)
                    .collect(Collectors.toSet()));
        }
        // Extends the set to every map of each building owning one of the maps; maps with no
        // building add nothing but remain in projectMaps.
        Set<com.sellenia.survey.model.map.Map> allMapsOfBuildings = projectMaps.stream()
                .map(buildingService::getBuildingForMap).distinct()
                .toList().stream()
                .filter(Objects::nonNull)
                .flatMap(building -> building.getAllMaps().stream())
                .collect(Collectors.toSet());
        projectMaps.addAll(allMapsOfBuildings);
        // Captures each radio's original channel now, before setDefaults changes them.
        ChannelConfigurationMapper channelConfigurationMapper = new ChannelConfigurationMapper(allRadios);
        // Regroups the status map by the radio's frequency band, giving one radio-to-status map
        // per band.
        Map<FrequencyBand, Map<WifiRadio, ChannelPlanningRadioTargetStatus>> radiosByFrequencyBand = radios.entrySet().stream()
                .collect(Collectors.groupingBy(entry -> entry.getKey().getFrequencyBand(), Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
        ClientFocusedChannelInterferenceProcessor visualizationResultHandler = new ClientFocusedChannelInterferenceProcessor(radiosByFrequencyBand);
        HeatmapProcessingSettings heatmapProcessingSettings = new HeatmapProcessingSettings();
        heatmapProcessingSettings.setLockSettingsBeforeProcessing(true);
        heatmapProcessingSettings.setHasSimulatedRadios(hasSimulatedRadios);
        heatmapProcessingSettings.setHasFrozenRadios(hasFrozenRadios);
        heatmapProcessingSettings.setSpeedVsAccuracySetting(SpeedVsAccuracy.VERY_ACCURATE);
        heatmapProcessingSettings.setMatchBands(model.getPlannerMatchBand(plannerCalculationModel.getChannelPlanningMode()));
        // setOriginals runs even if processing throws; it does nothing if setDefaults never
        // completed its change.
        try {
            channelConfigurationMapper.setDefaults();
            long before = System.currentTimeMillis();
            heatmapSystem.processHeatmapDataForMaps(heatmapSystem.findHeatmapTypeByName(ChannelOverlapHeatmapType.NAME), projectMaps,
                    heatmapProcessingSettings, visualizationResultHandler, setToComputeUsingAllChannels, restoreChannelInterferenceModeSelection);
            long after = System.currentTimeMillis();
            LOG.info("Channel interference precalculation took %f seconds", (after - before) / 1000.0D);
        } finally {
            channelConfigurationMapper.setOriginals();
        }
        // The handler's per-band information, filled through publish during processing, becomes
        // the planner's interference input.
        Map<FrequencyBand, ClientFocusedChannelPlanningInformation> channelInterferenceInformation = visualizationResultHandler.getChannelPlanningInformation();
        planner.getChannelInterferenceManager().setChannelInterferenceInformation(channelInterferenceInformation);
    }

    /**
     * Pushes the calculation model into the planner configuration: operation, frequency blocks and
     * channel patterns, optional disabling with coverage requirements, regulatory domain,
     * bandwidths, adapter, mode, included radios and capacity limits.
     */
    private void configurePlannerFromSelections(PlannerCalculationModel plannerCalculationModel) {
        PlannerConfigurationService plannerConfigurationService = planner.getPlannerConfigurationService();
        // Also sets the model's measurement selection from the saved one as a side effect.
        Set<WifiRadio> radios = collectIncludedRadios(plannerCalculationModel);
        var disableRadiosConfiguration = plannerCalculationModel.getDisableRadiosConfiguration();
        boolean anyNonSimulated = radios.stream().anyMatch(Predicate.not(WifiRadio::isSimulated));
        boolean anyDisabled = radios.stream().anyMatch(getRadiosIncludedInDisablingPredicate(disableRadiosConfiguration));
        // Example: disabling requested and a radio matches the predicate; with
        // disable-only-simulated set and a non-simulated radio included the result is false and
        // CHANNEL_ASSIGNMENT is used; with that option off the result is true.
        boolean shouldDisableRadios = plannerCalculationModel.isDisableRadios() && anyDisabled && (!disableRadiosConfiguration.isDisableOnlySimulated() || !anyNonSimulated);
        plannerConfigurationService.setPlanningOperation(shouldDisableRadios ? disableRadiosConfiguration.getDisableRadiosPlanningOperation() : PlanningOperation.CHANNEL_ASSIGNMENT);
        // The ISM block is always included; 5 GHz and 6 GHz blocks are added below only when
        // selected channels fall inside them.
        Set<FrequencyBlock> allIncludedBlocks = new HashSet<>(List.of(FrequencyBlock.ISM));
        Set<Channel> selectedChannels = plannerCalculationModel.getChannels();
        Stream.of(FrequencyBlock.FIVE_GHZ_CONTINUOUS_BLOCKS, FrequencyBlock.SIX_GHZ_CONTINUOUS_BLOCKS)
                .forEach(frequencyBlocks -> frequencyBlocks
                        .forEach(frequencyBlock -> {
                            // Example: if all selected channels lie in one 5 GHz block, only that
                            // block gets a pattern and joins ISM in allIncludedBlocks.
                            ChannelSet blockChannelFilteredForSelectedChannels = new ChannelSet(selectedChannels.stream().filter(frequencyBlock::includes).collect(Collectors.toSet()));
                            if (!blockChannelFilteredForSelectedChannels.isEmpty()) {
                                plannerConfigurationService.setChannelPatternInFrequencyBlock(frequencyBlock, blockChannelFilteredForSelectedChannels);
                                allIncludedBlocks.add(frequencyBlock);
                            }
                        }));

        // Coverage requirements come from the selected requirement mapped for every band plus each
        // capacity area requirement per band.
        if (shouldDisableRadios) {
            plannerConfigurationService.setDisableRadiosConfiguration(disableRadiosConfiguration);
            CapacityRequirementFactory capacityRequirementFactory = new CapacityRequirementFactory(domain.getCapacityRelatedAreaRepository());
            CoverageRequirementBuilder builder = new CoverageRequirementBuilder<>();
            Requirement baseRequirement = requirementSelection.getSelectedObject();
            builder.setBaseRequirement(new RequirementMapper().mapAll(baseRequirement, band -> true));
            capacityRequirementFactory.forEachRequirementAndBand(builder::addAreaRequirement);
            plannerConfigurationService.setCoverageRequirements(builder.build());
        }
        plannerConfigurationService.setFrequencyBlocks(allIncludedBlocks);
        // The ISM pattern is built from channels whose band is FrequencyBand.TWO and is set even
        // when that set is empty.
        plannerConfigurationService.setChannelPatternInFrequencyBlock(FrequencyBlock.ISM, new ChannelSet(selectedChannels.stream()
                .filter(channel -> FrequencyBand.TWO.equals(channel.getFrequencyBand()))
                .collect(Collectors.toSet())));
        plannerConfigurationService.setRegulatoryDomain(regulatoryDomain.getSelectedDomain());
        plannerConfigurationService.configureChannelBandwidth(plannerCalculationModel.getChannelBandwidthMap());
        plannerConfigurationService.setSelectedWlanAdapter(viewOffsetManager.getSelectedAdapterProperty().get());
        plannerConfigurationService.setChannelPlanningMode(plannerCalculationModel.getChannelPlanningMode());
        plannerConfigurationService.setIncludedRadios(radios);
        // Capacity requirements are reset before the active container and the
        // max-associated-clients limits are set.
        plannerConfigurationService.resetCapacityRequirements();
        plannerConfigurationService.setActiveCapacityRequirementsContainer(
                createBackgroundCapacityRequirementContainer(),
                createMaxLimits(networkCapacitySettingService.getActiveSettings().getMaxAssociatedClientsAmount()),
                Optional.empty());
    }

    /**
     * Matches radios whose current channel band is one of the target bands, and, when only
     * simulated radios may be disabled, only simulated ones.
     */
    private Predicate<WifiRadio> getRadiosIncludedInDisablingPredicate(
            DisableRadiosConfiguration disableRadiosConfiguration) {
        Set<FrequencyBand> targetFrequencyBands = disableRadiosConfiguration.getTargetFrequencyBands();
        boolean disableOnlySimulated = disableRadiosConfiguration.isDisableOnlySimulated();
        return wifiRadio -> targetFrequencyBands.contains(wifiRadio.getChannel().getFrequencyBand()) &&
                (!disableOnlySimulated || wifiRadio.isSimulated());
    }

    /**
     * Duplicates collapse into a set. On the planAndDeployExternal path the saved selection is
     * null unless an earlier prePlanningOperations left one.
     */
    private Set<WifiRadio> collectIncludedRadios(PlannerCalculationModel plannerCalculationModel) {
        model.setSelectedMeasurementSelection(beforePlanningMeasurementSelection.get());
        return model
                .getRadiosIncludedInPlanning(plannerCalculationModel.getChannelPlanningRadiosIncludedMode(), plannerCalculationModel.getChannelPlanningMode())
                .collect(Collectors.toSet());
    }

    /**
     * All radios the model offers for the mode, used to build the considered-but-not-targeted set.
     */
    private Set<WifiRadio> collectAllProjectRadios(PlannerCalculationModel plannerCalculationModel) {
        return model
                .getAllRadiosForPlanning(plannerCalculationModel.getChannelPlanningMode())
                .collect(Collectors.toSet());
    }

    public TaskService getTaskService() {
        return taskService;
    }

    /**
     * Writes the planned channels into the domain, cleans up the planner and fires the
     * plan-deployed event that releases deploymentLatch.
     */
    public void deployPlan() {
        planner.getPlanDeploymentService().deployChannelsTo(domain, false);
        planner.cleanup();
        planIsDeployedUpdateSupport.stateUpdated();
    }

    /**
     * The task is completed in finally whatever the outcome; a PlanningException is returned for
     * planOnly to report, and null means success.
     */
    private PlanningException suggestPlan(Task task) {
        PlanningException exception = null;
        try {
            planner.suggestNewPlan();
        } catch (AbortedOperationException e) {
            // Not expected: no abort listener is passed to the planner.
            throw new RuntimeException(e);
        } catch (PlanningException e) {
            exception = e;
        } finally {
            task.complete();
        }
        return exception;
    }

    public void addPlanDeployedUpdateListener(UpdateListener l) {
        planIsDeployedUpdateSupport.addUpdateListener(l);
    }

    public void removePlanDeployedUpdateListener(UpdateListener l) {
        planIsDeployedUpdateSupport.removeUpdateListener(l);
    }

    public ChannelPlanningDialogViewInterface getView() {
        return view;
    }

    /**
     * Setting a controller enables the design workspace switch, interference comparison and
     * summary in planAndDeploy.
     */
    public void addPlanningUiController(PlanningUiController planningUiController) {
        this.planningUiController = planningUiController;
    }

    /**
     * Temporarily sets each simulated and measured radio to the first channel of its band and
     * later puts the recorded originals back; both changes run on the JavaFX thread and the caller
     * waits for them.
     */
    static final class ChannelConfigurationMapper {

        private final Map<SimulatedWifiRadio, Channel> originalSimulatedRadioChannels = new HashMap<>();
        private final Map<MeasuredWifiRadio, ChannelConfiguration> originalMeasuredRadioChannels = new HashMap<>();
        private final Map<FrequencyBand, Channel> defaultChannelsForBand = new HashMap<>();
        private final Map<FrequencyBand, ChannelConfiguration> defaultChannelConfigurationsForBand = new HashMap<>();

        /**
         * Set by setDefaults and cleared by setOriginals, so restoring only happens after defaults
         * were applied.
         */
        private final AtomicBoolean configurationModified = new AtomicBoolean(false);

        /**
         * A simulated radio is recorded only in the simulated map because of the return; radios of
         * neither type are not recorded and keep their channel.
         */
        public ChannelConfigurationMapper(Set<WifiRadio> allRadios) {
            allRadios.forEach(wifiRadio -> {
                if (wifiRadio instanceof SimulatedWifiRadio) {
                    originalSimulatedRadioChannels.put(((SimulatedWifiRadio) wifiRadio), wifiRadio.getChannel());
                    return;
                }
                if (wifiRadio instanceof MeasuredWifiRadio)
                    originalMeasuredRadioChannels.put(((MeasuredWifiRadio)wifiRadio), ((MeasuredWifiRadio) wifiRadio).getChannelConfiguration());
            });
            // For every known band the default is Channel.getFirstChannel, also wrapped in an
            // OverridingChannelConfiguration for measured radios.
            FrequencyBand.KNOWN_VALUES.forEach(frequencyBand -> {
                Channel firstChannel = Channel.getFirstChannel(frequencyBand);
                defaultChannelsForBand.put(frequencyBand, firstChannel);
                defaultChannelConfigurationsForBand.put(frequencyBand, new OverridingChannelConfiguration(firstChannel));
            });
        }

        /**
         * Each radio gets the default for its own band, looked up from the maps filled in the
         * constructor.
         */
        public void setDefaults() {
            JavaFXUtil.runInJavaFXThreadAndWait(() -> {
                originalSimulatedRadioChannels.forEach((radio, channel) ->
                        radio.setChannel(defaultChannelsForBand.get(radio.getFrequencyBand())));
                originalMeasuredRadioChannels.forEach((radio, channelConfiguration) ->
                        radio.setChannelConfiguration(defaultChannelConfigurationsForBand.get(radio.getFrequencyBand())));
                configurationModified.set(true);
            });
        }

        /**
         * Each recorded radio gets its own captured channel or configuration back through the
         * setter method references.
         */
        public void setOriginals() {
            if (configurationModified.get()) {
                JavaFXUtil.runInJavaFXThreadAndWait(() -> {
                    originalSimulatedRadioChannels.forEach(SimulatedWifiRadio::setChannel);
                    originalMeasuredRadioChannels.forEach(MeasuredWifiRadio::setChannelConfiguration);
                    configurationModified.set(false);
                });
            }
        }

    }

    /**
     * Collects, per frequency band, the overlap data the heatmap system publishes while
     * processing; bands come from the radios passed in.
     */
    static final class ClientFocusedChannelInterferenceProcessor implements VisualizationResultHandler {

        private final Map<FrequencyBand, ClientFocusedChannelPlanningInformation> channelPlanningInformation = new HashMap<>();

        /**
         * One ClientFocusedChannelPlanningInformation per band, built from that band's
         * radio-to-status map.
         */
        ClientFocusedChannelInterferenceProcessor(Map<FrequencyBand, Map<WifiRadio, ChannelPlanningRadioTargetStatus>> radiosByFrequencyBand) {
            radiosByFrequencyBand.forEach((frequencyBand, radios) ->
                    channelPlanningInformation.put(frequencyBand, new ClientFocusedChannelPlanningInformation(radios)));
        }

        @Override
        public void publish(LevelAreaList levelAreaList) {
            // Every detailed value is cast to ChannelOverlapDetailedVisualizationValue. For each
            // band, one list of (radioId, dB) pairs for the overlapping radios is added per value,
            // even when it is empty; the other callback arguments are ignored.
            levelAreaList.getDetailedInfoModel().getDetailedValues().stream()
                    .map(ChannelOverlapDetailedVisualizationValue.class::cast)
                    .forEach(detailedVisualizationValue -> {
                        channelPlanningInformation.keySet().forEach(frequencyBand -> {
                            List<ClientFocusedChannelPlanningInformation.ChannelOverlapDatum> channelOverlapData = new ArrayList<>();
                            detailedVisualizationValue.forEachOverlappingAccessPointRadioInFrequencyBand(frequencyBand,
                                    (radioId, on24GHz, channel, dB, distanceMeters) ->
                                            channelOverlapData.add(
                                                    new ClientFocusedChannelPlanningInformation.ChannelOverlapDatum
                                                            (radioId, dB)));
                            channelPlanningInformation.get(frequencyBand).add(channelOverlapData);
                        });
                    });
        }

        /**
         * An empty result adds nothing to any band.
         */
        @Override
        public void publishEmpty() {

        }

        /**
         * The map is not used, so results from all maps accumulate in the same per-band
         * information.
         */
        @Override
        public void setMap(com.sellenia.survey.model.map.Map map) {

        }

        /**
         * Returns the internal map itself, which publish keeps filling.
         */
        public Map<FrequencyBand, ClientFocusedChannelPlanningInformation> getChannelPlanningInformation() {
            return channelPlanningInformation;
        }
    }
}
