/*
 * Opens the network simulator dialog and, when the dialog hands back a model, runs the simulated
 * access point replacement on a single dedicated worker thread. performTransition chains three
 * stages: a start task that measures plan evaluation values, asks the workspace for a replacement
 * and stores the new surveys, access points and survey group; an optional 6 GHz channel planning
 * step whose deployment event leads to the next stage; and a deployed task that measures the
 * values again and shows a before/after summary. Per-run state such as the before and after
 * values, the replacement and the deploy listener lives in AtomicReferences shared by these
 * lambdas. Visualization updates are blocked when a run begins and released by onFinished, which
 * also unregisters the listener, reports completion and may post a notification.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.requirements.ChannelPlanningRadiosIncludedMode;
import com.sellenia.planning.api.util.DisableRadiosConfiguration;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.VisualizationState;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyGroupRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.accesspoint.networksimulator.AccessPointTransitionSelection;
import com.sellenia.sitesurvey.ui.accesspoint.networksimulator.AccessPointTransitionUnitModel;
import com.sellenia.sitesurvey.ui.accesspoint.networksimulator.NetworkSimulatorDialog;
import com.sellenia.sitesurvey.ui.accesspoint.networksimulator.NetworkSimulatorModel;
import com.sellenia.sitesurvey.ui.accesspoint.networksimulator.NetworkSimulatorWorkspace;
import com.sellenia.sitesurvey.ui.planning.PlanEvaluationValues;
import com.sellenia.sitesurvey.ui.planning.PlannerCalculationModel;
import com.sellenia.sitesurvey.ui.planning.PlanningUiController;
import com.sellenia.sitesurvey.ui.planning.channel.ChannelPlanningController;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.util.essNotifications.NotificationType;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.BaseAction;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.MeasurementSpecifications;
import com.sellenia.support.SurveyGroupSelection;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.FloorManager;
import com.sellenia.support.LengthUnitSetting;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class NetworkSimulatorAction extends BaseAction {
    private final WindowContext parent;
    private final VisualizationState visualizationState;
    private final AccessPointEditor accessPointService;
    private final FloorManager buildingService;
    private final SurveyRepository surveyRepository;
    private final SurveyGroupRepository surveyGroupRepository;
    private final ProjectService projectService;
    private final MeasurementSpecifications surveyGroupService;
    private final MeasurementSelectionModel measurementSelectionModel;
    private final ChannelPlanningController channelPlanningController;
    private final LengthUnitSetting lengthUnitSelection;
    private final EssNotificationService essNotificationService;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final SiteSurveyDomain domain;
    private final HeatmapSystem heatmapSystem;
    private final PlanningUiController planningUiController;
    private final NetworkSimulatorWorkspace workspace;
    private final ReportingHooks analyticsService;
    private final SystemSettings systemSettings;
    /**
     * Analytics name of this tool, reported when a run starts, is used and finishes.
     */
    private final String tool = AnalyticsToolUsage.NETWORK_SIMULATOR.getTypeAsString();

    /**
     * Set by the executor's thread factory so runInNetworkSimulatorThread can tell whether the
     * caller is already the simulator worker; stays null until the first task is submitted.
     */
    private Thread networkSimulatorThread = null;
    /**
     * A single worker means start and deployed tasks from any run execute one after another; the
     * factory records each thread it creates in networkSimulatorThread.
     */
    private final ExecutorService networkSimulatorService = Executors.newSingleThreadExecutor(runnable -> {
        networkSimulatorThread = new Thread(runnable, "NetworkSimulatorThread");
        return networkSimulatorThread;
    });

    /**
     * Stores the collaborators and builds a workspace of its own from the domain, project service,
     * regulatory domain selection and time source; the time source is used only for that
     * workspace.
     */
    public NetworkSimulatorAction(WindowContext parent,
                                  VisualizationState visualizationState,
                                  AccessPointEditor accessPointService,
                                  FloorManager buildingService,
                                  SurveyRepository surveyRepository,
                                  SurveyGroupRepository surveyGroupRepository,
                                  ProjectService projectService,
                                  MeasurementSpecifications surveyGroupService,
                                  MeasurementSelectionModel measurementSelectionModel,
                                  ChannelPlanningController channelPlanningController,
                                  LengthUnitSetting lengthUnitSelection,
                                  EssNotificationService essNotificationService,
                                  SiteSurveyDomain domain,
                                  RegulatoryDomainSelection regulatoryDomainSelection,
                                  TimeSource timeSource,
                                  HeatmapSystem heatmapSystem,
                                  PlanningUiController planningUiController,
                                  ReportingHooks analyticsService, SystemSettings systemSettings) {
        super(Messages.getString("NetworkSimulatorAction.Name"));
        this.parent = parent;
        this.visualizationState = visualizationState;
        this.accessPointService = accessPointService;
        this.buildingService = buildingService;
        this.surveyRepository = surveyRepository;
        this.surveyGroupRepository = surveyGroupRepository;
        this.projectService = projectService;
        this.surveyGroupService = surveyGroupService;
        this.measurementSelectionModel = measurementSelectionModel;
        this.channelPlanningController = channelPlanningController;
        this.workspace = new NetworkSimulatorWorkspace(domain, projectService,
                regulatoryDomainSelection, timeSource);
        this.lengthUnitSelection = lengthUnitSelection;
        this.essNotificationService = essNotificationService;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.domain = domain;
        this.heatmapSystem = heatmapSystem;
        this.planningUiController = planningUiController;
        this.analyticsService = analyticsService;
        this.systemSettings = systemSettings;
    }

    /**
     * Shows the dialog and passes performTransition as the callback it gets, along with a cancel
     * flag and a completion callback.
     */
    private void doAction() {
        //Show dialog,
        NetworkSimulatorDialog.showDialog(parent,
                domain.getMapRepository(),
                buildingService, accessPointService,
                surveyGroupService,
                surveyRepository,
                lengthUnitSelection,
                systemSettings,
                this::performTransition
        );

    }

    /**
     * Callback given to the network simulator dialog; runs the simulation for the given model.
     */
    private void performTransition(NetworkSimulatorModel model,
                                   AtomicBoolean cancelled,
                                   Runnable onCompleted) {
        // AtomicReference lets these effectively final locals be updated from the lambdas below,
        // which run on the simulator worker and on the JavaFX thread.
        AtomicReference<PlanEvaluationValues> planEvaluationBefore = new AtomicReference<>();
        AtomicReference<PlanEvaluationValues> planEvaluationAfter = new AtomicReference<>();
        AtomicReference<UpdateListener> planDeployedListener = new AtomicReference<>();
        AtomicReference<NetworkSimulatorWorkspace.NetworkSimulatorReplacement> replacement = new AtomicReference<>();

        /* Restores the visualization and notifies about the changed view when the simulation ends. */
        Runnable onFinished = () -> JavaFXUtil.runLaterInJfxThread(() -> {
            // Finish work is moved to the JavaFX thread, so it runs after the worker task that
            // triggered it; it is reached from start, from deployed, or from either catch block.
            AnalyticsExecutor.getInstance().submit(() -> analyticsService.trackToolFinished(tool));
            if (planDeployedListener.get() != null) {
                /* The plan was never deployed, so the listener is still registered. */
                channelPlanningController.removePlanDeployedUpdateListener(planDeployedListener.get());
                // Clearing the reference keeps the null check above from removing the same
                // listener twice.
                planDeployedListener.set(null);
            }
            // Re-enables the visualization updates blocked in performTransition before the run
            // started.
            visualizationState.setShouldBlockVisualizationUpdates(false);
            // Hands control back to the dialog's completion callback, also after a failure or
            // cancellation.
            onCompleted.run();
            // replacement is null here only if the start task failed before the replacement was
            // made. The notification appears only when surveys were produced and the run
            // was not cancelled.
            if (replacement.get() != null && !replacement.get().getReplacementSurveys().isEmpty() && !cancelled.get()) {
                // The description is formatted with the generated survey group's name, which start
                // has already selected.
                essNotificationService.addNotification(new EssNotificationBuilder(
                        Messages.getString("EssNotifications.ViewChangedTitle"),
                        MessageFormat.format(
                                Messages.getString("EssNotifications.ViewChangedDescription"),
                                replacement.get().getSurveyGroup().getName()))
                        .setNotificationType(NotificationType.INFO)
                        .createEssNotification());
            }
        });

        // Second stage, called directly by start when no channel planning is needed or by the
        // plan-deployed listener; routing through runInNetworkSimulatorThread puts the work on the
        // simulator worker whichever thread calls it.
        Runnable onDeployed = () -> {
            runInNetworkSimulatorThread(() -> {
              try {
                // Unregisters the listener so plan deployments outside this run do not trigger it;
                // clearing the reference also stops onFinished from removing it again.
                channelPlanningController.removePlanDeployedUpdateListener(planDeployedListener.get());
                planDeployedListener.set(null);
                // Clears the radio group that planChannelsForGenerated6GHzRadios may have filled
                // before the after-values are measured.
                accessPointService.clearRadioGroup();
                // After-values use the same heatmap processing settings as the before-values, so
                // the summary compares like with like.
                var newPlanEvaluationValues = heatmapSystem.getNetworkHealthPlanEvaluationValues(
                        PlanEvaluationValues.createPlanEvaluationHeatmapProcessingSettings());
                planEvaluationAfter.set(newPlanEvaluationValues);

                // Collects the string form of each view unit's target selection into a set, so
                // equal selections collapse into one entry for the summary.
                Set<String> targetSelections = model.getTransitionUnitModelsForView()
                        .stream()
                        .map(unitModel -> unitModel.getTargetAccessPointSelectionProperty().get().toString())
                        .collect(Collectors.toSet());
                // Only the valid workspace units decide which band the planning results show.
                var resultsBand = getSimulationResultsBand(model.getValidTransitionUnitModelsForWorkspace());

                // UI updates go back to the JavaFX thread; onFinished runs only after the results
                // band and summary are set.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    planningUiController.setPlanningResultsBand(resultsBand);
                    planningUiController.showNetworkSimulatorSummary(
                            planEvaluationBefore.get(), planEvaluationAfter.get(),
                            targetSelections);
                    onFinished.run();
                });
              } catch (RuntimeException e) {
                // A runtime failure still runs onFinished, so updates are unblocked and the dialog
                // learns the run ended.
                onFinished.run();
              }
            });
        };

        /* This is needed for Wi-Fi 6 cases, we may have generated access
        points that have 6 GHz radios and thus require channel planning. */
        planDeployedListener.set(() -> {
            onDeployed.run();
        });
        // Registered before start runs so a deployment caused by the 6 GHz planning step is
        // caught; when no planning happens, onDeployed or onFinished removes it.
        channelPlanningController.addPlanDeployedUpdateListener(planDeployedListener.get());

        // First stage, queued on the simulator worker so the replacement work stays off the
        // calling thread.
        Runnable start = () -> {
            runInNetworkSimulatorThread(() -> {
              try {
                // Analytics calls go to their own executor so they do not hold up the simulation.
                AnalyticsExecutor.getInstance().submit(() -> analyticsService.trackToolStarted(tool));
                AnalyticsExecutor.getInstance().submit(() -> analyticsService.trackToolUsed(tool, null));
                // Baseline values, measured before any generated survey or access point is stored,
                // for the before/after summary.
                PlanEvaluationValues beforeValues = heatmapSystem.getNetworkHealthPlanEvaluationValues(
                        PlanEvaluationValues.createPlanEvaluationHeatmapProcessingSettings());
                planEvaluationBefore.set(beforeValues);

                // performReplacement receives the cancel flag; the stored result is read later by
                // onFinished and by the steps below.
                replacement.set(workspace.performReplacement(model, cancelled));

                // When no surveys were generated or the run was cancelled, nothing is stored or
                // selected, and onFinished ends the run without a notification.
                if (!replacement.get().getReplacementSurveys().isEmpty() &&
                        !cancelled.get()) {
                    // Stores the generated data first, then selects the new survey group on the
                    // JavaFX thread and waits for it before planning or measuring.
                    addSurveysAndUpdateServices(replacement.get());
                    JavaFXUtil.runInJavaFXThreadAndWait(() ->
                            measurementSelectionModel.select(
                                    new SurveyGroupSelection(replacement.get().getSurveyGroup())));
                    // Generated access points that need a 6 GHz channel plan go through planning,
                    // and the deployed stage then arrives through the listener instead of being
                    // called here.
                    if (!replacement.get().getAccessPointsInNeedOfChannelPlan().isEmpty()) {
                        planChannelsForGenerated6GHzRadios(replacement.get().getAccessPointsInNeedOfChannelPlan(),
                                model);
                    } else {
                        onDeployed.run();
                    }
                } else {
                    onFinished.run();
                }
              } catch (RuntimeException e) {
                // Any runtime failure, including one from the repositories or the workspace, still
                // ends the run through onFinished.
                onFinished.run();
              }
            });
        };

        // Blocked for the duration of the run; onFinished sets it back to false.
        visualizationState.setShouldBlockVisualizationUpdates(true);

        /* Go to planning mode, if needed,
        and select the own access points.
        Then start the workers.*/
        planningUiController.ensureDesignWorkSpace();
        measurementSelectionModel.select(measurementSelectionModel.getMyAccessPointSelection());
        // Unless the caller is already the simulator worker, start only queues work, so this
        // method returns before the simulation runs.
        start.run();
    }

    /**
     * Gathers the frequency bands of the radio types of every target selection with a complete
     * access point type and returns the first one found in
     * FrequencyBand.knownValuesInOrderDescending; for example, targets using FIVE and SIX return
     * whichever of those two comes first in that order. Falls back to FIVE when no unit has a
     * complete type or none of the used bands is in the known list.
     */
    private FrequencyBand getSimulationResultsBand(List<AccessPointTransitionUnitModel> transitionUnitModels) {
        Set<FrequencyBand> bandsInUse = transitionUnitModels
                .stream()
                .map(unitModel -> unitModel.getTargetAccessPointSelectionProperty().get())
                .filter(AccessPointTransitionSelection::hasCompleteAccessPointType)
                .flatMap(selection -> selection.getAccessPointType().get().radioTypes())
                .map(RadioType::getFrequencyBand).collect(Collectors.toSet());

        for (FrequencyBand band : FrequencyBand.knownValuesInOrderDescending()) {
            if (bandsInUse.contains(band)) {
                return band;
            }
        }
        return FrequencyBand.FIVE;
    }

    /**
     * Packs each survey into the project's binary store before the surveys, the survey group and
     * the access points are added to their repositories, so the surveys enter the repository
     * already packed.
     */
    private void addSurveysAndUpdateServices(NetworkSimulatorWorkspace.NetworkSimulatorReplacement replacement) {
        for (Survey survey : replacement.getReplacementSurveys()) {
            survey.pack(projectService.getBinaryStore());
        }
        surveyRepository.addAll(replacement.getReplacementSurveys());
        surveyGroupRepository.add(replacement.getSurveyGroup());
        accessPointService.getAccessPointRepository().addAll(replacement.getReplacementAccessPoints());
    }

    /**
     * Fills the access point editor's radio group with only the 6 GHz radios of the given access
     * points, then asks the channel planner to plan and deploy for them; a resulting deployment
     * reaches onDeployed through the listener registered in performTransition.
     */
    private void planChannelsForGenerated6GHzRadios(List<AccessPoint> accessPointsWith6GHzRadios,
                                                    NetworkSimulatorModel model) {
        /* Radios are added in the JavaFX thread.*/
        JavaFXUtil.runInJavaFXThreadAndWait(() -> {
            // Cleared first so radios from an earlier selection are not planned along with the
            // generated ones.
            accessPointService.clearRadioGroup();
            accessPointService.addRadios(
                    accessPointsWith6GHzRadios
                            .stream()
                            .flatMap(ap -> ap.getMeasuredWifiRadios().stream())
                            .filter(radio -> radio.getFrequencyBand().equals(FrequencyBand.SIX))
                            .collect(Collectors.toList()));
        });

        // Built on the simulator worker after the JavaFX radio update has finished, since that
        // call waits.
        PlannerCalculationModel calculationModel =
                createPlannerCalculationModelFor6GHzOnly(model);
        channelPlanningController.planAndDeployExternal(calculationModel);
    }

    /**
     * Restricts planning to 6 GHz: the allowed channels are those the selected regulatory domain
     * permits at the model's bandwidth, filtered to band SIX, and the bandwidth map holds only
     * SIX, paired with ONLY_6G mode over the selected access points.
     */
    private PlannerCalculationModel createPlannerCalculationModelFor6GHzOnly(NetworkSimulatorModel model) {
        Set<Channel> allowedChannelsIn6GHz = new HashSet<>(
                regulatoryDomainSelection.getSelection()
                        .getAllowedChannels(model.getChannelBandwidthProperty().get())
                        .filter(channel -> channel.getFrequencyBand().equals(FrequencyBand.SIX))
                        .asCollection());
        Map<FrequencyBand, ChannelBandwidth> channelBandwidthPerBand = new HashMap<>();
        // The model's chosen bandwidth is used both to pick the allowed channels above and as the
        // single entry of this map, so the two agree.
        channelBandwidthPerBand.put(FrequencyBand.SIX, model.getChannelBandwidthProperty().getValue());
        return new PlannerCalculationModel(
                allowedChannelsIn6GHz,
                channelBandwidthPerBand,
                ChannelPlanningMode.ONLY_6G,
                ChannelPlanningRadiosIncludedMode.SELECTED_APS,
                false, false,
                DisableRadiosConfiguration.getLegacyConfig());
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Each action event opens a new dialog; all runs share this action's workspace and its
        // single worker thread.
        return e -> doAction();
    }

    /**
     * Runs runnable in designated single thread for network simulation.
     */
    public void runInNetworkSimulatorThread(Runnable runnable) {
        // Running inline when already on the worker means start's direct call to onDeployed
        // executes immediately instead of being queued behind start itself.
        if (Thread.currentThread().equals(networkSimulatorThread)) {
            runnable.run();
        } else {
            try {
                // If the executor rejects the task, the runnable is dropped without running.
                networkSimulatorService.submit(runnable);
            } catch (RejectedExecutionException e) {
                // Do nothing
            }
        }
    }
}
