/*
 * Wires the survey route feature into the plugin manager. start builds graphics mappers for all
 * stored routes, for the route being recorded and for the candidate next segment, and combines
 * them under one survey layer. It then registers that layer with its layer controller, visibility
 * controllers, handle source, tool and popup contributors under ID. A second set of layer, handle
 * source, tool and popup contributor is registered for reference points under
 * ReferencePointTool.ID. The same recorder, presentation model, executor and visibility model are
 * handed to every component built, and the constructor only stores them, so nothing exists until
 * start runs.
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
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.GraphicsUpdater;
import com.sellenia.ui.graphics.LazyMapperGraphicsElement;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

public class SurveyRoutePlugin implements Plugin {

    /**
     * Key under which the survey layer, its controller, handle source, tool and popup contributors
     * are registered.
     */
    public static final Object ID = SurveyRoutePlugin.class.getName();
    /**
     * Keys for the controllers that toggle training and testing survey visibility through the
     * shared SurveyVisibilityModel.
     */
    public static final Object TRAINING_VISIBILITY_ID = "SurveyTrainingVisibility";
    public static final Object TESTING_VISIBILITY_ID = "SurveyTestingVisibility";

    private final SurveyRepository surveyRepository;
    private final SurveyRecorder surveyRecorder;
    private final GraphicsUpdater graphicsUpdater;
    /**
     * Set in start to the layer-controller element wrapping the combined route graphics; null
     * before start.
     */
    private GraphicsElement surveyPluginRoot;
    private SurveyRouteTool surveyRouteTool;
    private final MapPresentationModel mapPresentationModel;
    private SurveyVisibilityModel surveyVisibilityModel;
    private final ScanningStatus scanningStatus;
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
     * Only stores collaborators. All mappers, tools and layers are created in start.
     */
    public SurveyRoutePlugin(SurveyRepository surveyRepository,
            SurveyRecorder surveyRecorder,
            GraphicsUpdater graphicsUpdater,
            MapPresentationModel mapPresentationModel,
            SurveyVisibilityModel surveyVisibilityModel,
            ScanningStatus scanningStatus,
            CommandExecutor commandExecutor,
            SingleHandleSource handleSource,
            HandleSystem handleSystem,
            LevelsSelection levelsSelection,
            AccessPointPositionEstimator accessPointPositionEstimator,
            MapRepository mapRepository,
            GpsPointDialogFactory gpsPointDialogFactory,
            GpsObservationSource gpsObservationSource,
            GpsRunStatusController gpsRunStatusController) {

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
    }

    @Override
    public void start(PluginManager pluginManager) {
        // One element factory is shared by the active-route mapper and the all-routes root, so
        // recorded and live routes are built by the same factory.
        RecordingRouteGraphicsElementFactory graphicsElementFactory = new DefaultRecordingRouteGraphicsElementFactory2(
                mapPresentationModel);

        ActiveRecordingRouteGraphicsMapper activeRouteMapper = new ActiveRecordingRouteGraphicsMapper(
                surveyRecorder, graphicsUpdater, mapPresentationModel,
                graphicsElementFactory, levelsSelection);

        RouteSegmentCandidateGraphicsFactory candidategraphicsFactory = new ShadowLineRouteSegmentCandidateGraphicsFactory(
                mapPresentationModel);
        CandidateRouteSegmentGraphicsMapper candidateMapper = new CandidateRouteSegmentGraphicsMapper(
                surveyRecorder, mapPresentationModel,
                candidategraphicsFactory, levelsSelection);
        // Started here, before being wrapped in a lazy element below.
        candidateMapper.start();

        DefaultLayerController surveylayerController = new DefaultLayerController();

        // One behavior instance is shared by the tool and its GPS controller, so both feed
        // commands into the same partial-command list.
        SurveyRouteBehavior surveyRouteBehavior = new SurveyRouteBehavior(
                surveyRecorder, mapPresentationModel, commandExecutor);

        surveyRouteTool = new SurveyRouteTool(surveyRouteBehavior,
                activeRouteMapper, scanningStatus,
                surveylayerController, accessPointPositionEstimator,
                new GpsSurveyController(surveyRouteBehavior, gpsRunStatusController));

        ReferencePointTool referencePointTool = new ReferencePointTool(
                commandExecutor, mapPresentationModel, gpsPointDialogFactory, mapRepository, surveyRepository, gpsObservationSource);

        ReferencePointGraphicsMapper referencePointGraphicsMapper = new ReferencePointGraphicsMapper(
                mapPresentationModel, mapRepository,
                new DefaultReferencePointGraphicsFactory(mapPresentationModel));
        referencePointGraphicsMapper.start();
        DefaultLayerController referencePointLayerController = new DefaultLayerController();

        final ReferencePointPopupMenuContributor referencePointPopupMenuContributor = new ReferencePointPopupMenuContributor(
                gpsPointDialogFactory, mapRepository, surveyRepository, commandExecutor
        );

        // Local composite that collects all routes, then the candidate segment, then the active
        // route, in that order.
        CompositeGraphicsElement surveyPluginRoot = new CompositeGraphicsElement();
        surveyPluginRoot
                .add(createRoutesGraphicsRoot(graphicsElementFactory));
        surveyPluginRoot.add(LazyMapperGraphicsElement
                .create(candidateMapper, graphicsUpdater));
        surveyPluginRoot.add(LazyMapperGraphicsElement.create(activeRouteMapper,
                graphicsUpdater));
        // The composite is wrapped by the survey layer controller, and the wrapped element is what
        // is stored in the field and registered as the layer.
        this.surveyPluginRoot = surveylayerController.createElement(surveyPluginRoot, graphicsUpdater);

        // Keeps the visibility model following the survey layer's visibility from now on.
        enableVisibilityModelUpdateAccordingToLayerController(surveylayerController);

        SurveyHandlePopupMenuContributor handlePopupMenuContributor = new SurveyHandlePopupMenuContributor();
        // The editing logic gets the same handleSource that createHandleSource registers below, so
        // a handle it installs is the one the survey layer exposes.
        PointBasedPopupMenuContributor pointBasedPopupMenuContributor = new SurveyPopupMenuContributor(
                new SurveyRoutePointEditingLogic(surveyRepository,
                        commandExecutor, handleSource, handleSystem,
                        mapPresentationModel, surveyVisibilityModel));

        // Survey entries use ID and reference point entries use ReferencePointTool.ID, so each
        // kind has its own layer, controller, handle source, tool and contributor.
        pluginManager.addLayer(ID, this.surveyPluginRoot);
        pluginManager.addLayerController(ID, surveylayerController);
        // Both visibility controllers drive the same SurveyVisibilityModel that the survey layer
        // listener also writes.
        pluginManager.addLayerController(TRAINING_VISIBILITY_ID, new TrainingSurveyVisibilityController(surveyVisibilityModel));
        pluginManager.addLayerController(TESTING_VISIBILITY_ID,  new TestingSurveyVisibilityController(surveyVisibilityModel));

        // Reference point graphics get their own layer controller, so their layer can be toggled
        // apart from the survey layer.
        pluginManager.addLayer(ReferencePointTool.ID, referencePointLayerController.createElement(LazyMapperGraphicsElement.create(referencePointGraphicsMapper, graphicsUpdater), graphicsUpdater));
        pluginManager.addLayerController(ReferencePointTool.ID, referencePointLayerController);
        pluginManager.addHandleSource(ID, createHandleSource(surveylayerController));
        pluginManager.addHandleSource(ReferencePointTool.ID, createReferencePointsHandleSource(referencePointLayerController));
        pluginManager.addTool(ID, surveyRouteTool);
        pluginManager.addTool(ReferencePointTool.ID, referencePointTool);
        pluginManager.addHandlePopupMenuContributor(ID, handlePopupMenuContributor);
        pluginManager.addPointBasedPopupMenuContributor(ID, pointBasedPopupMenuContributor);
        pluginManager.addHandlePopupMenuContributor(ReferencePointTool.ID, referencePointPopupMenuContributor);
    }

    /**
     * Wraps a new ReferencePointsHandleSource, bound to the active map selection, with the
     * reference point layer controller.
     */
    private HandleSource createReferencePointsHandleSource(DefaultLayerController referencePointLayerController) {
        return new LayerHandleController(referencePointLayerController)
                .create(new ReferencePointsHandleSource(mapPresentationModel.getActiveMapSelection(), mapRepository, surveyRepository));
    }

    /**
     * On each controller update the listener copies isLayerVisible into the visibility model;
     * before the first update the model keeps whatever value it already had.
     */
    private void enableVisibilityModelUpdateAccordingToLayerController(final LayerController layerController) {
        layerController.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                surveyVisibilityModel.setSurveysVisible(layerController.isLayerVisible());
            }
        });
    };

    /**
     * AllRoutesGraphicsMapper.start fills routesRoot from the repository with the given factory
     * and visibility model. The returned composite is the first child added in start.
     */
    private GraphicsElement createRoutesGraphicsRoot(
            final RecordingRouteGraphicsElementFactory graphicsElementFactory) {
        CompositeGraphicsElement routesRoot = new CompositeGraphicsElement();
        AllRoutesGraphicsMapper.start(surveyRepository, graphicsUpdater,
                routesRoot, mapPresentationModel, graphicsElementFactory, surveyVisibilityModel);
        return routesRoot;
    }

    /**
     * Exposes the shared single handle source through the survey layer's controller.
     */
    private HandleSource createHandleSource(final DefaultLayerController layerController) {
        LayerHandleController controller = new LayerHandleController(layerController);
        return controller.create(handleSource);
    }
}
