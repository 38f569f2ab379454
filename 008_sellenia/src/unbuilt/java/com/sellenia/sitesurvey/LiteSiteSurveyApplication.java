/*
 * Builds and wires the full object graph of the site survey application in one constructor, then
 * hands out the parts through getters. The domain repositories, services, heatmap system, map
 * plugins and selection models are created there. Incoming scans are fed through one internal
 * scanning source to the display model, survey recorder, tracker and live requirements controller.
 * Incoming GPS observations go to both the recorder's observation source and the GPS service. A
 * static single-thread executor is shared by the progress worker and the heatmap system.
 * Construction order matters because later steps, above all the plugin manager, read fields
 * through getters.
 */
package com.sellenia.sitesurvey;

import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.concurrency.NamedThreadFactory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.os.OS;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.concurrency.DefaultProgressReportingWorker;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.concurrency.ProgressReportingWorker;
import com.sellenia.nativewifi.NativeWifi;
import com.sellenia.nativewifi.NativeWifiSystem;
import com.sellenia.nativewifi.NullWifiSystem;
import com.sellenia.nativewifi.WifiSystem;
import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.command.executor.DefaultCommandExecutor;
import com.sellenia.sitesurvey.gps.DefaultGpsObservationSource;
import com.sellenia.sitesurvey.gps.DelegatingGpsRunStatusController;
import com.sellenia.sitesurvey.gps.GpsObservation;
import com.sellenia.sitesurvey.gps.GpsObservationSink;
import com.sellenia.sitesurvey.gps.GpsProjectionist;
import com.sellenia.sitesurvey.gps.GpsRunStatusController;
import com.sellenia.sitesurvey.graphics.route.SurveyVisibilityModel;
import com.sellenia.sitesurvey.heatmap.DefaultHeatmapSystem;
import com.sellenia.sitesurvey.heatmap.HeatmapPublisher;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.levels.LevelsSelection;
import com.sellenia.sitesurvey.heatmap.mode.ExtrapolationModeSelection;
import com.sellenia.sitesurvey.heatmap.modelservice.FullModelServiceFactory;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.measurement.ScanningDisplayModel;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
import com.sellenia.sitesurvey.model.accesspoint.grouping.IGroupingLogicFactory;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.map.commands.DefaultMapDeletionService;
import com.sellenia.sitesurvey.model.map.commands.MapDeletionService;
import com.sellenia.sitesurvey.model.map.problems.MapProblemDetector;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.problems.RailModelProblemDetector;
import com.sellenia.sitesurvey.model.requirements.PositioningRequirementsModel;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.DefaultRecordingBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.zone.Zone;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.sitesurvey.model.zone.problems.ZoneProblemDetector;
import com.sellenia.sitesurvey.ping.DefaultPingSystem;
import com.sellenia.sitesurvey.ping.PingSystem;
import com.sellenia.sitesurvey.ping.SwingPingListenerProxy;
import com.sellenia.sitesurvey.problems.CompositeProblemDetector;
import com.sellenia.sitesurvey.problems.ProblemDetector;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.DefaultProjectService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.writer.ProjectComponentEntryHandler;
import com.sellenia.sitesurvey.project.writer.ProjectSubComponent;
import com.sellenia.sitesurvey.report.ReportService;
import com.sellenia.sitesurvey.scanning.DefaultScanningSource;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.scanning.ScanningSource;
import com.sellenia.sitesurvey.scanning.ScanningStatus;
import com.sellenia.sitesurvey.selection.ActiveMeasurementSelectionProxy;
import com.sellenia.sitesurvey.selection.AllowAllMeasurementSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.selection.SurveyTableSelection;
import com.sellenia.sitesurvey.selection.ZoneTableSelection;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.service.building.BuildingService;
import com.sellenia.sitesurvey.service.building.DefaultBuildingService;
import com.sellenia.sitesurvey.service.building.ThreeDeeMode;
import com.sellenia.sitesurvey.service.infrared.InfraredTransmitterService;
import com.sellenia.sitesurvey.service.map.AlignmentAxisModel;
import com.sellenia.sitesurvey.service.map.DefaultMapService;
import com.sellenia.sitesurvey.service.map.MapService;
import com.sellenia.sitesurvey.service.survey.SurveyService;
import com.sellenia.sitesurvey.service.wall.WallService;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.survey.requirement.LiveRequirementsController;
import com.sellenia.sitesurvey.tracking.DefaultSingleDevicePositioningSystem;
import com.sellenia.sitesurvey.tracking.PositionSink;
import com.sellenia.sitesurvey.tracking.Tracker;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.sitesurvey.ui.accesspoint.list.Editor;
import com.sellenia.sitesurvey.ui.accesspoint.list.ProxyEditor;
import com.sellenia.sitesurvey.ui.edit.EditPlugin;
import com.sellenia.sitesurvey.ui.errorvector.ErrorVectorPlugin;
import com.sellenia.sitesurvey.ui.gps.GPSPlugin;
import com.sellenia.sitesurvey.ui.handle.CompositeHandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributorProxy;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.handle.HandleSystemProxy;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributorProxy;
import com.sellenia.sitesurvey.ui.handle.SingleHandleSource;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapsPlugin;
import com.sellenia.sitesurvey.ui.infrared.ChangeInfraredTransmitterIdController;
import com.sellenia.sitesurvey.ui.infrared.InfraredPlugin;
import com.sellenia.sitesurvey.ui.inspection.InspectorPlugin;
import com.sellenia.sitesurvey.ui.inspection.SpectrumInspector;
import com.sellenia.sitesurvey.ui.inspection.SpectrumInspectorPlugin;
import com.sellenia.sitesurvey.ui.interferer.InterfererTypeSelection;
import com.sellenia.sitesurvey.ui.map.DefaultZoneSimilarityHeatmapSystem;
import com.sellenia.sitesurvey.ui.map.HandleSelector;
import com.sellenia.sitesurvey.ui.map.HandleSystemFactory;
import com.sellenia.sitesurvey.ui.map.MapViewModel;
import com.sellenia.sitesurvey.ui.map.ObservableGraphicsUpdater;
import com.sellenia.sitesurvey.ui.map.ScaleMeter;
import com.sellenia.sitesurvey.ui.map.ScalePlugin;
import com.sellenia.sitesurvey.ui.map.SurveyPolyLineHandleFactory;
import com.sellenia.sitesurvey.ui.map.ToolSystem;
import com.sellenia.sitesurvey.ui.map.ZoneHandleFactory;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.mask.Mask;
import com.sellenia.sitesurvey.ui.ping.PingController;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.sitesurvey.ui.rails.RailsPlugin;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisPlugin;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisRenameController;
import com.sellenia.sitesurvey.ui.referencepoint.DefaultAlignmentRenameAxisController;
import com.sellenia.sitesurvey.ui.scanning.ComplementedMeasurementListFactory;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.sitesurvey.ui.selection.PositionSelector;
import com.sellenia.sitesurvey.ui.survey.GpsPointDialogFactory;
import com.sellenia.sitesurvey.ui.survey.InterfererTooltipModel;
import com.sellenia.sitesurvey.ui.survey.ReferencePointTool;
import com.sellenia.sitesurvey.ui.survey.SurveyDataPlugin;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.survey.SurveyViewProxy;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspectorFactory;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.sitesurvey.ui.zone.ZonePlugin;
import com.sellenia.sitesurvey.ui.zone.selection.ZoneSelectionPlugin;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.sitesurvey.util.LoggingUncaughtExceptionhandler;
import com.sellenia.sitesurvey.winsock.DummyWinSock;
import com.sellenia.sitesurvey.winsock.FakeWinSock;
import com.sellenia.sitesurvey.winsock.WinSock;
import com.sellenia.survey.application.gps.DefaultGpsService;
import com.sellenia.survey.application.gps.GpsService;
import com.sellenia.survey.application.rails.RailService;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.ui.recentFiles.RecentlyUsedFilesManager;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.application.zone.ZoneService;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.GraphicsModel;
import com.sellenia.ui.menu.JPopupMenuBuilder;
import com.sellenia.ui.menu.PopupMenuBuilder;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.visualization.VisualizationVariables;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * The application is itself a scanning source, a scanning sink and a GPS observation sink, so
 * outside code can push scans and observations into it and subscribe to scans without touching the
 * internal sources.
 */
public class LiteSiteSurveyApplication implements ScanningSource, ScanningSink,
        GpsObservationSink {

    private static final Logger LOGGER = Logger.getLogger(LiteSiteSurveyApplication.class);
    /**
     * One single-thread executor is static and therefore shared by every instance of this class.
     * The progress worker, the heatmap system and anyone using getVisualizationExecutor all queue
     * onto it, so their tasks run one at a time in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Describes the running application to the logging uncaught-exception handler. Both answers
     * are fetched on every call, so they reflect the FeatureManager edition and default Brand as
     * they are when an exception is logged, not as they were at class load.
     */
    public static final LoggingUncaughtExceptionhandler.ApplicationDescription APPLICATION_DESCRIPTION =
            new LoggingUncaughtExceptionhandler.ApplicationDescription() {

                @Override
                public String describe() {
                    return FeatureManager.getInstance().describeEdition();
                }

                @Override
                public String getSupportURL() {
                    return Brand.getDefaultBrand().getSupportURL();
                }

            };

    private final ScanningDisplayModel scanningDisplayModel;
    private final SurveyRecorder surveyRecorder;
    private final DefaultProjectService projectService;
    private final MapService mapService;
    private final Tracker tracker;
    /**
     * Receives every position the tracker produces through the PositionSink built in the
     * constructor; getPositionProvider exposes it to callers.
     */
    private final PositionProvider positionProvider;
    private final ImageManager imageManager;

    private final SiteSurveyDomain domain;
    private final TimeSource timeSource;
    private final LengthUnitSelection lengthUnitSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    /**
     * The internal fan-out point for scans; push(Scanning) and addSink both delegate here, and the
     * constructor registers the display model, recorder, tracker and live requirements controller
     * on it.
     */
    private final DefaultScanningSource scanningSource;
    /**
     * Fan-out point for GPS observations; only the survey recorder is registered on it here, while
     * push(GpsObservation) also hands each observation to gpsService separately.
     */
    private final DefaultGpsObservationSource gpsObservationSource;

    private final HeatmapSystem heatmapSystem;

    private final SurveyTableSelection surveyTableSelection;
    private final ZoneTableSelection zoneTableSelection;

    private final MapViewModel mapViewModel;
    private final MeasurementSelectionModel measurementSelectionModel;
    /**
     * Runs progress-reporting jobs on the shared EXECUTOR; addProgressListener and
     * waitUntilWorkerDone act on it.
     */
    private final ProgressReportingWorker worker;
    private final DefaultCommandExecutor commandExecutor;
    private final PopupMenuBuilder popupMenuBuilder;

    private final ZoneProblemDetector zoneProblemDetector;
    private final RailModelProblemDetector railModelProblemDetector;

    /**
     * A composite built by createProblemDetector, whose contents depend on feature flags read once
     * at construction.
     */
    private final ProblemDetector projectProblemDetector;
    /**
     * Refers to the same object as projectService, seen through the narrower ActiveProject
     * interface and handed to most collaborators.
     */
    private final ActiveProject activeProject;
    private final SurveyInspector surveyInspector;
    private final ScaleMeter scaleMeter;
    private final MapCoordinateModel mapCoordinateModel;
    private final ToolSystem toolSystem;
    private final ScanningStatus scanningStatus;
    private final IGroupingLogicFactory groupingLogicFactory;
    private final ComplementedMeasurementListFactory scanningModelMeasurementListFactory;
    private final RequirementsService requirementsService;
    private final AccessPointService accessPointService;
    private final InterfererTooltipModel interfererTooltipModel;
    /**
     * Initialized at declaration, so it already exists when createInitializedPluginManager passes
     * it to the SurveyDataPlugin.
     */
    private final InterfererTypeSelection interfererTypeSelection =
            new InterfererTypeSelection();
    private final SpectrumInspector spectrumInspector;
    private final BuildingService buildingService;
    private final SurveyVisibilityModel surveyVisibilityModel;
    private final AlignmentAxisModel alignmentAxisModel;
    private final ThreeDeeMode threeDeeMode;
    private final WallService wallService;
    private final AccessPointPositionEstimator accessPointPositionEstimator;
    private final AdjustableGranularityPolicy granularityPolicy;
    private final ReportService reportService;
    private final LiveRequirementsController liveRequirementsController;
    private final ObjectSelection<VisualizationVariables.ExtrapolationMode> extrapolationModelSelection;
    /**
     * A proxy so the survey route plugin can be built before a real dialog factory exists;
     * setGpsPointDialogFactory fills it in later.
     */
    private final GpsPointDialogFactoryProxy gpsPointDialogFactoryProxy;
    private final DefaultGpsService gpsService;
    private final ScanningService scanningService;
    /**
     * Delegating controller handed to the survey route plugin at construction; its real delegate
     * arrives later through setGpsRunStatusControllerDelegate.
     */
    private final DelegatingGpsRunStatusController gpsRunStatusController;
    private final TaskService taskService;
    private final WlanAdapterService wlanAdapterService;
    private final AlignmentAxisRenameController alignmentAxisRenameController;
    private final ChangeInfraredTransmitterIdController changeInfraredTransmitterIdController;
    private final InfraredTransmitterService infraredTransmitterService;
    private final SurveyService surveyService;
    private final ZoneService zoneService;
    private final RailService railService;
    /**
     * Created by a field initializer, which runs before the constructor body, so the init() call
     * in the constructor acts on this instance.
     */
    private final RecentlyUsedFilesManager recentlyUsedFilesManager =
            new RecentlyUsedFilesManager();

    /**
     * A proxy editor given to the access point plugin at construction; setRadioEditor installs the
     * real editor behind it afterwards, and getRadioEditor returns the proxy rather than the
     * delegate.
     */
    private final ProxyEditor<SimulatedRadio> radioEditor =
            new ProxyEditor<SimulatedRadio>();
    private final PingSystem pingSystem;

    private final SurveyViewProxy surveyViewProxy;
    private final SurveyMapScrollingSelection scrollingSelection;

    private final PingController pingController;

    /**
     * Convenience constructor that uses a JPopupMenuBuilder for popup menus.
     */
    public LiteSiteSurveyApplication(TimeSource timeSource,
                                     ScanningStatus scanningStatus) {
        this(timeSource, scanningStatus, new JPopupMenuBuilder());
    }

    /**
     * Main constructor. Fields are assigned in dependency order: a collaborator must exist before
     * any later constructor call that receives it, and createProblemDetector and
     * createInitializedPluginManager read fields that are only non-null once assigned above them.
     */
    public LiteSiteSurveyApplication(TimeSource timeSource,
                                     ScanningStatus scanningStatus,
                                     PopupMenuBuilder popupMenuBuilder) {
        taskService = new DefaultTaskService();
        this.scanningStatus = scanningStatus;
        scaleMeter = new ScaleMeter();
        this.popupMenuBuilder = popupMenuBuilder;
        // The worker is bound to the shared static EXECUTOR, so its jobs are serialized with
        // heatmap work.
        worker = new DefaultProgressReportingWorker(EXECUTOR);
        this.timeSource = timeSource;
        commandExecutor = new DefaultCommandExecutor();

        wlanAdapterService = new WlanAdapterService();
        domain = new DefaultSiteSurveyDomain();
        scanningSource = new DefaultScanningSource();
        scanningModelMeasurementListFactory = new ComplementedMeasurementListFactory();
        // Switched on before the display model is built, so the display model is created from a
        // factory already set to memorize new access point measurements.
        scanningModelMeasurementListFactory.setMemorizeNewAccessPointMeasurements(true);
        scanningDisplayModel = new ScanningDisplayModel(
                scanningModelMeasurementListFactory,
                wlanAdapterService.getConversionFunctionProvider());
        // The display model is the first sink on the scanning source.
        scanningSource.addSink(scanningDisplayModel);
        gpsObservationSource = new DefaultGpsObservationSource();
        gpsService = new DefaultGpsService();
        imageManager = new DefaultImageManager();
        mapCoordinateModel = new MapCoordinateModel();

        // The ping system is chosen by createPingSystem from a system property and the operating
        // system; the controller wraps that same instance.
        pingSystem = createPingSystem();
        pingController = new PingController(pingSystem);

        // The starting mode comes from the RTLS feature flag: RAW when RTLS is enabled, otherwise
        // HYBRID.
        extrapolationModelSelection =
                new ExtrapolationModeSelection(getInitialExtrapolationMode());

        wallService =
                new WallService(
                        domain.getWallPointRepository(),
                        domain.getWallTypeRepository(),
                        domain.getWallSegmentRepository(),
                        mapCoordinateModel.getActiveMapSelection());

        buildingService =
                new DefaultBuildingService(domain,
                        getActiveMapSelection());

        accessPointService =
                new AccessPointService(
                        domain.getCompositeAccessPointRepository(),
                        domain.getAntennaTypeRepository(),
                        domain.getMyAccessPointsGroup(),
                        domain.getSurveyRepository());

        // Loads the recent-files state once, during construction.
        recentlyUsedFilesManager.init();
        accessPointPositionEstimator =
                new AccessPointPositionEstimator(domain.getSurveyRepository(),
                        domain.getCompositeAccessPointRepository());
        infraredTransmitterService =
                new InfraredTransmitterService(domain.getInfraredTransmitterRepository(), domain.getZoneRepository());
        // The project service receives most services built so far, so they must all be assigned
        // before this line; activeProject is then set to this same object.
        projectService = new DefaultProjectService(domain,
                mapCoordinateModel.getActiveMapSelection(),
                imageManager,
                wallService,
                accessPointService,
                commandExecutor,
                extrapolationModelSelection,
                taskService,
                wlanAdapterService,
                accessPointPositionEstimator,
                infraredTransmitterService,
                buildingService);
        activeProject = projectService;
        // One projectionist over the map repository is shared by the survey recorder and the
        // survey service.
        GpsProjectionist gpsProjectionist =
                new GpsProjectionist(domain.getMapRepository());
        scanningService = new ScanningService();
        surveyRecorder = new SurveyRecorder(
                domain.getSurveyRepository(),
                new DefaultRecordingBuilder(timeSource),
                activeProject,
                accessPointService,
                accessPointPositionEstimator,
                gpsProjectionist,
                scanningService);
        // The recorder hears pings through a SwingPingListenerProxy rather than being registered
        // directly on the ping system.
        pingSystem.addPingListener(new SwingPingListenerProxy(surveyRecorder));
        // The recorder's listener ties recording to the ping controller and ping system, linking
        // ping handling to the recording lifecycle.
        surveyRecorder.addListener(PingRecordingController.create(pingController, pingSystem));
        // The recorder receives both scans and GPS observations, so a survey recording combines
        // the two streams.
        scanningSource.addSink(surveyRecorder);
        gpsObservationSource.addSink(surveyRecorder);
        gpsRunStatusController = new DelegatingGpsRunStatusController();

        alignmentAxisModel =
                new AlignmentAxisModel(
                        domain.getAlignmentAxisRepository(),
                        domain.getBuildingRepository(),
                        mapCoordinateModel.getActiveMapSelection(),
                        domain.getFloorRepository());
        surveyService =
                new SurveyService(domain.getSurveyRepository(),
                        timeSource,
                        activeProject,
                        accessPointService,
                        gpsProjectionist);

        zoneService = new ZoneService(domain.getZoneRepository());

        MapDeletionService mapDeletionService =
                new DefaultMapDeletionService(
                        domain.getMapRepository(),
                        domain.getRailModel(),
                        wallService,
                        buildingService,
                        alignmentAxisModel,
                        surveyService,
                        accessPointService,
                        zoneService, infraredTransmitterService, domain.getCoverageAreaRepository());
        // The map service gets its own single-thread "AddMapThread" executor, separate from the
        // shared EXECUTOR, along with a deletion service that fans out to the wall, building,
        // axis, survey, access point, zone, infrared and coverage area stores.
        mapService = new DefaultMapService(domain.getMapRepository(),
                mapCoordinateModel.getActiveMapSelection(), imageManager,
                mapDeletionService, activeProject, taskService, createMapAddExecutor(),
                commandExecutor);
        railService = new RailService(domain.getRailModel(), mapCoordinateModel.getActiveMapSelection());
        zoneProblemDetector = new ZoneProblemDetector(domain.getZoneRepository(), domain.getMapRepository());
        railModelProblemDetector = new RailModelProblemDetector(domain.getMapRepository(), domain.getRailModel());
        // Must follow the assignment of zoneProblemDetector and railModelProblemDetector, because
        // createProblemDetector may add those fields to the composite.
        projectProblemDetector = createProblemDetector();
        positionProvider = new PositionProvider();
        // The 3D mode's availability comes from the "3D Planning" feature flag, read once here.
        threeDeeMode = new ThreeDeeMode(
                FeatureManager.getInstance().isEnabled("3D Planning"),
                buildingService);
        granularityPolicy = new AdjustableGranularityPolicy();

        // The tracker pushes each computed position straight into positionProvider. Its
        // positioning system is built from the domain, the project problem detector and a full
        // model service factory, so projectProblemDetector must already be assigned.
        tracker = new Tracker(new PositionSink() {
            @Override
            public void push(Position position) {
                positionProvider.push(position);
            }
        },
                new DefaultSingleDevicePositioningSystem(
                        domain,
                        projectProblemDetector,
                        FullModelServiceFactory.createFactory(domain,
                                activeProject,
                                wlanAdapterService.getToGenericAdapterConversionFunctionProvider(),
                                threeDeeMode),
                        wlanAdapterService.getToGenericAdapterConversionFunctionProvider()));
        // Registered after the display model and recorder, so every pushed scan also reaches the
        // tracker.
        scanningSource.addSink(tracker);


        // The proxy starts by allowing all measurements. The same proxy object goes to the heatmap
        // system and to measurementSelectionModel, so a selection made through the model is the
        // one heatmaps read.
        ActiveMeasurementSelectionProxy activeMeasurementSelectionProxy =
                new ActiveMeasurementSelectionProxy(
                        new AllowAllMeasurementSelection());

        // One preferences node under the brand root backs length units, regulatory domain and
        // scrolling selection, so these three settings persist together.
        Preferences node = Brand.getDefaultBrand().getPreferencesRoot().node("preferences");
        lengthUnitSelection = new LengthUnitSelection(node);
        regulatoryDomainSelection = new RegulatoryDomainSelection(node);
        scrollingSelection = new SurveyMapScrollingSelection(node);

        requirementsService = new RequirementsService(domain.getRequirementsRepository());

        // The heatmap system also gets the shared static EXECUTOR, so heatmap computation and
        // worker jobs run on the same single thread.
        heatmapSystem = DefaultHeatmapSystem.createDefaultHeatmapSystem(
                domain,
                mapCoordinateModel.getActiveMapSelection(),
                worker,
                activeMeasurementSelectionProxy,
                activeProject,
                requirementsService,
                threeDeeMode,
                granularityPolicy,
                extrapolationModelSelection,
                wlanAdapterService,
                taskService,
                EXECUTOR);
        // Any change of extrapolation mode marks the domain dirty, so a mode switch counts as a
        // change to the project.
        extrapolationModelSelection.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                domain.setDirty();
            }
        });
        // Can only be set once the heatmap system exists, because the visualization control is the
        // heatmap system's visualization state.
        commandExecutor.setVisualizationControl(heatmapSystem.getVisualizationState());
        // Registers the heatmap legend settings handler under the "application" sub-component, so
        // project reading and writing include the legend settings.
        projectService.addProjectSubComponent(new ProjectSubComponent(
                "application",
                new ProjectComponentEntryHandler[]{heatmapSystem.getLegendSettingsComponentHandler()}));
        // Two separate update channels: graphicsUpdater is given to most plugins, while
        // bufferNotifier goes to the heatmaps and rails plugins. Both are passed to MapViewModel.
        final ObservableGraphicsUpdater graphicsUpdater =
                new ObservableGraphicsUpdater();
        final ObservableGraphicsUpdater bufferNotifier =
                new ObservableGraphicsUpdater();
        // The handle system cannot be built until the plugin manager exists, yet the table
        // selection listeners and plugins need it earlier. This proxy is handed out now and
        // receives its delegate after the plugin manager is created.
        final HandleSystemProxy handleSystemProxy = new HandleSystemProxy();
        surveyTableSelection =
                new SurveyTableSelection(surveyService,
                        domain.getSurveyRepository());
        // Each change in the survey table selection is mirrored as a handle selection on the map,
        // through the handle system proxy.
        surveyTableSelection
                .addUpdateListener(createSurveyTableSelectionListener(surveyTableSelection,
                        handleSystemProxy));

        zoneTableSelection = new ZoneTableSelection();
        // Same mirroring for zones: table selection changes become zone handle selections.
        zoneTableSelection.addUpdateListener(
                createZoneTableSelectionListener(domain, zoneTableSelection, handleSystemProxy));
        surveyVisibilityModel = new SurveyVisibilityModel();
        SurveyInspectorFactory surveyInspectorFactory =
                new SurveyInspectorFactory(domain.getSurveyRepository(),
                        mapCoordinateModel.getMapPresentationModel(),
                        surveyVisibilityModel);
        // The survey and spectrum inspectors are created before the plugin manager, because
        // createInitializedPluginManager reads them to build inspector plugins.
        surveyInspector = surveyInspectorFactory.create();
        spectrumInspector =
                createSpectrumInspector(domain.getSurveyRepository(),
                        mapCoordinateModel, surveyVisibilityModel);
        // Combines the shared measurement selection proxy with the access point service's "my" and
        // "selected" access point selections.
        measurementSelectionModel =
                new MeasurementSelectionModel(activeMeasurementSelectionProxy,
                        accessPointService.getMyAccessPointSelection(),
                        accessPointService.getSelectedAccessPointSelection());
        // These three fields are read inside createInitializedPluginManager, so they must be
        // assigned before that call or the plugins would get null.
        gpsPointDialogFactoryProxy = new GpsPointDialogFactoryProxy();
        alignmentAxisRenameController = new DefaultAlignmentRenameAxisController(commandExecutor);
        changeInfraredTransmitterIdController =
                new ChangeInfraredTransmitterIdController(infraredTransmitterService, commandExecutor);
        surveyViewProxy = new SurveyViewProxy(scrollingSelection);

        // Every field the plugin manager factory reads, directly or through getters, is assigned
        // above this line. Moving this call earlier would pass nulls to the plugins.
        final PluginManager pluginManager =
                createInitializedPluginManager(graphicsUpdater,
                        bufferNotifier, surveyVisibilityModel,
                        handleSystemProxy,
                        alignmentAxisModel,
                        heatmapSystem.getVisualizationState());

        interfererTooltipModel =
                new InterfererTooltipModel(domain.getSurveyRepository(),
                        pluginManager,
                        mapCoordinateModel.getMapPresentationModel());
        toolSystem =
                new ToolSystem(mapCoordinateModel, pluginManager,
                        popupMenuBuilder);
        // Now that the plugin manager exists, the real handle system is built and installed behind
        // the proxy that was handed out earlier.
        handleSystemProxy.setDelegate(new HandleSystemFactory(commandExecutor,
                mapCoordinateModel, pluginManager, domain)
                .createHandleSystem());

        // The map view model receives both update channels, graphicsUpdater and bufferNotifier.
        mapViewModel = new MapViewModel(mapCoordinateModel, pluginManager,
                graphicsUpdater, bufferNotifier);
        groupingLogicFactory = new GroupingLogicFactory();
        reportService =
                new ReportService(requirementsService, heatmapSystem, domain, worker);
        liveRequirementsController =
                new LiveRequirementsController(groupingLogicFactory,
                        requirementsService,
                        domain.getCompositeAccessPointRepository(),
                        domain.getMyAccessPointsGroup(),
                        commandExecutor);
        // The live requirements controller takes both scans and pings, wrapped through the same
        // SwingPingListenerProxy pattern used for the recorder.
        scanningSource.addSink(liveRequirementsController);
        pingSystem.addPingListener(new SwingPingListenerProxy(liveRequirementsController));

    }

    /**
     * Creates a new single-thread executor whose threads come from a NamedThreadFactory labeled
     * "AddMapThread"; each call makes a new executor.
     */
    private ExecutorService createMapAddExecutor() {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory("AddMapThread"));
    }

    /**
     * Tries to bind the native wifi system; if that fails, returns the shared NullWifiSystem
     * instead.
     */
    private WifiSystem createWifiSystem() {
        try {
            return new NativeWifiSystem(NativeWifi.INSTANCE);
        } catch (Throwable e) {
            LOGGER.info(String.format("Could not load native wifi system (%s)", e.getMessage()));
            return NullWifiSystem.INSTANCE;
        }
    }


    /**
     * The ping system is chosen in priority order: the fake_ping system property first, then
     * macOS, then the native WinSock with the native or null wifi system.
     */
    private PingSystem createPingSystem() {
        // Boolean.getBoolean is true only when the system property fake_ping exists and equals
        // "true", ignoring case. For example, -Dfake_ping=true on macOS still selects FakeWinSock,
        // because this check comes first.
        if (Boolean.getBoolean("fake_ping")) {
            return new DefaultPingSystem(new FakeWinSock(), NullWifiSystem.INSTANCE);
        }
        // On macOS a dummy socket and the null wifi system are used.
        if (OS.get().equals(OS.OSX)) {
            return new DefaultPingSystem(new DummyWinSock(), NullWifiSystem.INSTANCE);
        }
        return new DefaultPingSystem(WinSock.INSTANCE, createWifiSystem());
    }

    /**
     * Decides the starting extrapolation mode from the RTLS feature selection: RAW if RTLS is
     * enabled, HYBRID otherwise.
     */
    private VisualizationVariables.ExtrapolationMode getInitialExtrapolationMode() {
        if (FeatureManager.getInstance().getRtlsFeatureSelection().isRTLSEnabled())
            return VisualizationVariables.ExtrapolationMode.RAW;
        else
            return VisualizationVariables.ExtrapolationMode.HYBRID;
    }

    /**
     * Creates a plugin manager and adds the map plugins in a fixed order. Popup menu contributors
     * are resolved by plugin ID only after every plugin is added, which is why EditPlugin receives
     * proxies whose delegates are set at the end.
     */
    private PluginManager createInitializedPluginManager(
            ObservableGraphicsUpdater graphicsUpdater,
            ObservableGraphicsUpdater bufferNotifier,
            SurveyVisibilityModel surveyVisibilityModel,
            HandleSystemProxy handleSystemProxy,
            AlignmentAxisModel alignmentAxisModelParam,
            final VisualizationControl visualizationControl) {
        // The locals shadow fields of the same names and are read through getters, so they hold
        // whatever the constructor has assigned before this method was called.
        MapPresentationModel mapPresentationModel = getMapCoordinateModel().getMapPresentationModel();
        SiteSurveyDomain domain = getDomain();
        CommandExecutor commandExecutor = getCommandExecutor();
        SurveyInspector surveyInspector = getSurveyInspector();
        HeatmapSystem heatmapSystem = getHeatmapSystem();
        SurveyRecorder surveyRecorder = getSurveyRecorder();
        ScanningStatus scanningStatus = getScanningStatus();
        MapCoordinateModel mapCoordinateModel = getMapCoordinateModel();
        ScaleMeter scaleMeter = getScaleMeter();
        PluginManager pluginManager = new PluginManager(visualizationControl);

        // A single handle source shared with the survey route plugin.
        final SingleHandleSource surveyRouteHandleSource =
                new SingleHandleSource();
        // EditPlugin is built before the contributing plugins exist, so it gets these proxies;
        // their delegates are installed after all plugins are added.
        HandlePopupMenuContributorProxy handlePopupMenuContributorProxy =
                new HandlePopupMenuContributorProxy();
        PointBasedPopupMenuContributorProxy pointBasedPopupMenuContributorProxy =
                new PointBasedPopupMenuContributorProxy();
        // One PositionSelector is shared by the edit plugin and the access point plugin.
        PositionSelector positionSelector = new PositionSelector();

        final EditPlugin editPlugin =
                new EditPlugin(graphicsUpdater, getMapCoordinateModel(),
                        handleSystemProxy, commandExecutor,
                        handlePopupMenuContributorProxy,
                        pointBasedPopupMenuContributorProxy, positionSelector);

        pluginManager.add(editPlugin);
        ErrorVectorPlugin errorVectorPlugin = new ErrorVectorPlugin(
                mapPresentationModel,
                graphicsUpdater, heatmapSystem.getErrorVectorPublisher(),
                heatmapSystem.getVisualizationState(),
                domain.getPositioningRequirements());
        pluginManager.add(errorVectorPlugin);
        // The levels selection starts from the levels of the heatmap type whose visualization type
        // name is "PropagatedSignalStrength". If several options match, the last one wins; if none
        // match, select is never called here.
        final LevelsSelection levelsSelection = new LevelsSelection();
        final HeatmapTypeSelection heatmapTypeSelection = heatmapSystem.getTypeSelection();
        for (HeatmapType each : heatmapTypeSelection.getOptions()) {
            if (each.getVisualizationTypeName().equals(
                    "PropagatedSignalStrength")) {
                levelsSelection.select(each.getLevels());
            }
        }
        // Whenever the current mode limits change, the levels are refreshed, but only while the
        // selected heatmap type is "PropagatedSignalStrength"; other selected types leave the
        // levels unchanged.
        heatmapSystem.addCurrentModeLimitsUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                HeatmapType selection = heatmapTypeSelection.getSelectedObject();
                if (selection.getVisualizationTypeName().equals(
                        "PropagatedSignalStrength")) {
                    levelsSelection.select(selection.getLevels());
                }
            }
        });
        // The survey route plugin receives the levels selection kept in sync above, along with the
        // GPS dialog proxy, GPS observation source, GPS run status controller and survey view
        // proxy built in the constructor.
        SurveyRoutePlugin surveyRoutePlugin = new SurveyRoutePlugin(
                domain.getSurveyRepository(),
                surveyRecorder, graphicsUpdater,
                mapPresentationModel, surveyVisibilityModel,
                scanningStatus, commandExecutor,
                surveyRouteHandleSource, handleSystemProxy,
                levelsSelection,
                getAccessPointPositionEstimator(),
                domain.getMapRepository(),
                gpsPointDialogFactoryProxy,
                gpsObservationSource,
                gpsRunStatusController,
                surveyViewProxy);
        pluginManager.add(surveyRoutePlugin);
        pluginManager.add(new SurveyDataPlugin(domain.getSurveyRepository(),
                graphicsUpdater, mapPresentationModel,
                surveyVisibilityModel,
                interfererTypeSelection));
        AccessPointPlugin accessPointPlugin = new AccessPointPlugin(
                mapPresentationModel,
                domain.getCompositeAccessPointRepository(),
                graphicsUpdater, commandExecutor, accessPointService, positionSelector,
                this.mapCoordinateModel.getZoomController(),
                radioEditor,
                surveyRecorder, getTimeSource());
        pluginManager.add(accessPointPlugin);
        AlignmentAxisPlugin referencePointPlugin = new AlignmentAxisPlugin(
                mapPresentationModel, graphicsUpdater,
                domain.getAlignmentAxisRepository(),
                alignmentAxisModelParam, commandExecutor, alignmentAxisRenameController);
        pluginManager.add(referencePointPlugin);
        // The heatmaps plugin draws from the heatmap system's publisher and repaints through
        // bufferNotifier rather than graphicsUpdater.
        HeatmapsPlugin heatmapsPlugin = new HeatmapsPlugin(
                mapCoordinateModel.getTransform(),
                heatmapSystem.getHeatmapPublisher(),
                bufferNotifier, heatmapSystem.getContourVisibilityModel(),
                surveyRecorder, mapCoordinateModel.getActiveMapSelection());
        pluginManager.add(heatmapsPlugin);
        // Rails and zones each get their own new Mask instance.
        RailsPlugin railsPlugin = new RailsPlugin(domain.getRailModel(), bufferNotifier, mapPresentationModel, new Mask(), railModelProblemDetector, commandExecutor);
        pluginManager.add(railsPlugin);

        ZonePlugin zonePlugin = new ZonePlugin(domain.getZoneRepository(), graphicsUpdater, mapPresentationModel,
                new Mask(), zoneProblemDetector, commandExecutor);
        pluginManager.add(zonePlugin);
        // The zone selection plugin's similarity heatmap uses a fresh HeatmapPublisher of its own,
        // not the heatmap system's publisher, while sharing the heatmap system's visualization
        // updater and state.
        ZoneSelectionPlugin zoneSelectionPlugin =
                ZoneSelectionPlugin.createDefaultZoneSelectionPlugin(domain.getZoneRepository(), mapPresentationModel, graphicsUpdater,
                        new DefaultZoneSimilarityHeatmapSystem(heatmapSystem.getVisualizationUpdater(),
                                heatmapSystem.getVisualizationState(), mapPresentationModel, new HeatmapPublisher(), graphicsUpdater));
        pluginManager.add(zoneSelectionPlugin);
        InfraredPlugin infraredPlugin = new InfraredPlugin(mapPresentationModel, graphicsUpdater,
                domain.getInfraredTransmitterRepository(), infraredTransmitterService, domain.getZoneRepository(),
                commandExecutor, changeInfraredTransmitterIdController);

        pluginManager.add(infraredPlugin);
        ScalePlugin scalePlugin = new ScalePlugin(mapPresentationModel, graphicsUpdater,
                scaleMeter);
        pluginManager.add(scalePlugin);
        pluginManager.add(
                new InspectorPlugin(mapCoordinateModel, surveyInspector,
                        graphicsUpdater));
        SpectrumInspectorPlugin spectrumInspectorPlugin =
                new SpectrumInspectorPlugin(mapCoordinateModel,
                        spectrumInspector);
        pluginManager.add(spectrumInspectorPlugin);
        WallPlugin wallPlugin = new WallPlugin(getWallSystem(),
                mapCoordinateModel, graphicsUpdater, commandExecutor,
                mapCoordinateModel.getZoomController());
        pluginManager.add(wallPlugin);

        GPSPlugin gpsPlugin = new GPSPlugin(gpsService,
                mapPresentationModel,
                graphicsUpdater, domain.getMapRepository());
        pluginManager.add(gpsPlugin);


        // All plugins are added by now, so their handle popup contributors can be looked up by ID
        // and installed behind the proxy EditPlugin holds.
        handlePopupMenuContributorProxy
                .setDelegate(createHandlePopupMenuContributor(pluginManager));
        // Point-based popups combine the contributors of the survey route and access point
        // plugins.
        PointBasedPopupMenuContributor delegate =
                new PointBasedPopupMenuContributor() {
                    List<PointBasedPopupMenuContributor> contributors =
                            new ArrayList<PointBasedPopupMenuContributor>();

                    {
                        // The instance initializer runs when the anonymous object is created,
                        // after all plugins have been added, so both lookups see the registered
                        // plugins.
                        contributors
                                .add(pluginManager
                                        .getPointBasedPopupMenuContributor(SurveyRoutePlugin.ID));

                        contributors
                                .add(pluginManager
                                        .getPointBasedPopupMenuContributor(AccessPointPlugin.ID));
                    }

                    // Passes the same builder and point to each contributor in list order, survey
                    // route first, then access point.
                    @Override
                    public void contribute(PopupMenuBuilder builder,
                                           Point<Double> point) {
                        for (PointBasedPopupMenuContributor each :
                                contributors) {
                            each.contribute(builder, point);
                        }
                    }
                };
        // Installs the combined contributor behind the proxy that EditPlugin already holds.
        pointBasedPopupMenuContributorProxy
                .setDelegate(delegate);
        return pluginManager;
    }

    /**
     * Builds one composite handle popup contributor from a fixed list of plugin IDs, looked up in
     * the given plugin manager.
     */
    private HandlePopupMenuContributor createHandlePopupMenuContributor(
            PluginManager pluginManager) {
        List<Object> popupContributors = new ArrayList<Object>();
        // The list order fixes the contributor array order: survey route, reference point tool,
        // access point, zone, alignment axis, wall, infrared.
        popupContributors.add(SurveyRoutePlugin.ID);
        popupContributors.add(ReferencePointTool.ID);
        popupContributors.add(AccessPointPlugin.ID);
        popupContributors.add(ZonePlugin.ID);
        popupContributors.add(AlignmentAxisPlugin.ID);
        popupContributors.add(WallPlugin.ID);
        popupContributors.add(InfraredPlugin.ID);

        // The array is sized from the ID list, so adding an ID to the list also adds a contributor
        // slot.
        HandlePopupMenuContributor[] contributorArray =
                new HandlePopupMenuContributor[popupContributors.size()];
        for (int i = 0; i < popupContributors.size(); i++) {
            contributorArray[i] =
                    pluginManager.getHandlePopupMenuContributor(popupContributors.get(i));
        }
        return new CompositeHandlePopupMenuContributor(contributorArray);
    }

    /**
     * Returns a listener that copies the zone table selection onto the map's handle selection.
     */
    private UpdateListener createZoneTableSelectionListener(final SiteSurveyDomain siteSurveyDomain,
                                                            final ZoneTableSelection zoneTableSelection,
                                                            final HandleSystem handleSystem) {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                // A new HandleSelector with a ZoneHandleFactory over the current zone repository
                // is built on every update, so it always works with the handle system's current
                // handle selection.
                HandleSelector<Zone> selector =
                        new HandleSelector<Zone>(handleSystem.getHandleSelection(),
                                new ZoneHandleFactory(siteSurveyDomain.getZoneRepository()));
                selector.selectHandles(zoneTableSelection.getSelection());
            }
        };
    }

    /**
     * Returns a listener that copies the survey table selection onto the map's handle selection.
     */
    private UpdateListener createSurveyTableSelectionListener(
            final SurveyTableSelection surveyTableSelection,
            final HandleSystem handleSystem) {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Survey handles are created through a SurveyPolyLineHandleFactory bound to the
                // command executor field, which is already assigned when the listener is created.
                HandleSelector<Survey> selector =
                        new HandleSelector<Survey>(handleSystem
                                .getHandleSelection(),
                                new SurveyPolyLineHandleFactory(commandExecutor));
                selector.selectHandles(surveyTableSelection.getSelection());
            }
        };
    }

    /**
     * Composes the project problem detector from the map checks plus optional rail and zone
     * checks. For example, with only "Zone Sanity check" enabled, the composite holds the map
     * detector and the zone detector.
     */
    private ProblemDetector createProblemDetector() {
        List<ProblemDetector> detectors = new ArrayList<ProblemDetector>();
        // The map problem detector is always included.
        detectors.add(new MapProblemDetector(domain.getMapRepository()));
        // Feature flags are read once here, so enabling them later does not change this composite.
        // The rail and zone detectors are still given to their plugins whether or not they are
        // included.
        if (FeatureManager.getInstance().isEnabled("Rail Model Checks")) {
            detectors.add(railModelProblemDetector);
        }
        if (FeatureManager.getInstance().isEnabled("Zone Sanity check")) {
            detectors.add(zoneProblemDetector);
        }

        return new CompositeProblemDetector(detectors);
    }

    public ProjectService getProjectService() {
        return projectService;
    }

    public ScanningDisplayModel getScanningDisplayModel() {
        return scanningDisplayModel;
    }

    public SurveyRecorder getSurveyRecorder() {
        return surveyRecorder;
    }

    public SurveyRepository getSurveyRepository() {
        return domain.getSurveyRepository();
    }

    public MapRepository getMapRepository() {
        return domain.getMapRepository();
    }

    public ActiveProject getActiveProject() {
        return activeProject;
    }

    /**
     * Incoming scans are handed to the internal scanning source, which forwards them to its
     * registered sinks.
     */
    @Override
    public void push(Scanning scanning) {
        scanningSource.push(scanning);
    }

    public ActiveMapSelection getActiveMapSelection() {
        return mapCoordinateModel.getActiveMapSelection();
    }

    public MapService getMapService() {
        return mapService;
    }

    public RailModel getRailModel() {
        return domain.getRailModel();
    }

    public ZoneRepository getZoneRepository() {
        return domain.getZoneRepository();
    }

    public PositionProvider getPositionProvider() {
        return positionProvider;
    }

    public ImageManager getImageManager() {
        return imageManager;
    }

    public SiteSurveyDomain getDomain() {
        return domain;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public LengthUnitSelection getLengthUnitSelection() {
        return lengthUnitSelection;
    }

    public RegulatoryDomainSelection getRegulatoryDomainSelection() {
        return regulatoryDomainSelection;
    }

    public PositioningRequirementsModel getPositioningRequirementsModel() {
        return domain.getPositioningRequirements();
    }

    public TimeSource getTimeSource() {
        return timeSource;
    }

    /**
     * External sinks join the same internal source that the display model, recorder, tracker and
     * requirements controller listen to.
     */
    @Override
    public void addSink(ScanningSink sink) {
        scanningSource.addSink(sink);
    }

    public HeatmapSystem getHeatmapSystem() {
        return heatmapSystem;
    }

    public SurveyTableSelection getSurveyTableSelection() {
        return surveyTableSelection;
    }

    public ZoneTableSelection getZoneTableSelection() {
        return zoneTableSelection;
    }

    public MapViewModel getMapViewModel() {
        return mapViewModel;
    }

    public MeasurementSelectionModel getMeasurementSelectionModel() {
        return measurementSelectionModel;
    }

    public CommandExecutor getCommandExecutor() {
        return commandExecutor;
    }

    public ProblemDetector getProjectProblemDetector() {
        return projectProblemDetector;
    }

    public PopupMenuBuilder getPopupMenuBuilder() {
        return popupMenuBuilder;
    }

    /**
     * Writes a PNG next to the project file. For example, project file "site.ext", map "Floor1"
     * and heatmap type "Coverage" give "site-Floor1-Coverage.png". It needs a current project
     * file, an active map and a selected heatmap type.
     */
    public void saveMapScreenshot() throws IOException {
        // The name is built from the project file with its extension removed by
        // FileUtils.removeExtension, then the active map name and the selected heatmap type name,
        // each separated by "-".
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtils.removeExtension(this.projectService.getCurrentFile()));
        sb.append("-");
        sb.append(this.mapCoordinateModel.getActiveMapSelection().getSelectedObject().getName());
        sb.append("-");
        sb.append(heatmapSystem.getTypeSelection().getSelectedObject().getName());
        sb.append(".png");
        // Renders the screenshot first, then writes it with ImageIO; IO failures propagate to the
        // caller as IOException.
        BufferedImage image = createMapScreenshot();
        ImageIO.write(image, "PNG", new File(sb.toString()));

    }

    /**
     * Renders the current map graphics model into an off-screen image of the model's size.
     */
    public BufferedImage createMapScreenshot() {
        GraphicsModel graphicsModel = mapViewModel.getGraphicsModel();
        Dimension size = graphicsModel.getSize();
        // TYPE_4BYTE_ABGR keeps an alpha channel, so unpainted areas stay transparent. A zero or
        // negative width or height makes the BufferedImage constructor throw
        // IllegalArgumentException.
        BufferedImage image =
                new BufferedImage(size.width, size.height,
                        BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2 = image.createGraphics();
        // The clip is set to exactly the image bounds before painting.
        g2.setClip(0, 0, size.width, size.height);
        graphicsModel.paint(g2);
        // The Graphics2D is disposed once painting finishes, releasing its resources before the
        // image is returned.
        g2.dispose();
        return image;
    }

    public void addProgressListener(ProgressListener progressListener) {
        worker.addListener(progressListener);
    }

    /**
     * Blocks the caller until the worker reports that it is done.
     */
    public void waitUntilWorkerDone() {
        worker.awaitUntilDone();
    }

    /**
     * Returns the shared static single-thread executor, so callers queue work on the same thread
     * as the heatmap system and the worker.
     */
    public static Executor getVisualizationExecutor() {
        return EXECUTOR;
    }

    public SurveyInspector getSurveyInspector() {
        return surveyInspector;
    }

    public SpectrumInspector getSpectrumInspector() {
        return spectrumInspector;
    }

    public ScaleMeter getScaleMeter() {
        return scaleMeter;
    }

    public MapCoordinateModel getMapCoordinateModel() {
        return mapCoordinateModel;
    }

    public ToolSystem getToolSystem() {
        return toolSystem;
    }

    public ScanningStatus getScanningStatus() {
        return scanningStatus;
    }

    public IGroupingLogicFactory getGroupingLogicFactory() {
        return groupingLogicFactory;
    }

    public ComplementedMeasurementListFactory getScanningModelMeasurementListFactory() {
        return scanningModelMeasurementListFactory;
    }

    public RequirementsService getRequirementsService() {
        return requirementsService;
    }

    public InterfererTooltipModel getInterfererTooltipModel() {
        return interfererTooltipModel;
    }

    public InterfererTypeSelection getInterfererTypeSelection() {
        return interfererTypeSelection;
    }

    /**
     * Builds the spectrum inspector on the map presentation model of the given coordinate model,
     * with the same survey visibility model the survey inspector uses.
     */
    private static SpectrumInspector createSpectrumInspector(SurveyRepository surveyRepository,
                                                             MapCoordinateModel mapCoordinateModel,
                                                             SurveyVisibilityModel surveyVisibilityModel) {
        return new SpectrumInspector(surveyRepository,
                mapCoordinateModel.getMapPresentationModel(),
                surveyVisibilityModel);
    }

    public AccessPointService getAccessPointService() {
        return accessPointService;
    }

    public BuildingService getBuildingService() {
        return buildingService;
    }

    public SurveyVisibilityModel getSurveyVisibilityModel() {
        return surveyVisibilityModel;
    }

    public AlignmentAxisModel getAlignmentAxisModel() {
        return alignmentAxisModel;
    }

    public ThreeDeeMode getThreeDeeMode() {
        return threeDeeMode;
    }

    /**
     * Returns the same WallService instance as getWallService; the plugin manager uses this name.
     */
    public WallService getWallSystem() {
        return wallService;
    }

    public WallService getWallService() {
        return wallService;
    }

    public AccessPointPositionEstimator getAccessPointPositionEstimator() {
        return accessPointPositionEstimator;
    }

    public AdjustableGranularityPolicy getGranularityPolicy() {
        return granularityPolicy;
    }

    public ReportService getReportService() {
        return reportService;
    }

    public LiveRequirementsController getLiveRequirementsController() {
        return liveRequirementsController;
    }

    /**
     * Each observation first goes to the observation source, reaching the survey recorder, and
     * then to the GPS service that backs the GPS plugin.
     */
    @Override
    public void push(GpsObservation observation) {
        gpsObservationSource.push(observation);
        gpsService.push(observation);
    }

    /**
     * Fills the proxy given to the survey route plugin at construction; the plugin keeps the
     * proxy, not this factory.
     */
    public void setGpsPointDialogFactory(GpsPointDialogFactory gpsPointDialogFactory) {
        gpsPointDialogFactoryProxy.setDialogFactory(gpsPointDialogFactory);
    }

    public GpsService getGpsService() {
        return gpsService;
    }

    public ScanningService getScanningService() {
        return scanningService;
    }

    /**
     * Installs the real controller behind the delegating one given to the survey route plugin.
     */
    public void setGpsRunStatusControllerDelegate(GpsRunStatusController delegate) {
        gpsRunStatusController.setDelegate(delegate);
    }

    public TaskService getTaskService() {
        return taskService;
    }

    public WlanAdapterService getWlanAdapterService() {
        return wlanAdapterService;
    }

    public AlignmentAxisRenameController getAlignmentAxisRenameController() {
        return alignmentAxisRenameController;
    }

    public ChangeInfraredTransmitterIdController getChangeInfraredTransmitterIdController() {
        return changeInfraredTransmitterIdController;
    }

    public ZoneService getZoneService() {
        return zoneService;
    }

    public InfraredTransmitterService getInfraredTransmitterService() {
        return infraredTransmitterService;
    }

    public RailService getRailSevice() {
        return railService;
    }

    public RecentlyUsedFilesManager getRecentlyUsedFilesManager() {
        return recentlyUsedFilesManager;
    }

    /**
     * Replaces only the proxy's delegate; the access point plugin and getRadioEditor keep
     * referring to the proxy.
     */
    public void setRadioEditor(Editor<SimulatedRadio> radioEditor) {
        this.radioEditor.setDelegate(radioEditor);
    }

    public Editor<SimulatedRadio> getRadioEditor() {
        return radioEditor;
    }

    public PingSystem getPingSystem() {
        return pingSystem;
    }

    public PingController getPingController() {
        return pingController;
    }

    public SurveyViewProxy getSurveyViewProxy() {
        return surveyViewProxy;
    }

    public SurveyMapScrollingSelection getSurveyMapScrollingSelection() {
        return scrollingSelection;
    }
}
