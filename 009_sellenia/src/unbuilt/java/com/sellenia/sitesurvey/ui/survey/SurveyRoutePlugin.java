/*
 * Registers the survey route features with the plugin manager: three map layers, four layer
 * controllers, a handle source, the automatic and sampling recording tools, and two popup menu
 * contributors. start builds the shared pieces once and hands the same instances to several
 * consumers. One route behavior, sampling status, time handler and pair of layer controllers serve
 * both tools, and the sampling status also goes to the active survey layer. Visibility of the main
 * survey layer is kept in step with the training and testing track layers and copied into the
 * track visibility model.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.time.DefaultTimeHandler;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.scanning.ScanningStatus;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.handle.SingleHandleSource;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.ActiveSurveyLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyActiveThroughputLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyLayer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.sitesurvey.ui.througput.ActiveThroughputSelection;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.support.ActiveSurveyManager;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CalibrationTracksLayerController;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.TestingTracksLayerController;
import com.sellenia.support.TrackLayerState;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class SurveyRoutePlugin implements Plugin {

    /**
     * Ids derive from the fully qualified class name, so THROUGHPUT_LAYER_ID is
     * "com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin-Throughput" and TOOL_AUTO_ID is
     * "Tool.com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin.auto".
     */
    public static final String ID = SurveyRoutePlugin.class.getName();
    public static final String THROUGHPUT_LAYER_ID = ID + "-Throughput";
    public static final String ACTIVE_SURVEY_LAYER_ID = ID + "-Active";
    public static final Object TOOL_AUTO_ID = "Tool." + SurveyRoutePlugin.class.getName() + ".auto";
    public static final Object TOOL_SAMPLING_ID = "Tool." + SurveyRoutePlugin.class.getName()
            + ".sampling";

    /**
     * Ids under which the training (calibration) and testing track layer controllers are
     * registered.
     */
    public static final String TRAINING_VISIBILITY_ID = "SurveyTrainingVisibility";
    public static final String TESTING_VISIBILITY_ID = "SurveyTestingVisibility";

    private final EntityRepository<Survey> surveyRepository;
    private final SurveyRecorder surveyRecorder;
    private final MapPresentationModel mapPresentationModel;
    private final TrackLayerState surveyVisibilityModel;
    private final ScanningStatus scanningStatus;
    private final SingleHandleSource handleSource;
    private final CommandHistory commandExecutor;
    private final HandleSystem handleSystem;
    private final AccessPointEditor accessPointService;
    private final ActiveSurveyRouteMode activeSurveyRouteMode;
    private final SamplingSurveyDurationSelection samplingSurveyDurationSelection;
    private final ActiveThroughputSelection activeThroughputSelection;
    private final ActiveSurveyManager activeSurveyManager;
    private final LockedSurveys lockedSurveys;
    private final MapModel mapModel;
    private final SurveyMapScrollingSelection surveyMapScrollingSelection;
    private final ReportingHooks analyticsService;

    /**
     * Only stores the collaborators; nothing is built or registered until start.
     */
    public SurveyRoutePlugin(EntityRepository<Survey> surveyRepository,
            SurveyRecorder surveyRecorder, MapPresentationModel mapPresentationModel,
            TrackLayerState surveyVisibilityModel, ScanningStatus scanningStatus,
            CommandHistory commandExecutor, SingleHandleSource handleSource,
            HandleSystem handleSystem, AccessPointEditor accessPointService,
            ActiveSurveyRouteMode activeSurveyRouteMode,
            SamplingSurveyDurationSelection samplingSurveyDurationSelection,
            ActiveThroughputSelection activeThroughputSelection,
            ActiveSurveyManager activeSurveyManager, LockedSurveys lockedSurveys,
            MapModel mapModel, SurveyMapScrollingSelection surveyMapScrollingSelection, ReportingHooks analyticsService) {

        this.surveyRepository = surveyRepository;
        this.surveyRecorder = surveyRecorder;
        this.mapPresentationModel = mapPresentationModel;
        this.surveyVisibilityModel = surveyVisibilityModel;
        this.scanningStatus = scanningStatus;
        this.commandExecutor = commandExecutor;
        this.handleSource = handleSource;
        this.handleSystem = handleSystem;
        this.accessPointService = accessPointService;
        this.activeSurveyRouteMode = activeSurveyRouteMode;
        this.samplingSurveyDurationSelection = samplingSurveyDurationSelection;
        this.activeThroughputSelection = activeThroughputSelection;
        this.activeSurveyManager = activeSurveyManager;
        this.lockedSurveys = lockedSurveys;
        this.mapModel = mapModel;
        this.surveyMapScrollingSelection = surveyMapScrollingSelection;
        this.analyticsService = analyticsService;
    }

    @Override
    public void start(PluginManager pluginManager) {
        // One sampling status instance is shared by both tools and the active survey layer, so all
        // three work on the same object.
        SurveySamplingStatus samplingStatus = new SurveySamplingStatus();
        
        // layerController drives the main survey layer and activeSurveyController the active
        // survey layer; each tool receives both.
        DefaultLayerController layerController = new DefaultLayerController();
        DefaultLayerController activeSurveyController = new DefaultLayerController();
        LayerController calibrationTracksController = new CalibrationTracksLayerController(surveyVisibilityModel);
        LayerController testingTracksController = new TestingTracksLayerController(surveyVisibilityModel);
        bindLayerControllers(layerController, calibrationTracksController, testingTracksController);

        DefaultTimeHandler timeHandler = new DefaultTimeHandler();

        // The behavior is chosen once per start, and the same instance backs both tools.
        SurveyRouteBehavior surveyRouteBehavior = createBehavior();
        SurveyRouteToolAuto surveyRouteToolAuto = new SurveyRouteToolAuto(surveyRouteBehavior, samplingStatus,
                scanningStatus, activeSurveyController, layerController, accessPointService, surveyRecorder,
                activeSurveyRouteMode, mapPresentationModel, timeHandler,
                surveyMapScrollingSelection, analyticsService);

        SurveyRouteToolSampling surveyRouteToolSampling = new SurveyRouteToolSampling(surveyRouteBehavior,
                samplingStatus, scanningStatus, activeSurveyController, layerController,
                accessPointService, surveyRecorder, activeSurveyRouteMode, mapPresentationModel,
                timeHandler, DefaultUiScheduler.getInstance(), samplingSurveyDurationSelection,
                activeSurveyManager, surveyMapScrollingSelection, analyticsService);

        // Adds a further listener to the main controller, so every update of the survey layer
        // enables or disables the track visibility model to match.
        enableVisibilityModelUpdateAccordingToLayerController(layerController);

        SurveyHandlePopupMenuContributor contributor = new SurveyHandlePopupMenuContributor();

        pluginManager.addLayer(ID,
                new SurveyLayer(mapModel, Optional.empty(), surveyRepository, surveyVisibilityModel, Optional.empty()));
        pluginManager.addLayer(ACTIVE_SURVEY_LAYER_ID,
                new ActiveSurveyLayer(mapModel, Optional.empty(), surveyRecorder, samplingStatus,
                        Optional.empty()));
        pluginManager.addLayer(THROUGHPUT_LAYER_ID,
                new SurveyActiveThroughputLayer(mapModel, activeThroughputSelection));
        pluginManager.addLayerController(ID, layerController);
        pluginManager.addLayerController(ACTIVE_SURVEY_LAYER_ID, activeSurveyController);
        pluginManager.addLayerController(TRAINING_VISIBILITY_ID, calibrationTracksController);
        pluginManager.addLayerController(TESTING_VISIBILITY_ID, testingTracksController);
        pluginManager.addHandleSource(ID, createHandleSource(layerController));
        pluginManager.addTool(TOOL_AUTO_ID, surveyRouteToolAuto);
        pluginManager.addTool(TOOL_SAMPLING_ID, surveyRouteToolSampling);
        pluginManager.addHandlePopupMenuContributor(ID, contributor);

        // Each start builds a fresh editing logic, which the contributor uses to select, delete
        // and move route points.
        pluginManager.addPointBasedPopupMenuContributor(ID, new SurveyPopupMenuContributor(
                new SurveyRoutePointEditingLogic(surveyRepository, commandExecutor, handleSource,
        		handleSystem, mapPresentationModel, surveyVisibilityModel, lockedSurveys)));
    }

    /**
     * Keeps the main layer and the two track layers consistent in both directions. When the main
     * layer changes, both track layers take its visibility. When either track layer changes, the
     * main layer is shown if at least one track layer is visible and hidden if both are hidden.
     * Example: training hidden and testing shown leaves the main layer shown.
     */
    private void bindLayerControllers(LayerController layerController,
            LayerController trainingLayerController, LayerController testingLayerController) {

        // One flag is shared by both listeners. Each listener sets it while changing the other
        // controllers, so updates raised by those changes are ignored and the listeners cannot
        // bounce back and forth.
        AtomicBoolean reentrant = new AtomicBoolean();

        layerController.addUpdateListener(() -> {

            if (!reentrant.get()) {
                reentrant.set(true);
                try {
                    if (!layerController.isLayerVisible()) {
                        trainingLayerController.setLayerVisible(false);
                        testingLayerController.setLayerVisible(false);
                    } else if (layerController.isLayerVisible()) {
                        trainingLayerController.setLayerVisible(true);
                        testingLayerController.setLayerVisible(true);
                    }

                } finally {
                    // Reset in finally, so an exception in a setter does not leave the flag set
                    // and silence both listeners for good.
                    reentrant.set(false);
                }
            }
        });

        UpdateListener subUpdateListener = () -> {

            if (!reentrant.get()) {
                reentrant.set(true);
                try {
                    if ((trainingLayerController.isLayerVisible()
                            || testingLayerController.isLayerVisible())) {
                        // Changes the main layer only when its state differs from the wanted one.
                        if (!layerController.isLayerVisible()) {
                            layerController.setLayerVisible(true);
                        }
                    } else {
                        if (layerController.isLayerVisible()) {
                            layerController.setLayerVisible(false);
                        }
                    }

                } finally {
                    reentrant.set(false);
                }
            }
        };

        // One listener instance serves both track controllers, since the rule reads both states
        // each time it runs.
        trainingLayerController.addUpdateListener(subUpdateListener);
        testingLayerController.addUpdateListener(subUpdateListener);
    }

    private SurveyRouteBehavior createBehavior() {
        // Boolean.getBoolean reads a system property and is true only when it equals "true",
        // ignoring case. Starting with -Dsimple.survey.route.behavior=true selects the simple
        // behavior; any other value, or no property at all, selects the default one.
        if (Boolean.getBoolean("simple.survey.route.behavior")) {
            return new SimpleSurveyRouteBehavior(surveyRecorder, commandExecutor);
        } else {
            return new DefaultSurveyRouteBehavior(surveyRecorder, commandExecutor);
        }
    }

    /**
     * Runs on every update of the main controller, apart from the reentrant flag in
     * bindLayerControllers, and copies the layer's visibility into the visibility model's enabled
     * state.
     */
    private void enableVisibilityModelUpdateAccordingToLayerController(
            LayerController layerController) {
        layerController.addUpdateListener(
                () -> this.surveyVisibilityModel.setEnabled(layerController.isLayerVisible()));
    }

    /**
     * Wraps the main survey layer controller in a LayerHandleController, which builds the
     * registered handle source from the plugin's single handle source.
     */
    private HandleSource createHandleSource(DefaultLayerController layerController) {
        LayerHandleController controller = new LayerHandleController(layerController);
        return controller.create(this.handleSource);
    }
}
