/*
 * Wires the survey-route feature into the plugin host. `start` builds the shared state: one
 * sampling status, the main and active layer controllers, one time handler and one route behavior.
 * It hands these same instances to the auto, sampling and GPS route tools, the reference-point
 * tool, the map layers, the handle sources and the popup menu contributors it registers with the
 * PluginManager. The main survey layer controller is tied in both directions to the training and
 * testing visibility controllers, and it also drives the enabled flag of the visibility model.
 * Every collaborator comes in through the constructor, while the three tool fields stay null until
 * `start` runs.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.accesspoint.ActiveSurveyController;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CalibrationTracksLayerController;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LayerVisibilityState;
import com.sellenia.accesspoint.TestingTracksLayerController;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.time.DefaultTimeHandler;
import com.sellenia.sitesurvey.gps.GpsObservationSource;
import com.sellenia.sitesurvey.gps.GpsRunStatusController;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.scanning.ScanningStatus;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.handle.SingleHandleSource;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.gps.GpsReferencePointLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.gps.GpsReferencePointLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.ActiveSurveyLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyActiveThroughputLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyLayer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.sitesurvey.ui.througput.ActiveThroughputSelection;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.application.ui.gps.GpsStatusView;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class SurveyRoutePlugin implements Plugin {

    /**
     * Registration keys: `ID` is the class name, and the throughput and active-layer ids add a
     * suffix to it so each key given to the PluginManager is distinct.
     */
    public static final String ID = SurveyRoutePlugin.class.getName();
    public static final String THROUGHPUT_LAYER_ID = SurveyRoutePlugin.class.getName() + "-Throughput";
    public static final String ACTIVE_SURVEY_LAYER_ID = SurveyRoutePlugin.class.getName() + "-Active";

    /**
     * Tool ids are typed as Object but built as strings of the form "Tool." + class name + a
     * per-tool suffix.
     */
    public static final Object TOOL_AUTO_ID = "Tool." + SurveyRoutePlugin.class.getName() + ".auto";
    public static final Object TOOL_SAMPLING_ID = "Tool." + SurveyRoutePlugin.class.getName() + ".sampling";
    public static final Object TOOL_GPS_ID = "Tool." + SurveyRoutePlugin.class.getName() + ".gps";
    /**
     * Keys under which the training and testing visibility controllers are registered as layer
     * controllers.
     */
    public static final String TRAINING_VISIBILITY_ID = "SurveyTrainingVisibility";
    public static final String TESTING_VISIBILITY_ID = "SurveyTestingVisibility";

    private final SurveyRepository surveyRepository;
    private final SurveyRecorder surveyRecorder;
    private final MapPresentationModel mapPresentationModel;
    /**
     * One visibility model is shared by the survey layer, both track-visibility controllers, the
     * edge finder in the editing logic and the listener that toggles its enabled flag.
     */
    final LayerVisibilityState surveyVisibilityModel;
    private final ScanningStatus scanningStatus;
    private final SingleHandleSource handleSource;
    private final CommandHistory commandExecutor;
    private final HandleSystem handleSystem;
    private final AccessPointPositionEstimator accessPointPositionEstimator;
    private final MapRepository mapRepository;
    private final GpsPointDialogFactory gpsPointDialogFactory;
    private final GpsObservationSource gpsObservationSource;
    private final GpsRunStatusController gpsRunStatusController;
    /**
     * Assigned only in `start`, so these fields are null before the plugin is started.
     */
    private SurveyRouteToolAuto surveyRouteToolAuto;
    private SurveyRouteToolSampling surveyRouteToolSampling;
    private SurveyRouteToolGPS surveyRouteToolGPS;
    private final ActiveSurveyRouteMode activeSurveyRouteMode;
    private final SamplingSurveyDurationSelection samplingSurveyDurationSelection;
    private final ActiveThroughputSelection activeThroughputSelection;
    private final ActiveSurveyController activeSurveyManager;
    private final LockedSurveys lockedSurveys;
    /**
     * Passed on only to the options controller, which may receive an empty Optional.
     */
    private final Optional<GpsStatusView> gpsStatusView;
    private final MapModel mapModel;
    private final SurveyMapScrollingSelection surveyMapScrollingSelection;
    private final AnalyticsHandler analyticsService;

    public SurveyRoutePlugin(
            SurveyRepository surveyRepository,
            SurveyRecorder surveyRecorder,
            MapPresentationModel mapPresentationModel,
            LayerVisibilityState surveyVisibilityModel,
            ScanningStatus scanningStatus,
            CommandHistory commandExecutor,
            SingleHandleSource handleSource,
            HandleSystem handleSystem,
            AccessPointPositionEstimator accessPointPositionEstimator,
            MapRepository mapRepository,
            GpsPointDialogFactory gpsPointDialogFactory,
            GpsObservationSource gpsObservationSource,
            GpsRunStatusController gpsRunStatusController,
            ActiveSurveyRouteMode activeSurveyRouteMode,
            SamplingSurveyDurationSelection samplingSurveyDurationSelection,
            ActiveThroughputSelection activeThroughputSelection,
            ActiveSurveyController activeSurveyManager,
            LockedSurveys lockedSurveys,
            Optional<GpsStatusView> gpsStatusView,
            MapModel mapModel,
            SurveyMapScrollingSelection surveyMapScrollingSelection,
            AnalyticsHandler analyticsService) {
        this.surveyRepository = surveyRepository;
        this.surveyRecorder = surveyRecorder;
        this.mapPresentationModel = mapPresentationModel;
        this.surveyVisibilityModel = surveyVisibilityModel;
        this.scanningStatus = scanningStatus;
        this.commandExecutor = commandExecutor;
        this.handleSource = handleSource;
        this.handleSystem = handleSystem;
        this.accessPointPositionEstimator = accessPointPositionEstimator;
        this.mapRepository = mapRepository;
        this.gpsPointDialogFactory = gpsPointDialogFactory;
        this.gpsObservationSource = gpsObservationSource;
        this.gpsRunStatusController = gpsRunStatusController;
        this.activeSurveyRouteMode = activeSurveyRouteMode;
        this.samplingSurveyDurationSelection = samplingSurveyDurationSelection;
        this.activeThroughputSelection = activeThroughputSelection;
        this.activeSurveyManager = activeSurveyManager;
        this.lockedSurveys = lockedSurveys;
        this.gpsStatusView = gpsStatusView;
        this.mapModel = mapModel;
        this.surveyMapScrollingSelection = surveyMapScrollingSelection;
        this.analyticsService = analyticsService;
    }

    @Override
    public void start(PluginManager pluginManager) {
        // One sampling status instance is handed to all three route tools and to the active-survey
        // layer.
        SurveySamplingStatus surveySamplingStatus = new SurveySamplingStatus();
        // `layerController` governs the main survey layer and its handle source;
        // `activeLayerController` governs the active-survey layer; both are also given to every
        // route tool.
        DefaultLayerController layerController = new DefaultLayerController();
        DefaultLayerController activeLayerController = new DefaultLayerController();

        // Both track controllers wrap the same visibility model, so they act on shared state.
        CalibrationTracksLayerController trainingVisibilityController = new CalibrationTracksLayerController(surveyVisibilityModel);
        TestingTracksLayerController testingVisibilityController = new TestingTracksLayerController(surveyVisibilityModel);

        // Links the main controller to the two track controllers in both directions before
        // anything else registers listeners on them.
        bindLayerControllers(layerController, trainingVisibilityController, testingVisibilityController);

        // A single time handler and a single route behavior are shared by the auto, sampling and
        // GPS tools.
        final DefaultTimeHandler timeHandler = new DefaultTimeHandler();
        final SurveyRouteBehavior routeBehavior = createBehavior();
        surveyRouteToolAuto = new SurveyRouteToolAuto(
                routeBehavior,
                surveySamplingStatus,
                scanningStatus,
                activeLayerController,
                layerController,
                accessPointPositionEstimator,
                surveyRecorder,
                activeSurveyRouteMode, mapPresentationModel, timeHandler, surveyMapScrollingSelection, analyticsService);
        surveyRouteToolSampling = new SurveyRouteToolSampling(
                routeBehavior,
                surveySamplingStatus,
                scanningStatus,
                activeLayerController,
                layerController,
                accessPointPositionEstimator,
                surveyRecorder,
                activeSurveyRouteMode,
                mapPresentationModel, timeHandler, DefaultUiScheduler.getInstance(),
                samplingSurveyDurationSelection, activeSurveyManager, surveyMapScrollingSelection, analyticsService
        );

        // This controller gates both reference-point layers and the reference-point handle source.
        DefaultLayerController referencePointController = new DefaultLayerController();

        // The GPS controller has to exist before the options controller that wraps it, and both
        // have to exist before the GPS tool and the ReferencePointTool, which each receive the
        // options controller.
        GpsSurveyController gpsSurveyController = new GpsSurveyController(routeBehavior, gpsRunStatusController, surveyRecorder);
        SurveyToolOptionsController optionsController = new SurveyToolOptionsController(
                gpsSurveyController,
                surveyRecorder, activeSurveyRouteMode, gpsStatusView);
        surveyRouteToolGPS = new SurveyRouteToolGPS(routeBehavior,
                surveySamplingStatus,
                scanningStatus,
                activeLayerController,
                layerController,
                accessPointPositionEstimator,
                gpsSurveyController,
                surveyRecorder,
                activeSurveyRouteMode, mapPresentationModel, timeHandler, optionsController, surveyMapScrollingSelection, analyticsService);

        // ReferencePointTool.ID is reused below as the key for its layer, its layer controller,
        // its handle source and its handle popup contributor.
        pluginManager.addTool(ReferencePointTool.ID, new ReferencePointTool(
                commandExecutor,
                mapPresentationModel,
                gpsPointDialogFactory,
                mapRepository,
                surveyRepository,
                gpsObservationSource,
                referencePointController, optionsController, analyticsService));

        // From here on, every update of the main controller copies its visibility into the enabled
        // flag of the visibility model.
        enableVisibilityModelUpdateAccordingToLayerController(layerController);

        SurveyHandlePopupMenuContributor popupMenuContributor = new SurveyHandlePopupMenuContributor();

        // The survey layer is keyed by `ID`, the same key as its layer controller, handle source
        // and popup contributors.
        pluginManager.addLayer(ID, new SurveyLayer(mapModel, Optional.empty(), surveyRepository, surveyVisibilityModel, Optional.empty()));
        pluginManager.addLayer(ACTIVE_SURVEY_LAYER_ID, new ActiveSurveyLayer(mapModel, Optional.empty(), surveyRecorder, surveySamplingStatus, Optional.empty()));
        // The label layer is created first because the reference-point layer receives it, and it
        // is also registered as a layer of its own.
        final GpsReferencePointLabelLayer referencePointLabelLayer = new GpsReferencePointLabelLayer(mapModel);
        pluginManager.addLayer(THROUGHPUT_LAYER_ID, new SurveyActiveThroughputLayer(mapModel, activeThroughputSelection));
        pluginManager.addLayerController(ID, layerController);
        pluginManager.addLayerController(ACTIVE_SURVEY_LAYER_ID, activeLayerController);
        pluginManager.addLayerController(TRAINING_VISIBILITY_ID, trainingVisibilityController);
        pluginManager.addLayerController(TESTING_VISIBILITY_ID, testingVisibilityController);

        // Both reference-point layers are wrapped by the same controller, so one visibility switch
        // shows or hides them together.
        pluginManager.addLayer(ReferencePointTool.ID, referencePointController.bindVisibilityToLayer(
                new GpsReferencePointLayer(mapModel, mapRepository, referencePointLabelLayer))
        );
        pluginManager.addLayer(ReferencePointTool.LABEL_LAYER_ID, referencePointController.bindVisibilityToLayer(
                referencePointLabelLayer)
        );
        pluginManager.addLayerController(ReferencePointTool.ID, referencePointController);
        // Each handle source is wrapped in a LayerHandleController with the controller of its own
        // layer.
        pluginManager.addHandleSource(ID, createHandleSource(layerController));
        pluginManager.addHandleSource(ReferencePointTool.ID, createReferencePointsHandleSource(referencePointController));

        pluginManager.addTool(TOOL_AUTO_ID, surveyRouteToolAuto);
        pluginManager.addTool(TOOL_SAMPLING_ID, surveyRouteToolSampling);
        pluginManager.addTool(TOOL_GPS_ID, surveyRouteToolGPS);
        pluginManager.addHandlePopupMenuContributor(ID, popupMenuContributor);


        // The editing logic registers a listener on `handleSystem` in its constructor, so that
        // listener is added once per call to `start`.
        pluginManager.addPointBasedPopupMenuContributor(
                ID,
                new SurveyPopupMenuContributor(new SurveyRoutePointEditingLogic(
                        surveyRepository,
                        commandExecutor,
                        handleSource,
                        handleSystem,
                        mapPresentationModel,
                        surveyVisibilityModel,
                        lockedSurveys)));
        pluginManager.addHandlePopupMenuContributor(ReferencePointTool.ID, new ReferencePointPopupMenuContributor(
                gpsPointDialogFactory,
                mapRepository,
                surveyRepository,
                commandExecutor));
    }


    /**
     * Keeps the main controller and the two dependents `a` and `b` consistent. The shared
     * `processing` flag keeps the listeners from triggering each other: while one handler is
     * setting visibilities, any listener called back in the meantime sees the flag set and does
     * nothing.
     */
    private void bindLayerControllers(LayerController main, LayerController a, LayerController b) {
        // change to main layer change dependents
        AtomicBoolean processing = new AtomicBoolean();
        main.addUpdateListener(() -> {
            if (!processing.get()) {
                processing.set(true);
                try {
                    // Hiding main hides both dependents, and showing main shows both.
                    if (!main.isLayerVisible()) {
                        a.setLayerVisible(false);
                        b.setLayerVisible(false);
                    } else if (main.isLayerVisible()) {
                        a.setLayerVisible(true);
                        b.setLayerVisible(true);
                    }
                } finally {
                    // The `finally` block resets the flag even if a setter throws, so later
                    // updates are not ignored for good.
                    processing.set(false);
                }
            }
        });

        // if one dependent is changed change main accordingly
        UpdateListener stateUpdated = () -> {
            if (!processing.get()) {
                processing.set(true);
                try {
                    // Example: with `b` hidden and main visible, hiding `a` hides main. Showing
                    // `a` while main is hidden shows main, and because main's own listener is
                    // suppressed at that moment, `b` stays hidden. Hiding only one dependent while
                    // the other is visible leaves main unchanged.
                    if (!a.isLayerVisible() && !b.isLayerVisible() && main.isLayerVisible()) {
                        main.setLayerVisible(false);
                    } else if ((a.isLayerVisible() || b.isLayerVisible()) && !main.isLayerVisible()) {
                        main.setLayerVisible(true);
                    }
                } finally {
                    processing.set(false);
                }
            }
        };

        // The same listener is attached to both dependents, so it always looks at both states
        // together.
        a.addUpdateListener(stateUpdated);
        b.addUpdateListener(stateUpdated);
    }

    private SurveyRouteBehavior createBehavior() {
        // Boolean.getBoolean reads a JVM system property and is true only when its value equals
        // "true" ignoring case. For example, -Dsimple.survey.route.behavior=true selects the
        // simple behavior; if the property is absent, the default behavior is used.
        return Boolean.getBoolean("simple.survey.route.behavior") ?
                new SimpleSurveyRouteBehavior(surveyRecorder, commandExecutor) :
                new DefaultSurveyRouteBehavior(surveyRecorder, commandExecutor);
    }

    private HandleSource createReferencePointsHandleSource(DefaultLayerController layerController) {
        // Reference-point handles are drawn from the active map selection and both repositories,
        // and are gated by the reference-point controller.
        return new LayerHandleController(layerController)
                .create(new ReferencePointsHandleSource(mapPresentationModel.getActiveMapSelection(), mapRepository, surveyRepository));
    }

    private void enableVisibilityModelUpdateAccordingToLayerController(LayerController layerController) {
        layerController.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Sets the enabled flag from the visibility the main layer has at that moment, on
                // every update.
                surveyVisibilityModel.setEnabled(layerController.isLayerVisible());
            }
        });
    }

    private HandleSource createHandleSource(DefaultLayerController layerController) {
        // Wraps the shared SingleHandleSource, the same one the editing logic sets and clears, so
        // route-point handles are offered only under the main layer controller.
        return new LayerHandleController(layerController).create(handleSource);
    }
}
