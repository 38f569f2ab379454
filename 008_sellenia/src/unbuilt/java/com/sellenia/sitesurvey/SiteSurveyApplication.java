/*
 * Builds and wires together the whole site-survey application: the constructor creates the domain
 * model, services, selections, problem detectors and map plugins, and hands each one the
 * collaborators it needs. The class is itself a scanning source and sink and a GPS observation
 * sink. Each scanning pushed in goes to an internal DefaultScanningSource, which fans it out to
 * the display model, survey recorder, tracker, live requirements controller and any sink added
 * later. Each GPS observation goes to the observation source, which feeds the recorder, and then
 * to the GPS service. Construction order matters: several helper methods read fields through
 * getters, so those fields must be assigned first. Proxies let the UI plug in the handle system,
 * editors, dialog factories and run-status controllers after the object graph exists.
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
import com.sellenia.sitesurvey.concurrency.SwingInvokeLaterExecutor;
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
import com.sellenia.sitesurvey.ui.planning.DefaultPlanningController;
import com.sellenia.sitesurvey.ui.planning.PlanningController;
import com.sellenia.sitesurvey.ui.planning.PlanningPlugin;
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

public class SiteSurveyApplication implements ScanningSource, ScanningSink, GpsObservationSink {

    /**
     * Only written to when the native wifi system cannot be created and the ping system falls back
     * to the null wifi implementation.
     */
    private static final Logger LOGGER = Logger.getLogger(SiteSurveyApplication.class);

    /**
     * One static single-thread executor shared by every instance. The progress worker and the
     * heatmap system both receive it, and getVisualizationExecutor hands it out, so all tasks
     * given to it run one at a time in submission order. A long heatmap job therefore delays later
     * progress-reporting work.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Describes the running application to LoggingUncaughtExceptionhandler. Both methods query the
     * FeatureManager and Brand singletons on each call instead of caching, so a report reflects
     * the edition and support URL current when the exception is logged.
     */
    public static final LoggingUncaughtExceptionhandler.ApplicationDescription APPLICATION_DESCRIPTION = new LoggingUncaughtExceptionhandler.ApplicationDescription() {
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
    /**
     * The same object as activeProject, since both fields are assigned from one
     * DefaultProjectService. The concrete type is kept for the addProjectSubComponent call in the
     * constructor; getProjectService exposes it only as ProjectService.
     */
    private final DefaultProjectService projectService;
    private final MapService mapService;
    private final Tracker tracker;
    /**
     * Receives every Position the Tracker emits, through the anonymous PositionSink created in the
     * constructor.
     */
    private final PositionProvider positionProvider;
    private final ImageManager imageManager;
    private final SiteSurveyDomain domain;
    private final TimeSource timeSource;
    private final LengthUnitSelection lengthUnitSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    /**
     * Fan-out hub for scannings. The constructor subscribes the scanning display model, survey
     * recorder, tracker and live requirements controller, and addSink lets callers add more.
     */
    private final DefaultScanningSource scanningSource;
    /**
     * Fan-out hub for GPS observations. The constructor subscribes the survey recorder;
     * push(GpsObservation) feeds it.
     */
    private final DefaultGpsObservationSource gpsObservationSource;
    private final HeatmapSystem heatmapSystem;
    private final SurveyTableSelection surveyTableSelection;
    private final ZoneTableSelection zoneTableSelection;
    private final MapViewModel mapViewModel;
    private final MeasurementSelectionModel measurementSelectionModel;
    /**
     * Runs on the static EXECUTOR. It is also handed to the report service, and progress listeners
     * attach to it through addProgressListener.
     */
    private final ProgressReportingWorker worker;
    /**
     * Kept as the concrete class so the constructor can call setVisualizationControl on it once
     * the heatmap system exists.
     */
    private final DefaultCommandExecutor commandExecutor;
    private final PopupMenuBuilder popupMenuBuilder;
    private final ZoneProblemDetector zoneProblemDetector;
    private final RailModelProblemDetector railModelProblemDetector;
    private final ProblemDetector projectProblemDetector;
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
    /**
     * Initialised at its declaration rather than in the constructor body, so it already exists
     * when createInitializedPluginManager passes it to SurveyDataPlugin.
     */
    private final InterfererTypeSelection interfererTypeSelection = new InterfererTypeSelection();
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
    /**
     * Starts in the mode chosen by getInitialExtrapolationMode. A listener added in the
     * constructor marks the domain dirty on every change, so switching modes counts as an unsaved
     * project change.
     */
    private final ObjectSelection<VisualizationVariables.ExtrapolationMode> extrapolationModelSelection;
    /**
     * Created before the plugins so SurveyRoutePlugin can hold it. The real dialog factory arrives
     * later through setGpsPointDialogFactory.
     */
    private final GpsPointDialogFactoryProxy gpsPointDialogFactoryProxy;
    private final DefaultGpsService gpsService;
    private final ScanningService scanningService;
    /**
     * Handed to SurveyRoutePlugin at construction. Its delegate is supplied later by
     * setGpsRunStatusControllerDelegate.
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
    private final RecentlyUsedFilesManager recentlyUsedFilesManager;
    /**
     * Given to AccessPointPlugin while it is still empty. setRadioEditor fills in the delegate,
     * and getRadioEditor returns this proxy rather than the delegate.
     */
    private final ProxyEditor<SimulatedRadio> radioEditor;
    private final PingSystem pingSystem;
    private final SurveyViewProxy surveyViewProxy;
    /**
     * Restored from the shared "preferences" node and also wrapped by surveyViewProxy.
     */
    private final SurveyMapScrollingSelection scrollingSelection;
    private final PingController pingController;
    private final PlanningController planningController;

    /**
     * Convenience constructor that builds popup menus with the Swing-based JPopupMenuBuilder.
     */
    public SiteSurveyApplication(TimeSource timeSource, ScanningStatus scanningStatus) {
        this(timeSource, scanningStatus, new JPopupMenuBuilder());
    }

    /**
     * Creates the object graph in dependency order. Each object is built after everything it is
     * passed. Fields read by instance helpers must be assigned before the helper runs:
     * railModelProblemDetector and zoneProblemDetector before createProblemDetector, and the
     * inspectors, heatmap system and controllers before createInitializedPluginManager. Otherwise
     * a final field would still be null when it is read.
     */
    public SiteSurveyApplication(TimeSource timeSource,
                                 ScanningStatus scanningStatus,
                                 PopupMenuBuilder popupMenuBuilder) {
        // Created first, but init() is called only after the core services are built, further
        // down.
        recentlyUsedFilesManager = new RecentlyUsedFilesManager();
        radioEditor = new ProxyEditor<>();
        taskService = new DefaultTaskService();
        this.scanningStatus = scanningStatus;
        scaleMeter = new ScaleMeter();
        this.popupMenuBuilder = popupMenuBuilder;
        // Progress-reporting work runs on the shared static EXECUTOR. The heatmap system is given
        // the same executor later in this constructor.
        worker = new DefaultProgressReportingWorker(EXECUTOR);
        this.timeSource = timeSource;
        commandExecutor = new DefaultCommandExecutor();
        wlanAdapterService = new WlanAdapterService();
        domain = new DefaultSiteSurveyDomain();
        scanningSource = new DefaultScanningSource();
        scanningModelMeasurementListFactory = new ComplementedMeasurementListFactory();
        // The option is set before the factory is handed to ScanningDisplayModel and kept in the
        // scanningModelMeasurementListFactory field.
        scanningModelMeasurementListFactory.setMemorizeNewAccessPointMeasurements(true);
        scanningDisplayModel = new ScanningDisplayModel(scanningModelMeasurementListFactory,
                wlanAdapterService.getConversionFunctionProvider());
        // The display model is the first sink subscribed to incoming scannings.
        scanningSource.addSink(scanningDisplayModel);
        gpsObservationSource = new DefaultGpsObservationSource();
        gpsService = new DefaultGpsService();
        imageManager = new DefaultImageManager();
        mapCoordinateModel = new MapCoordinateModel();
        // The ping implementation is chosen once, from a system property and the operating system
        // (see createPingSystem). The ping controller wraps that same instance.
        pingSystem = createPingSystem();
        pingController = new PingController(pingSystem);
        // The initial mode depends on the RTLS feature at construction time. Later changes to the
        // feature do not reset this selection.
        extrapolationModelSelection = new ExtrapolationModeSelection(getInitialExtrapolationMode());
        wallService = new WallService(
                domain.getWallPointRepository(),
                domain.getWallTypeRepository(),
                domain.getWallSegmentRepository(),
                mapCoordinateModel.getActiveMapSelection());

        // getActiveMapSelection reads mapCoordinateModel, which is assigned a few lines earlier.
        // Moving this call above that assignment would throw a NullPointerException.
        buildingService = new DefaultBuildingService(domain, getActiveMapSelection());

        accessPointService = new AccessPointService(
                domain.getCompositeAccessPointRepository(),
                domain.getAntennaTypeRepository(),
                domain.getMyAccessPointsGroup(),
                domain.getSurveyRepository());

        recentlyUsedFilesManager.init();

        accessPointPositionEstimator = new AccessPointPositionEstimator(domain.getSurveyRepository(), domain.getCompositeAccessPointRepository());
        infraredTransmitterService = new InfraredTransmitterService(domain.getInfraredTransmitterRepository(), domain.getZoneRepository());

        // Must come after the wall, access point, position estimator, infrared transmitter and
        // building services, because each of them is passed in here.
        DefaultProjectService defaultProjectService =
                new DefaultProjectService(domain,
                        mapCoordinateModel.getActiveMapSelection(),
                        imageManager, wallService,
                        accessPointService,
                        commandExecutor,
                        extrapolationModelSelection,
                        taskService,
                        wlanAdapterService,
                        accessPointPositionEstimator,
                        infraredTransmitterService,
                        buildingService);

        // One object fills two roles: projectService for project operations and activeProject for
        // collaborators that need only the active project.
        projectService = defaultProjectService;
        activeProject = defaultProjectService;

        // A single projectionist over the map repository, shared by the survey recorder and the
        // survey service.
        GpsProjectionist gpsProjectionist = new GpsProjectionist(domain.getMapRepository());

        scanningService = new ScanningService();

        surveyRecorder = new SurveyRecorder(domain.getSurveyRepository(),
                new DefaultRecordingBuilder(timeSource),
                activeProject,
                accessPointService,
                accessPointPositionEstimator,
                gpsProjectionist,
                scanningService);
        // Ping results reach the recorder wrapped in SwingPingListenerProxy. The live requirements
        // controller is registered the same way at the end of the constructor.
        pingSystem.addPingListener(new SwingPingListenerProxy(surveyRecorder));
        // Registers on the recorder a listener built from the ping controller and the ping system,
        // linking the recorder's events to pinging.
        surveyRecorder.addListener(PingRecordingController.create(pingController, pingSystem));
        // The recorder consumes both scannings and GPS observations, so it subscribes to both
        // sources.
        scanningSource.addSink(surveyRecorder);
        gpsObservationSource.addSink(surveyRecorder);
        // Created empty so plugins can hold it now. The delegate that does the work is supplied
        // later through setGpsRunStatusControllerDelegate.
        gpsRunStatusController = new DelegatingGpsRunStatusController();

        alignmentAxisModel = new AlignmentAxisModel(
                domain.getAlignmentAxisRepository(),
                domain.getBuildingRepository(),
                mapCoordinateModel.getActiveMapSelection(),
                domain.getFloorRepository());

        surveyService = new SurveyService(domain.getSurveyRepository(), timeSource, activeProject, accessPointService, gpsProjectionist);
        zoneService = new ZoneService(domain.getZoneRepository());

        // Receives every repository and service listed here, so it can be built only after all of
        // them, including the survey, zone and infrared services.
        MapDeletionService mapDeletionService = new DefaultMapDeletionService(
                domain.getMapRepository(),
                domain.getRailModel(),
                wallService,
                buildingService,
                alignmentAxisModel,
                surveyService,
                accessPointService,
                zoneService,
                infraredTransmitterService,
                domain.getCoverageAreaRepository());

        // Gets its own single-thread executor named "AddMapThread", separate from the shared
        // EXECUTOR.
        mapService = new DefaultMapService(domain.getMapRepository(),
                mapCoordinateModel.getActiveMapSelection(),
                imageManager,
                mapDeletionService,
                activeProject, taskService,
                createMapAddExecutor(), commandExecutor);

        railService = new RailService(domain.getRailModel(), mapCoordinateModel.getActiveMapSelection());

        // Both detectors must be assigned before createProblemDetector runs on the next lines,
        // because that method reads these fields. If it ran first, a null would be added to the
        // detector list whenever the matching feature is on.
        zoneProblemDetector = new ZoneProblemDetector(domain.getZoneRepository(), domain.getMapRepository());
        railModelProblemDetector = new RailModelProblemDetector(domain.getMapRepository(), domain.getRailModel());
        projectProblemDetector = createProblemDetector();

        positionProvider = new PositionProvider();

        // 3D mode is available only when the "3D Planning" feature is enabled. It is then passed
        // to the model service factory and the heatmap system.
        threeDeeMode = new ThreeDeeMode(FeatureManager.getInstance().isEnabled("3D Planning"), buildingService);
        granularityPolicy = new AdjustableGranularityPolicy();
        // The positioning system needs projectProblemDetector, so this must follow
        // createProblemDetector. The anonymous sink forwards each position to positionProvider,
        // which is assigned just above.
        tracker = new Tracker(new PositionSink() {
            @Override
            public void push(Position position) {
                positionProvider.push(position);
            }
        }, new DefaultSingleDevicePositioningSystem(domain,
                projectProblemDetector,
                FullModelServiceFactory.createFactory(domain, activeProject, wlanAdapterService.getToGenericAdapterConversionFunctionProvider(), threeDeeMode),
                wlanAdapterService.getToGenericAdapterConversionFunctionProvider()));
        // The tracker becomes a scanning sink, so every pushed scanning also drives position
        // tracking.
        scanningSource.addSink(tracker);

        // Starts by allowing all measurements. This one proxy is shared by the heatmap system and
        // the measurement selection model, so both see the same active selection.
        ActiveMeasurementSelectionProxy activeMeasurementSelectionProxy = new ActiveMeasurementSelectionProxy(
                new AllowAllMeasurementSelection());

        // One preferences node under the brand root, shared by the length unit, regulatory domain
        // and scrolling selections, so their settings persist side by side.
        Preferences node = Brand.getDefaultBrand().getPreferencesRoot().node("preferences");
        lengthUnitSelection = new LengthUnitSelection(node);
        regulatoryDomainSelection = new RegulatoryDomainSelection(node);

        scrollingSelection = new SurveyMapScrollingSelection(node);

        requirementsService = new RequirementsService(domain.getRequirementsRepository());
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
                EXECUTOR
        );
        // Every extrapolation-mode change marks the domain dirty, so the project counts as
        // modified.
        extrapolationModelSelection.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                domain.setDirty();
            }
        });
        // The command executor receives the heatmap visualization state only now, because the
        // heatmap system did not exist earlier.
        commandExecutor.setVisualizationControl(heatmapSystem.getVisualizationState());

        // Registers the heatmap legend settings handler as a project sub-component named
        // "application", so project reading and writing include the legend settings.
        projectService.addProjectSubComponent(new ProjectSubComponent("application",
                new ProjectComponentEntryHandler[]{
                        heatmapSystem.getLegendSettingsComponentHandler()
                }));

        // Two updaters with different jobs: graphicsUpdater goes to most plugins, bufferNotifier
        // to the heatmaps and rails plugins. Both are passed to MapViewModel.
        ObservableGraphicsUpdater graphicsUpdater = new ObservableGraphicsUpdater();
        ObservableGraphicsUpdater bufferNotifier = new ObservableGraphicsUpdater();

        // The handle system cannot be built until the plugin manager exists, yet the selection
        // listeners and plugins need it first. This proxy breaks the cycle, and its delegate is
        // set after the plugin manager is created.
        HandleSystemProxy handleSystemProxy = new HandleSystemProxy();

        surveyTableSelection = new SurveyTableSelection(surveyService, domain.getSurveyRepository());
        // The listener reads the handle system only when a selection update fires, so it is safe
        // to register before the proxy has its delegate.
        surveyTableSelection.addUpdateListener(createSurveyTableSelectionListener(surveyTableSelection, handleSystemProxy));

        zoneTableSelection = new ZoneTableSelection();
        zoneTableSelection.addUpdateListener(createZoneTableSelectionListener(domain, zoneTableSelection, handleSystemProxy));

        surveyVisibilityModel = new SurveyVisibilityModel();

        // Must be assigned before createInitializedPluginManager, which reads it through
        // getSurveyInspector.
        SurveyInspectorFactory surveyInspectorFactory = new SurveyInspectorFactory(
                domain.getSurveyRepository(),
                mapCoordinateModel.getMapPresentationModel(),
                surveyVisibilityModel
        );
        surveyInspector = surveyInspectorFactory.create();

        // Like the survey inspector, this must be assigned before the plugin manager reads it for
        // SpectrumInspectorPlugin.
        spectrumInspector = createSpectrumInspector(
                domain.getSurveyRepository(),
                mapCoordinateModel,
                surveyVisibilityModel
        );

        // Combines the shared active-measurement proxy with the access point service's "my" and
        // "selected" access point selections.
        measurementSelectionModel = new MeasurementSelectionModel(
                activeMeasurementSelectionProxy,
                accessPointService.getMyAccessPointSelection(),
                accessPointService.getSelectedAccessPointSelection()
        );

        gpsPointDialogFactoryProxy = new GpsPointDialogFactoryProxy();

        alignmentAxisRenameController = new DefaultAlignmentRenameAxisController(commandExecutor);

        changeInfraredTransmitterIdController
                = new ChangeInfraredTransmitterIdController(infraredTransmitterService, commandExecutor);

        surveyViewProxy = new SurveyViewProxy(scrollingSelection);

        // The planning controller gets its own DefaultTaskService, separate from the taskService
        // field. It also gets a dedicated single-thread executor named "Planning" and a Swing
        // invoke-later executor.
        planningController = new DefaultPlanningController(requirementsService, accessPointService, lengthUnitSelection,
                domain,
                mapCoordinateModel.getActiveMapSelection(),
                buildingService, activeProject, regulatoryDomainSelection,
                new DefaultTaskService(),
                commandExecutor,
                Executors.newSingleThreadExecutor(new NamedThreadFactory("Planning")),
                new SwingInvokeLaterExecutor());

        // Must run after every field it reads through getters or directly: surveyInspector,
        // spectrumInspector, heatmapSystem, the problem detectors, gpsPointDialogFactoryProxy,
        // surveyViewProxy, the rename and infrared controllers, and planningController.
        PluginManager pluginManager = createInitializedPluginManager(graphicsUpdater,
                bufferNotifier,
                surveyVisibilityModel,
                handleSystemProxy,
                alignmentAxisModel,
                heatmapSystem.getVisualizationState()
        );

        // Assigned here although the field is declared further down, because it needs the finished
        // plugin manager.
        interfererTooltipModel = new InterfererTooltipModel(domain.getSurveyRepository(), pluginManager, mapCoordinateModel.getMapPresentationModel());

        toolSystem = new ToolSystem(mapCoordinateModel, pluginManager, popupMenuBuilder);

        // Fills the proxy created earlier. From now on the table-selection listeners and plugins
        // holding the proxy reach a real handle system.
        handleSystemProxy.setDelegate(new HandleSystemFactory(commandExecutor, mapCoordinateModel,
                pluginManager, domain).createHandleSystem());

        mapViewModel = new MapViewModel(mapCoordinateModel, pluginManager, graphicsUpdater, bufferNotifier);

        groupingLogicFactory = new GroupingLogicFactory();

        // Shares the progress worker, so report work runs on the shared EXECUTOR thread.
        reportService = new ReportService(requirementsService, heatmapSystem, domain, worker);

        // The live requirements controller is fed from two sides: scannings through the scanning
        // source, and ping results through a Swing listener proxy.
        liveRequirementsController = new LiveRequirementsController(groupingLogicFactory, requirementsService, domain.getCompositeAccessPointRepository(), domain.getMyAccessPointsGroup(), commandExecutor);
        scanningSource.addSink(liveRequirementsController);

        pingSystem.addPingListener(new SwingPingListenerProxy(liveRequirementsController));
    }

    /**
     * Creates a new executor on every call; the constructor calls it once, for the map service.
     */
    private ExecutorService createMapAddExecutor() {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory("AddMapThread"));
    }

    /**
     * Catching Throwable covers linkage errors as well as exceptions when the native wifi binding
     * cannot be loaded. Any failure is logged at info level and replaced by
     * NullWifiSystem.INSTANCE, so startup continues without native wifi data.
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
     * Picks one of three setups. Boolean.getBoolean is true only when the system property
     * "fake_ping" equals "true", ignoring case, and this check comes first, so it wins on every
     * OS. For example, running with -Dfake_ping=TRUE on macOS gives FakeWinSock. Otherwise macOS
     * gets DummyWinSock, and every other OS gets WinSock.INSTANCE with the wifi system from
     * createWifiSystem.
     */
    private PingSystem createPingSystem() {
        if (Boolean.getBoolean("fake_ping")) {
            return new DefaultPingSystem(new FakeWinSock(), NullWifiSystem.INSTANCE);
        }

        if (OS.get().equals(OS.OSX)) {
            return new DefaultPingSystem(new DummyWinSock(), NullWifiSystem.INSTANCE);
        }

        return new DefaultPingSystem(WinSock.INSTANCE, createWifiSystem());
    }

    /**
     * RAW when RTLS is enabled in the feature selection, HYBRID otherwise.
     */
    private VisualizationVariables.ExtrapolationMode getInitialExtrapolationMode() {
        if (FeatureManager.getInstance().getRtlsFeatureSelection().isRTLSEnabled()) {
            return VisualizationVariables.ExtrapolationMode.RAW;
        }

        return VisualizationVariables.ExtrapolationMode.HYBRID;
    }

    /**
     * Builds the map plugins, adds each to a new PluginManager, and then completes the two
     * popup-menu proxies. The proxies can only be completed after every plugin is registered,
     * because their contributors are looked up from the manager by plugin ID.
     */
    private PluginManager createInitializedPluginManager(ObservableGraphicsUpdater graphicsUpdater,
                                                         ObservableGraphicsUpdater bufferNotifier,
                                                         SurveyVisibilityModel surveyVisibilityModel,
                                                         HandleSystemProxy handleSystemProxy,
                                                         AlignmentAxisModel alignmentAxisModelParam,
                                                         VisualizationControl visualizationControl) {
        // These locals take the same values as the fields of the same names, read through getters,
        // so each getter must already return a non-null value when this method runs.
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

        // One handle source dedicated to the survey route plugin.
        SingleHandleSource surveyRouteHandleSource = new SingleHandleSource();

        // Handed empty to EditPlugin. Their delegates are set at the end of this method, once the
        // contributing plugins exist.
        HandlePopupMenuContributorProxy handlePopupMenuContributorProxy = new HandlePopupMenuContributorProxy();
        PointBasedPopupMenuContributorProxy pointBasedPopupMenuContributorProxy = new PointBasedPopupMenuContributorProxy();

        // One position selector, shared by EditPlugin and AccessPointPlugin.
        PositionSelector positionSelector = new PositionSelector();

        EditPlugin editPlugin = new EditPlugin(graphicsUpdater,
                getMapCoordinateModel(),
                handleSystemProxy,
                commandExecutor,
                handlePopupMenuContributorProxy,
                pointBasedPopupMenuContributorProxy,
                positionSelector);
        pluginManager.add(editPlugin);

        ErrorVectorPlugin errorVectorPlugin = new ErrorVectorPlugin(
                mapPresentationModel,
                graphicsUpdater,
                heatmapSystem.getErrorVectorPublisher(),
                heatmapSystem.getVisualizationState(),
                domain.getPositioningRequirements());
        pluginManager.add(errorVectorPlugin);

        // Seeds the levels with those of each heatmap type named "PropagatedSignalStrength". If
        // several types match, the last one wins; if none matches, the selection stays as
        // constructed.
        final LevelsSelection levelsSelection = new LevelsSelection();
        final HeatmapTypeSelection heatmapTypeSelection = heatmapSystem.getTypeSelection();
        for (HeatmapType each : heatmapTypeSelection.getOptions()) {
            if (each.getVisualizationTypeName().equals("PropagatedSignalStrength")) {
                levelsSelection.select(each.getLevels());
            }
        }
        // Whenever the current mode's limits change, the levels are re-read, but only while the
        // selected type is "PropagatedSignalStrength". With any other type, the levels keep their
        // last value.
        heatmapSystem.addCurrentModeLimitsUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                HeatmapType selection = heatmapTypeSelection.getSelectedObject();
                if (selection.getVisualizationTypeName().equals("PropagatedSignalStrength")) {
                    levelsSelection.select(selection.getLevels());
                }
            }
        });

        // Receives the levels selection kept in sync above, together with the GPS observation
        // source, run-status controller, dialog factory proxy and survey view proxy.
        SurveyRoutePlugin surveyRoutePlugin = new SurveyRoutePlugin(
                domain.getSurveyRepository(),
                surveyRecorder,
                graphicsUpdater,
                mapPresentationModel,
                surveyVisibilityModel,
                scanningStatus,
                commandExecutor, surveyRouteHandleSource,
                handleSystemProxy,
                levelsSelection,
                getAccessPointPositionEstimator(),
                domain.getMapRepository(),
                gpsPointDialogFactoryProxy,
                gpsObservationSource,
                gpsRunStatusController,
                surveyViewProxy);
        pluginManager.add(surveyRoutePlugin);

        SurveyDataPlugin surveyDataPlugin = new SurveyDataPlugin(
                domain.getSurveyRepository(),
                graphicsUpdater,
                mapPresentationModel,
                surveyVisibilityModel,
                interfererTypeSelection);
        pluginManager.add(surveyDataPlugin);

        AccessPointPlugin accessPointPlugin = new AccessPointPlugin(
                mapPresentationModel,
                domain.getCompositeAccessPointRepository(),
                graphicsUpdater,
                commandExecutor,
                accessPointService,
                positionSelector,
                SiteSurveyApplication.this.mapCoordinateModel.getZoomController(),
                radioEditor,
                surveyRecorder,
                getTimeSource());
        pluginManager.add(accessPointPlugin);

        AlignmentAxisPlugin referencePointPlugin = new AlignmentAxisPlugin(
                mapPresentationModel,
                graphicsUpdater,
                domain.getAlignmentAxisRepository(),
                alignmentAxisModelParam,
                commandExecutor,
                alignmentAxisRenameController);
        pluginManager.add(referencePointPlugin);

        // Uses bufferNotifier rather than graphicsUpdater, like the rails plugin.
        HeatmapsPlugin heatmapsPlugin = new HeatmapsPlugin(
                mapCoordinateModel.getTransform(),
                heatmapSystem.getHeatmapPublisher(),
                bufferNotifier,
                heatmapSystem.getContourVisibilityModel(),
                surveyRecorder,
                mapCoordinateModel.getActiveMapSelection());
        pluginManager.add(heatmapsPlugin);

        // The rails and zone plugins each get their own new Mask instance.
        RailsPlugin railsPlugin = new RailsPlugin(domain.getRailModel(),
                bufferNotifier,
                mapPresentationModel,
                new Mask(),
                railModelProblemDetector,
                commandExecutor);
        pluginManager.add(railsPlugin);

        ZonePlugin zonePlugin = new ZonePlugin(domain.getZoneRepository(),
                graphicsUpdater,
                mapPresentationModel,
                new Mask(),
                zoneProblemDetector,
                commandExecutor);
        pluginManager.add(zonePlugin);

        // The zone similarity heatmap gets a new HeatmapPublisher of its own, separate from the
        // heatmap system's publisher used by HeatmapsPlugin.
        ZoneSelectionPlugin zoneSelectionPlugin = ZoneSelectionPlugin.createDefaultZoneSelectionPlugin(domain.getZoneRepository(),
                mapPresentationModel, graphicsUpdater,
                new DefaultZoneSimilarityHeatmapSystem(heatmapSystem.getVisualizationUpdater(),
                        heatmapSystem.getVisualizationState(),
                        mapPresentationModel,
                        new HeatmapPublisher(),
                        graphicsUpdater));
        pluginManager.add(zoneSelectionPlugin);

        InfraredPlugin infraredPlugin = new InfraredPlugin(mapPresentationModel, graphicsUpdater,
                domain.getInfraredTransmitterRepository(), infraredTransmitterService,
                domain.getZoneRepository(), commandExecutor, changeInfraredTransmitterIdController);
        pluginManager.add(infraredPlugin);

        ScalePlugin scalePlugin = new ScalePlugin(mapPresentationModel, graphicsUpdater, scaleMeter);
        pluginManager.add(scalePlugin);

        InspectorPlugin inspectorPlugin = new InspectorPlugin(mapCoordinateModel, surveyInspector, graphicsUpdater);
        pluginManager.add(inspectorPlugin);

        SpectrumInspectorPlugin spectrumInspectorPlugin = new SpectrumInspectorPlugin(mapCoordinateModel, spectrumInspector);
        pluginManager.add(spectrumInspectorPlugin);

        // getWallSystem returns the same wallService field as getWallService.
        WallPlugin wallPlugin = new WallPlugin(getWallSystem(), mapCoordinateModel, graphicsUpdater, commandExecutor, mapCoordinateModel.getZoomController());
        pluginManager.add(wallPlugin);

        GPSPlugin gpsPlugin = new GPSPlugin(gpsService,
                mapPresentationModel,
                graphicsUpdater,
                domain.getMapRepository());
        pluginManager.add(gpsPlugin);

        PlanningPlugin planningPlugin =
                new PlanningPlugin(domain.getCoverageAreaRepository(),
                        mapCoordinateModel.getMapPresentationModel(),
                        graphicsUpdater,
                        commandExecutor,
                        planningController);
        pluginManager.add(planningPlugin);

        // Completes the handle popup proxy now that every plugin it looks up has been added.
        handlePopupMenuContributorProxy.setDelegate(createHandlePopupMenuContributor(pluginManager));

        // The instance initializer fetches the point-based contributors of the survey route and
        // access point plugins once, when this object is built. contribute then calls them in that
        // order: route entries first, then access point entries.
        PointBasedPopupMenuContributor delegate = new PointBasedPopupMenuContributor() {
            List<PointBasedPopupMenuContributor> contributors = new ArrayList<PointBasedPopupMenuContributor>();

            {
                contributors.add(pluginManager.getPointBasedPopupMenuContributor(SurveyRoutePlugin.ID));
                contributors.add(pluginManager.getPointBasedPopupMenuContributor(AccessPointPlugin.ID));
            }

            @Override
            public void contribute(PopupMenuBuilder builder, Point<Double> point) {
                for (PointBasedPopupMenuContributor each : contributors) {
                    each.contribute(builder, point);
                }
            }
        };
        pointBasedPopupMenuContributorProxy.setDelegate(delegate);
        return pluginManager;
    }

    /**
     * Looks up the handle popup contributors for seven plugin IDs and wraps them in one composite,
     * in list order, so menu contributions follow the order of the adds below.
     */
    private HandlePopupMenuContributor createHandlePopupMenuContributor(PluginManager pluginManager) {
        List<Object> popupContributors = new ArrayList<Object>();
        popupContributors.add(SurveyRoutePlugin.ID);
        popupContributors.add(ReferencePointTool.ID);
        popupContributors.add(AccessPointPlugin.ID);
        popupContributors.add(ZonePlugin.ID);
        popupContributors.add(AlignmentAxisPlugin.ID);
        popupContributors.add(WallPlugin.ID);
        popupContributors.add(InfraredPlugin.ID);
        HandlePopupMenuContributor[] contributorArray = new HandlePopupMenuContributor[popupContributors.size()];
        for (int i = 0; i < popupContributors.size(); i++) {
            contributorArray[i] = pluginManager.getHandlePopupMenuContributor(popupContributors.get(i));
        }
        return new CompositeHandlePopupMenuContributor(contributorArray);
    }

    /**
     * On each zone table update, builds a new HandleSelector with a ZoneHandleFactory and selects
     * the handles for the selected zones. The map's handle selection therefore follows the table.
     */
    private UpdateListener createZoneTableSelectionListener(final SiteSurveyDomain siteSurveyDomain,
                                                            final ZoneTableSelection zoneTableSelection,
                                                            final HandleSystem handleSystem) {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                HandleSelector<Zone> selector =
                        new HandleSelector<Zone>(
                                handleSystem.getHandleSelection(),
                                new ZoneHandleFactory(siteSurveyDomain.getZoneRepository()));
                selector.selectHandles(zoneTableSelection.getSelection());
            }
        };
    }

    /**
     * The same table-to-handle mirroring for surveys. Handles come from
     * SurveyPolyLineHandleFactory, which uses the commandExecutor field.
     */
    private UpdateListener createSurveyTableSelectionListener(final SurveyTableSelection surveyTableSelection,
                                                              final HandleSystem handleSystem) {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                HandleSelector<Survey> selector =
                        new HandleSelector<Survey>(handleSystem.getHandleSelection(),
                                new SurveyPolyLineHandleFactory(commandExecutor));
                selector.selectHandles(surveyTableSelection.getSelection());
            }
        };
    }

    /**
     * MapProblemDetector is always included. Rail and zone checks are added only when their
     * features are enabled. For example, with only "Zone Sanity check" enabled, the composite
     * holds the map detector followed by zoneProblemDetector.
     */
    private ProblemDetector createProblemDetector() {
        List<ProblemDetector> detectors = new ArrayList<ProblemDetector>();
        detectors.add(new MapProblemDetector(domain.getMapRepository()));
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
     * External producers push scannings here, and they reach every sink subscribed to
     * scanningSource.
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
     * New sinks join the internal fan-out source alongside the sinks added in the constructor.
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
     * Builds the file name from removeExtension of the current project file, the active map name
     * and the selected heatmap type name. For example, "/x/site" with map "Floor1" and type
     * "Coverage" gives "/x/site-Floor1-Coverage.png". It then writes a fresh screenshot there as
     * PNG.
     */
    public void saveMapScreenshot() throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtils.removeExtension(projectService.getCurrentFile()));
        sb.append("-");
        sb.append(mapCoordinateModel.getActiveMapSelection().getSelectedObject().getName());
        sb.append("-");
        sb.append(heatmapSystem.getTypeSelection().getSelectedObject().getName());
        sb.append(".png");

        BufferedImage image = createMapScreenshot();
        ImageIO.write(image, "PNG", new File(sb.toString()));
    }

    /**
     * Paints the map graphics model into a new 4-byte ABGR image of the model's current size,
     * clipped to the whole image, and disposes the Graphics2D afterwards. A zero width or height
     * makes the BufferedImage constructor throw IllegalArgumentException.
     */
    public BufferedImage createMapScreenshot() {
        GraphicsModel graphicsModel = mapViewModel.getGraphicsModel();
        Dimension size = graphicsModel.getSize();
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2 = image.createGraphics();
        g2.setClip(0, 0, size.width, size.height);
        graphicsModel.paint(g2);
        g2.dispose();
        return image;
    }

    /**
     * Listeners attach to the progress worker that runs on the shared EXECUTOR.
     */
    public void addProgressListener(ProgressListener progressListener) {
        worker.addListener(progressListener);
    }

    public void waitUntilWorkerDone() {
        worker.awaitUntilDone();
    }

    /**
     * Returns the static EXECUTOR shared with the progress worker and the heatmap system. Tasks
     * submitted here queue behind theirs on the one thread.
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

    /**
     * Declared here, but assigned in the constructor once the plugin manager exists.
     */
    private final InterfererTooltipModel interfererTooltipModel;

    public InterfererTooltipModel getInterfererTooltipModel() {
        return interfererTooltipModel;
    }

    public InterfererTypeSelection getInterfererTypeSelection() {
        return interfererTypeSelection;
    }

    /**
     * Static, so it depends only on its arguments and not on constructor order.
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
     * Returns the same instance as getWallService; createInitializedPluginManager uses this name
     * for WallPlugin.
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
     * Feeds the observation source first, which reaches the survey recorder, and then the GPS
     * service, which backs GPSPlugin.
     */
    @Override
    public void push(GpsObservation observation) {
        gpsObservationSource.push(observation);
        gpsService.push(observation);
    }

    /**
     * Fills the proxy that SurveyRoutePlugin already holds, so the plugin starts using the new
     * factory without being rebuilt.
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
     * Supplies the controller that the delegating controller held by SurveyRoutePlugin forwards
     * to.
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
     * Replaces only the proxy's delegate. AccessPointPlugin keeps its reference to the proxy and
     * reaches the new editor through it.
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

    public PlanningController getPlanningController() {
        return planningController;
    }
}
