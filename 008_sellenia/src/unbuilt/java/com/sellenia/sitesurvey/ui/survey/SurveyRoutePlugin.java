/*
 * Wires the survey-route and reference-point features into the plugin manager when start is
 * called. start builds graphics mappers over the survey recorder and composes them into a layer
 * element. It creates the route tool with a behavior chosen by a system property, then registers
 * two layers, with their controllers, handle sources, tools and popup contributors, under ID and
 * ReferencePointTool.ID. The constructor only stores collaborators; surveyPluginRoot and
 * surveyRouteTool are filled in by start. A listener keeps the survey visibility in
 * surveyVisibilityModel in step with the survey layer's visibility.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.gps.GpsObservationSource;
import com.sellenia.sitesurvey.gps.GpsRunStatusController;
import com.sellenia.sitesurvey.graphics.route.AllRoutesGraphicsMapper;
import com.sellenia.sitesurvey.graphics.route.DefaultRecordingRouteGraphicsElementFactory2;
import com.sellenia.sitesurvey.graphics.route.RecordingRouteGraphicsElementFactory;
import com.sellenia.sitesurvey.graphics.route.SurveyVisibilityModel;
import com.sellenia.sitesurvey.graphics.route.TestingSurveyVisibilityController;
import com.sellenia.sitesurvey.graphics.route.TrainingSurveyVisibilityController;
import com.sellenia.sitesurvey.heatmap.levels.LevelsSelection;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.BaseRecordingBuilderListener;
import com.sellenia.sitesurvey.scanning.ScanningStatus;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.SingleHandleSource;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.graphics.AlphaCompositeGraphicsElement;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.GraphicsUpdater;
import com.sellenia.ui.graphics.LazyMapperGraphicsElement;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

public class SurveyRoutePlugin implements Plugin {

    /**
     * Key, equal to the class's fully qualified name, under which the survey layer, its layer
     * controller, handle source, tool and both survey popup contributors are registered.
     */
    public static final Object ID = SurveyRoutePlugin.class.getName();
    /**
     * Layer-controller keys for the training and testing visibility controllers, both of which act
     * on the same surveyVisibilityModel.
     */
    public static final Object TRAINING_VISIBILITY_ID = "SurveyTrainingVisibility";
    public static final Object TESTING_VISIBILITY_ID = "SurveyTestingVisibility";

    private final SurveyRepository surveyRepository;
    private final SurveyRecorder surveyRecorder;
    private final GraphicsUpdater graphicsUpdater;
    /**
     * Set by start to the layer-controlled wrapper around the composite route graphics; null
     * before start runs.
     */
    private GraphicsElement surveyPluginRoot;
    /**
     * Created in start and null until then.
     */
    private SurveyRouteTool surveyRouteTool;
    private final MapPresentationModel mapPresentationModel;
    /**
     * Shared by both visibility controllers, the all-routes mapper, the route-point editing logic
     * and the layer-visibility listener.
     */
    private SurveyVisibilityModel surveyVisibilityModel;
    private final ScanningStatus scanningStatus;
    /**
     * Handle source for survey route points; createHandleSource wraps it in a
     * LayerHandleController, and SurveyRoutePointEditingLogic also receives it.
     */
    private final SingleHandleSource handleSource;
    private final CommandExecutor commandExecutor;
    private final HandleSystem handleSystem;
    private final LevelsSelection levelsSelection;
    private final AccessPointPositionEstimator accessPointPositionEstimator;
    private final MapRepository mapRepository;
    private final GpsPointDialogFactory gpsPointDialogFactory;
    private final GpsObservationSource gpsObservationSource;
    private final GpsRunStatusController gpsRunStatusController;
    /**
     * Handed to SurveyRouteTool, which passes it the AWT point of left clicks that pass the tool's
     * checks.
     */
    private final SurveyView surveyView;

    public SurveyRoutePlugin(SurveyRepository surveyRepository, SurveyRecorder surveyRecorder, GraphicsUpdater graphicsUpdater,
            MapPresentationModel mapPresentationModel, SurveyVisibilityModel surveyVisibilityModel, ScanningStatus scanningStatus,
            CommandExecutor commandExecutor, SingleHandleSource handleSource, HandleSystem handleSystem, LevelsSelection levelsSelection,
            AccessPointPositionEstimator accessPointPositionEstimator, MapRepository mapRepository,
            GpsPointDialogFactory gpsPointDialogFactory, GpsObservationSource gpsObservationSource,
            GpsRunStatusController gpsRunStatusController, SurveyView surveyView) {

        this.surveyRepository = surveyRepository;
        this.surveyRecorder = surveyRecorder;
        this.graphicsUpdater = graphicsUpdater;
        this.mapPresentationModel = mapPresentationModel;
        this.surveyVisibilityModel = surveyVisibilityModel;
        this.scanningStatus = scanningStatus;
        this.commandExecutor = commandExecutor;
        this.handleSource = handleSource;
        this.handleSystem = handleSystem;
        this.levelsSelection = levelsSelection;
        this.accessPointPositionEstimator = accessPointPositionEstimator;
        this.mapRepository = mapRepository;
        this.gpsPointDialogFactory = gpsPointDialogFactory;
        this.gpsObservationSource = gpsObservationSource;
        this.gpsRunStatusController = gpsRunStatusController;
        this.surveyView = surveyView;
    }

    /**
     * Builds and registers a fresh set of mappers, tools and layers each time it is called, so it
     * is meant to run once per plugin manager.
     */
    @Override
    public void start(PluginManager pluginManager) {
        // The same element factory goes to the active-route mapper and to
        // createRoutesGraphicsRoot.
        RecordingRouteGraphicsElementFactory graphicsElementFactory = new DefaultRecordingRouteGraphicsElementFactory2(mapPresentationModel);
        ActiveRecordingRouteGraphicsMapper activeRouteMapper = new ActiveRecordingRouteGraphicsMapper(surveyRecorder,
                mapPresentationModel, graphicsElementFactory, levelsSelection);

        // The candidate mapper is started immediately, while starting and stopping the
        // active-route mapper is left to SurveyRouteTool.
        RouteSegmentCandidateGraphicsFactory candidategraphicsFactory = new ShadowLineRouteSegmentCandidateGraphicsFactory(
                mapPresentationModel);
        CandidateRouteSegmentGraphicsMapper candidateMapper = new CandidateRouteSegmentGraphicsMapper(surveyRecorder, mapPresentationModel,
                candidategraphicsFactory, levelsSelection);

        candidateMapper.start();

        // Controls the survey layer; the tool, the wrapped layer element, the handle source and
        // the visibility listener all use this one controller.
        DefaultLayerController surveylayerController = new DefaultLayerController();

        // The system property switches to the simple route behaviour
        SurveyRouteBehavior surveyRouteBehavior;
        // Boolean.getBoolean is true only when the property exists and equals "true" ignoring
        // case, so -Dsimple.survey.route.behavior=TRUE selects the simple behavior, while an
        // absent property or any other value selects DefaultSurveyRouteBehavior.
        if (Boolean.getBoolean("simple.survey.route.behavior"))
            surveyRouteBehavior = new SimpleSurveyRouteBehavior(surveyRecorder, mapPresentationModel, commandExecutor);
        else
            surveyRouteBehavior = new DefaultSurveyRouteBehavior(surveyRecorder, mapPresentationModel, commandExecutor);
        // One behavior instance is given both to the tool and to its GpsSurveyController, so both
        // act on the same behavior object.
        surveyRouteTool = new SurveyRouteTool(surveyRouteBehavior, activeRouteMapper, scanningStatus, surveylayerController,
                accessPointPositionEstimator, new GpsSurveyController(surveyRouteBehavior, gpsRunStatusController, surveyRecorder),
                surveyRecorder, surveyView);
        
        // The reference-point tool, mapper, layer controller and popup contributor form a second
        // feature registered under ReferencePointTool.ID.
        ReferencePointTool referencePointTool = new ReferencePointTool(commandExecutor, mapPresentationModel, gpsPointDialogFactory,
                mapRepository, surveyRepository, gpsObservationSource);

        ReferencePointGraphicsMapper referencePointGraphicsMapper = new ReferencePointGraphicsMapper(mapPresentationModel, mapRepository,
                new DefaultReferencePointGraphicsFactory(mapPresentationModel));
        // Started at once, like the candidate mapper.
        referencePointGraphicsMapper.start();

        DefaultLayerController referencePointLayerController = new DefaultLayerController();
        ReferencePointPopupMenuContributor referencePointPopupMenuContributor = new ReferencePointPopupMenuContributor(gpsPointDialogFactory,
                mapRepository, surveyRepository, commandExecutor);

        // This local shadows the field; the field is assigned only later, to the
        // controller-wrapped element.
        CompositeGraphicsElement surveyPluginRoot = new CompositeGraphicsElement();
        // Children are added in this order: all routes behind the adjustable alpha wrapper, then
        // the candidate segment, then the active route.
        GraphicsElement routeGraphicsElement = createRoutesGraphicsRoot(graphicsElementFactory);
        final AlphaCompositeGraphicsElement routeWithAlpha = new AlphaCompositeGraphicsElement(routeGraphicsElement);
        // Existing routes are drawn half transparent while a recording is in progress
        surveyRecorder.addListener(new BaseRecordingBuilderListener() {
            public void recordingStarted() {
                routeWithAlpha.setAlpha(0.5f);
            };

            public void recordingStopped() {
                routeWithAlpha.setAlpha(1.0f);
            };
        });
        surveyPluginRoot.add(routeWithAlpha);
        surveyPluginRoot.add(LazyMapperGraphicsElement.create(candidateMapper, graphicsUpdater));
        surveyPluginRoot.add(LazyMapperGraphicsElement.create(activeRouteMapper, graphicsUpdater));

        // The wrapped element, not the bare composite, is stored in the field and registered as
        // the layer under ID.
        this.surveyPluginRoot = surveylayerController.createElement(surveyPluginRoot, graphicsUpdater);

        // From here on, each update of the survey layer controller copies its visibility into
        // surveyVisibilityModel.
        enableVisibilityModelUpdateAccordingToLayerController(surveylayerController);

        SurveyHandlePopupMenuContributor handlePopupMenuContributor = new SurveyHandlePopupMenuContributor();
        // The point-based contributor wraps a SurveyRoutePointEditingLogic built from the
        // repository, command executor, handle source, handle system, presentation model and
        // visibility model.
        PointBasedPopupMenuContributor pointBasedPopupMenuContributor = new SurveyPopupMenuContributor(new SurveyRoutePointEditingLogic(
                surveyRepository, commandExecutor, handleSource, handleSystem, mapPresentationModel, surveyVisibilityModel));

        // Layers and layer controllers are registered first, then handle sources, tools and popup
        // contributors, each under its feature key.
        pluginManager.addLayer(ID, this.surveyPluginRoot);
        pluginManager.addLayerController(ID, surveylayerController);
        // Training and testing are registered as separate layer controllers, but both write to
        // surveyVisibilityModel.
        pluginManager.addLayerController(TRAINING_VISIBILITY_ID, new TrainingSurveyVisibilityController(surveyVisibilityModel));
        pluginManager.addLayerController(TESTING_VISIBILITY_ID, new TestingSurveyVisibilityController(surveyVisibilityModel));

        // The reference-point layer mirrors the survey layer: a lazily mapped element wrapped by
        // its own layer controller.
        pluginManager.addLayer(ReferencePointTool.ID,
                referencePointLayerController.createElement(LazyMapperGraphicsElement.create(referencePointGraphicsMapper, graphicsUpdater), graphicsUpdater));
        pluginManager.addLayerController(ReferencePointTool.ID, referencePointLayerController);

        // Each handle source is wrapped in a LayerHandleController over the controller of its own
        // layer.
        pluginManager.addHandleSource(ID, createHandleSource(surveylayerController));
        pluginManager.addHandleSource(ReferencePointTool.ID, createReferencePointsHandleSource(referencePointLayerController));
        pluginManager.addTool(ID, surveyRouteTool);
        pluginManager.addTool(ReferencePointTool.ID, referencePointTool);

        // The survey key gets both a handle popup contributor and a point-based one; the
        // reference-point key gets only a handle contributor.
        pluginManager.addHandlePopupMenuContributor(ID, handlePopupMenuContributor);
        pluginManager.addPointBasedPopupMenuContributor(ID, pointBasedPopupMenuContributor);
        pluginManager.addHandlePopupMenuContributor(ReferencePointTool.ID, referencePointPopupMenuContributor);

    }

    /**
     * Builds a ReferencePointsHandleSource over the active map selection and wraps it, like the
     * survey handle source, in a LayerHandleController tied to the reference-point layer.
     */
    private HandleSource createReferencePointsHandleSource(DefaultLayerController referencePointLayerController) {
        return new LayerHandleController(referencePointLayerController).create(new ReferencePointsHandleSource(mapPresentationModel
                .getActiveMapSelection(), mapRepository, surveyRepository));
    }

    /**
     * Each stateUpdated copies isLayerVisible into setSurveysVisible, so hiding the survey layer
     * also marks surveys as not visible in the model.
     */
    private void enableVisibilityModelUpdateAccordingToLayerController(final LayerController layerController) {
        layerController.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                surveyVisibilityModel.setSurveysVisible(layerController.isLayerVisible());
            }
        });
    }

    /**
     * The composite returned here is the same one handed to AllRoutesGraphicsMapper.start as its
     * container, along with the repository, updater, element factory and visibility model.
     */
    private GraphicsElement createRoutesGraphicsRoot(RecordingRouteGraphicsElementFactory graphicsElementFactory) {
        CompositeGraphicsElement routesRoot = new CompositeGraphicsElement();
        AllRoutesGraphicsMapper.start(surveyRepository, graphicsUpdater, routesRoot, mapPresentationModel, graphicsElementFactory,
                surveyVisibilityModel);
        return routesRoot;
    }

    /**
     * Wraps the injected SingleHandleSource so it is tied to the survey layer's controller.
     */
    private HandleSource createHandleSource(DefaultLayerController layerController) {
        LayerHandleController controller = new LayerHandleController(layerController);
        return controller.create(handleSource);
    }
}
