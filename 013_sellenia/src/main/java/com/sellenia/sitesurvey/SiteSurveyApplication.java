/*
 * Builds the application's whole object graph in one constructor and hands the parts out through
 * getters, so it is the one place where services, models, plugins and controllers are created and
 * connected. Incoming data enters through the sink methods: each Scanning passed to push goes to
 * the scanning source, which fans it out to the survey recorder, the live requirements controller
 * and any sink added through addSink. Each GPS observation goes both to the observation source
 * that feeds the recorder and to the GPS service. The constructor must keep its order: the domain
 * first, then the services on its repositories, the project service, recorder, heatmap system,
 * planners, plugin manager, tool and handle systems, and last the inspectors and reporting.
 * Several parts start as proxies or delegating wrappers that are filled in further down or by
 * setters called later, and cleanup disposes the long-lived services.
 */
package com.sellenia.sitesurvey;

import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.concurrency.NamedThreadFactory;
import com.sellenia.commons.os.OS;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.commons.recent.RecentlyUsedProjectsManager;
import com.sellenia.concurrency.DefaultProgressReportingWorker;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.concurrency.ProgressReportingWorker;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.sitesurvey.gps.DefaultGpsObservationSource;
import com.sellenia.sitesurvey.gps.DelegatingGpsRunStatusController;
import com.sellenia.sitesurvey.gps.GpsMapProjectionStatusController;
import com.sellenia.sitesurvey.gps.GpsObservation;
import com.sellenia.sitesurvey.gps.GpsObservationSink;
import com.sellenia.sitesurvey.gps.GpsProjectionist;
import com.sellenia.sitesurvey.gps.GpsReceiverStatusController;
import com.sellenia.sitesurvey.gps.GpsReceiverSystem;
import com.sellenia.sitesurvey.gps.GpsRunStatusController;
import com.sellenia.sitesurvey.heatmap.DefaultHeatmapSystem;
import com.sellenia.sitesurvey.heatmap.DefaultUserDefinedAreaSelectionProvider;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.StartWithEmptyVisualizationSelection;
import com.sellenia.sitesurvey.heatmap.levels.LevelsSelection;
import com.sellenia.sitesurvey.heatmap.mode.ExtrapolationModeSelection;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.interference.InterferenceDetectionManager;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.map.commands.DefaultMapDeletionService;
import com.sellenia.sitesurvey.model.map.problems.MapProblemDetector;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.problems.RailModelProblemDetector;
import com.sellenia.sitesurvey.model.requirements.PositioningRequirementsModel;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.spectrum.UnknownSpectrumAnalyzer;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.DefaultRecordingBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.ping.DefaultPingSystem;
import com.sellenia.sitesurvey.ping.MockPingSystem;
import com.sellenia.sitesurvey.ping.PingSystem;
import com.sellenia.sitesurvey.ping.osx.OSXPingSystem;
import com.sellenia.sitesurvey.preferences.ApplicationPreferences;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.DefaultProjectService;
import com.sellenia.sitesurvey.project.ProjectHistoryService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.export.wcs.calibration.DataPointSource;
import com.sellenia.sitesurvey.project.export.wcs.calibration.FilteringMeasurementMapper;
import com.sellenia.sitesurvey.project.export.wcs.calibration.PositioningAlgorithmMeasurementMapper;
import com.sellenia.sitesurvey.project.export.wcs.calibration.WcsAccessPointMatcher;
import com.sellenia.sitesurvey.project.wcs.CiscoWcsDataService;
import com.sellenia.sitesurvey.project.wcs.DefaultCiscoWcsDataService;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;
import com.sellenia.sitesurvey.report.oneclick.ReportService;
import com.sellenia.sitesurvey.report.template.reporting.SurveyBookmarkReportingSystem;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportService;
import com.sellenia.sitesurvey.scandevice.ActiveScanDevices;
import com.sellenia.sitesurvey.scanner.QueryInterfaceAvailableForActiveSurvey;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerStateListener;
import com.sellenia.sitesurvey.scanner.ble.BleAdapterConfiguration;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.AutoDetectMyAPsSelection;
import com.sellenia.sitesurvey.scanning.AutoLocateAPsSelection;
import com.sellenia.sitesurvey.scanning.AutomaticChannelConfigurationSelection;
import com.sellenia.sitesurvey.scanning.DefaultScanningSource;
import com.sellenia.sitesurvey.scanning.ElpPortSelection;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.scanning.ScanningSource;
import com.sellenia.sitesurvey.scanning.ScanningStatus;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.scanning.StartElpScannerSelection;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecordingState;
import com.sellenia.sitesurvey.survey.requirement.DefaultThrottlingTimer;
import com.sellenia.sitesurvey.survey.requirement.LiveRequirementsController;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.MapImageExportService;
import com.sellenia.sitesurvey.ui.UserIdentificationProvider;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.sitesurvey.ui.accesspoint.IAccessPointRadioConfigurationController;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPlugin;
import com.sellenia.sitesurvey.ui.cabletool.CablePlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaMapPositionEventFilter;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperPlugin;
import com.sellenia.sitesurvey.ui.edit.EditPlugin;
import com.sellenia.sitesurvey.ui.event.OpenFileEventAggregator;
import com.sellenia.sitesurvey.ui.gps.GPSPlugin;
import com.sellenia.sitesurvey.ui.handle.CompositeHandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.CompositePointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.EditToolPopupMenu;
import com.sellenia.sitesurvey.ui.handle.EditToolServices;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributorProxy;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.handle.HandleSystemProxy;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributorProxy;
import com.sellenia.sitesurvey.ui.handle.SingleHandleSource;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapsPlugin;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendModel;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorPlugin;
import com.sellenia.sitesurvey.ui.inspection.InspectorPlugin;
import com.sellenia.sitesurvey.ui.interferer.InterfererPlugin;
import com.sellenia.sitesurvey.ui.map.HandleSelector;
import com.sellenia.sitesurvey.ui.map.HandleSystemFactory;
import com.sellenia.sitesurvey.ui.map.MapViewModel;
import com.sellenia.sitesurvey.ui.map.ScaleMeter;
import com.sellenia.sitesurvey.ui.map.ScalePlugin;
import com.sellenia.sitesurvey.ui.map.SurveyPolyLineHandleFactory;
import com.sellenia.sitesurvey.ui.map.ToolSystem;
import com.sellenia.sitesurvey.ui.map.ToolSystemProxy;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformHandler;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropPlugin;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.picturenote.PictureNotePlugin;
import com.sellenia.sitesurvey.ui.planning.DefaultPlanningController;
import com.sellenia.sitesurvey.ui.planning.PlanningController;
import com.sellenia.sitesurvey.ui.planning.assisted.AssistedPlanningController;
import com.sellenia.sitesurvey.ui.planning.assisted.DefaultAssistedPlanningController;
import com.sellenia.sitesurvey.ui.planning.channel.ChannelPlanningController;
import com.sellenia.sitesurvey.ui.planning.channel.DefaultChannelPlanningController;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisPlugin;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisRenameController;
import com.sellenia.sitesurvey.ui.referencepoint.DefaultAlignmentRenameAxisController;
import com.sellenia.sitesurvey.ui.scanning.ComplementedMeasurementListFactory;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.sitesurvey.ui.selection.PositionSelector;
import com.sellenia.sitesurvey.ui.snap.SnapperOptionsModel;
import com.sellenia.sitesurvey.ui.survey.ActiveSurveyRouteMode;
import com.sellenia.sitesurvey.ui.survey.ActiveTrackSelection;
import com.sellenia.sitesurvey.ui.survey.GpsPointDialogFactory;
import com.sellenia.sitesurvey.ui.survey.LockedSurveys;
import com.sellenia.sitesurvey.ui.survey.ReferencePointTool;
import com.sellenia.sitesurvey.ui.survey.SamplingSurveyDurationSelection;
import com.sellenia.sitesurvey.ui.survey.SurveyDataPlugin;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.survey.inspection.DefaultSurveyInspector;
import com.sellenia.sitesurvey.ui.survey.inspection.SInspectorSiteSurveyController;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.sitesurvey.ui.survey.sinspector.DefaultSInspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorAllComponentsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorControllerFromLiveData;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorControllerFromSurvey;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorStyle;
import com.sellenia.sitesurvey.ui.survey.sinspector.ToggleSInspectorModel;
import com.sellenia.sitesurvey.ui.survey.table.SurveyTrack;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkPlugin;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkPopupMenuContributor;
import com.sellenia.sitesurvey.ui.througput.ActiveThroughputSelection;
import com.sellenia.sitesurvey.ui.wall.EnableBetaFeaturesSelection;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.sitesurvey.util.LoggingUncaughtExceptionhandler;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfigurationManager;
import com.sellenia.survey.application.gps.DefaultGpsService;
import com.sellenia.survey.application.gps.GpsService;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.ui.gps.GpsStatusView;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.updatecheck.EssUpdateCheckSelection;
import com.sellenia.ui.updatecheck.SidekickFirmwareUpdateCheckSelection;
import com.sellenia.ui.util.ApplicationLockedState;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.accesspoint.ThreeDeeController;
import com.sellenia.accesspoint.CableService;
import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.FloorManager;
import com.sellenia.accesspoint.FloorService;
import com.sellenia.accesspoint.MapController;
import com.sellenia.accesspoint.PictureNoteManager;
import com.sellenia.accesspoint.SurveyRepositorySync;
import com.sellenia.accesspoint.CommandSurveyTracker;
import com.sellenia.accesspoint.WallService;
import com.sellenia.accesspoint.InterfererSelectionManager;
import com.sellenia.accesspoint.AlignmentAxisModel;
import com.sellenia.accesspoint.DefaultMapService;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.accesspoint.MonitoredAssociationSource;
import com.sellenia.accesspoint.SimpleAssociationSource;
import com.sellenia.accesspoint.AssociationSource;
import com.sellenia.accesspoint.ActiveSurveyController;
import com.sellenia.accesspoint.DefaultActiveSurveyManager;
import com.sellenia.accesspoint.ThroughputRunner;
import com.sellenia.accesspoint.OsxAssociationMonitor;
import com.sellenia.accesspoint.CoverageToolBehaviour;
import com.sellenia.accesspoint.NeighborCoverageController;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.DefaultCommandHistory;
import com.sellenia.accesspoint.JavaFXExecutor;
import com.sellenia.accesspoint.BackgroundExecutor;
import com.sellenia.accesspoint.LayerVisibilityState;
import com.sellenia.accesspoint.CompositeProblemSource;
import com.sellenia.accesspoint.ProblemSource;
import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.GroupingServicesCache;
import com.sellenia.accesspoint.SelectedAccessPointTracker;
import com.sellenia.accesspoint.SwitchableMeasurementSelection;
import com.sellenia.accesspoint.AllowAllMeasurementSelection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This class contains all important parts of the Site Survey application and is also responsible for creating them
 * and injecting dependencies where needed.
 */
public class SiteSurveyApplication
    implements GpsObservationSink, ScannerStateListener, ScanningSink, ScanningSource {

    /**
     * Typed with the description type nested in LoggingUncaughtExceptionhandler, so it can be
     * handed to that handler as the application's description.
     */
    public final static LoggingUncaughtExceptionhandler.ApplicationDescription APPLICATION_DESCRIPTION =
            SiteSurveyApplicationDescription.INSTANCE;

    private static final Logger LOG = Logger.getLogger(SiteSurveyApplication.class);

    /**
     * Static, so one named thread exists per JVM and is shared by every instance of this class; a
     * single-thread executor runs its tasks one at a time in submission order. It is handed to the
     * LiveRequirementsController.
     */
    private static final ExecutorService liveRequirementsExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory("Live Requirements"));

    /**
     * Same single-thread pattern for channel planning; handed to DefaultChannelPlanningController,
     * so channel planning tasks never run in parallel with each other.
     */
    private static final ExecutorService channelPlanningExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory("ChannelPlanning"));

    /**
     * Single thread for DefaultPlanningController; separate from the channel planning thread, so a
     * planning task and a channel planning task can run at the same time.
     */
    private static final ExecutorService planningExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory("Planning"));

    /**
     * Public and static so code outside this class can submit work to the same thread; inside this
     * class it is passed to DefaultMapService, which therefore queues its work one task after
     * another.
     */
    public static final ExecutorService addMapExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory("AddMapThread"));

    /**
     * Key under which the recently used files manager keeps a list of directories; the list for
     * this key is given to NoteImageHandler in the constructor.
     */
    public static final String NOTE_IMAGE_DIRECTORIES = "Note Image Directories";

    /**
     * Both executors come from the module; the visualization executor also drives the shared
     * progress-reporting worker and is passed to the heatmap system.
     */
    private final Executor visualizationExecutor;
    private final Executor domainExecutor;
    /**
     * Read once from the module's configuration resource and only handed out through
     * getAntennaTypeSource.
     */
    private final AntennaTypeSource antennaTypeSource;
    /**
     * Package-private, like heatmapSystem and surveyInspector, so other classes in this package
     * can read it directly. It is registered as a sink on both the scanning source and the GPS
     * observation source and as a listener on the interference detection manager.
     */
    final SurveyRecorder surveyRecorder;

    /**
     * Kept as the concrete type, although the getter returns it as ProjectService.
     */
    private final DefaultProjectService projectService;
    /**
     * Holds a DefaultMapService; its heatmap system is set only after the heatmap system exists,
     * further down the constructor.
     */
    private final MapController mapService;
    private final ImageManager imageManager;
    private final SiteSurveyDomain domain;
    private final TimeSource timeSource;

    /**
     * The length unit, beta feature and power unit settings are built from userSettings; the
     * remaining selections below come either from userSettings plus systemFlags or straight from
     * the module.
     */
    private final LengthUnitSetting lengthUnitSelection;
    private final EnableBetaFeaturesSelection enableBetaFeaturesSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final EssUpdateCheckSelection updateCheckSelection;
    private final SidekickFirmwareUpdateCheckSelection sidekickFirmwareUpdateCheckSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final AutomaticChannelConfigurationSelection automaticChannelConfigurationSelection;
    private final AutoDetectMyAPsSelection autoDetectMyAPsSelection;
    private final AutoLocateAPsSelection autoLocateAPsSelection;
    private final StartElpScannerSelection startElpScannerSelection;
    private final ElpPortSelection elpPortSelection;
    private final SamplingSurveyDurationSelection samplingSurveyDurationSelection;
    private final StartWithEmptyVisualizationSelection startWithEmptyVisualizationSelection;

    /**
     * Fan-out point for scannings: push, addSink and removeSink of this class all delegate here.
     */
    private final DefaultScanningSource scanningSource;
    /**
     * Receives every GPS observation pushed into this class and forwards it to its sinks, the
     * survey recorder among them.
     */
    private final DefaultGpsObservationSource gpsObservationSource;
    final HeatmapSystem heatmapSystem;
    private final MapViewModel mapViewModel;
    private final MeasurementSelectionModel measurementSelectionModel;
    /**
     * One worker on the visualization executor, shared by the heatmap system and the report
     * service; addProgressListener and waitUntilWorkerDone work on this same instance.
     */
    private final ProgressReportingWorker worker;
    /**
     * The command history; nearly every service and plugin below receives it, and it is given the
     * heatmap visualization state once the heatmap system exists.
     */
    private final DefaultCommandHistory commandExecutor;
    private final JfxPopupMenuBuilder popupMenuBuilder;
    private final RailModelProblemDetector railModelProblemDetector;
    private final ProblemSource projectProblemDetector;
    final SurveyInspector surveyInspector;

    private final ScaleMeter scaleMeter;
    private final MapCoordinateModel mapCoordinateModel;
    private final MapModel mapModel;

    private final ToolSystem toolSystem;
    private final ScanningStatus scanningStatus;
    private final ComplementedMeasurementListFactory scanningModelMeasurementListFactory;
    private final RequirementsService requirementsService;
    private final AccessPointService accessPointService;
    private final InterfererSelectionManager interfererService;
    private final FloorManager buildingService;
    /**
     * Shared visibility state for survey layers, given to the survey inspector and to the survey
     * route, survey data and inspector plugins.
     */
    private final LayerVisibilityState surveyVisibilityModel;
    private final AlignmentAxisModel alignmentAxisModel;
    private final ThreeDeeController threeDeeMode;
    private final WallService wallService;
    private final CableService cableService;
    private final AttenuationAreaManager attenuationAreaService;
    private final PictureNoteManager pictureNoteService;
    private final CommandSurveyTracker surveyBookmarkService;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final AccessPointPositionEstimator accessPointPositionEstimator;
    private final AdjustableGranularityPolicy granularityPolicy;
    private final TemplateReportService templateReportService;
    private final ReportService reportService;
    private final LiveRequirementsController liveRequirementsController;
    private final ExtrapolationModeSelection extrapolationModelSelection;
    /**
     * Created empty so the survey route plugin can receive it during construction;
     * setGpsPointDialogFactory fills in the real dialog factory later.
     */
    private final GpsPointDialogFactoryProxy gpsPointDialogFactoryProxy;
    private final DefaultGpsService gpsService;
    private final ScanningService scanningService;
    /**
     * Created without a delegate; setGpsRunStatusControllerDelegate supplies one later, while the
     * survey route plugin and the GPS status view already hold this wrapper.
     */
    private final DelegatingGpsRunStatusController gpsRunStatusController;
    private final TaskService taskService;
    private final WlanAdapterService wlanAdapterService;
    private final AlignmentAxisRenameController alignmentAxisRenameController;
    private final SurveyRepositorySync surveyService;
    private final RecentlyUsedFilesManager recentlyUsedFilesManager;
    private final RecentlyUsedProjectsManager recentlyUsedProjectsManager;
    private final SurveyMapScrollingSelection scrollingSelection;
    private final PlanningController planningController;
    private final ChannelPlanningController channelPlanningController;
    private final CapacityRequirementManager capacityRequirementService;
    private final CiscoWcsDataService ciscoWcsDataService;
    private final DataPointSource dataPointSource;
    private final ActiveTrackSelection trackSelection;
    private final ActiveThroughputSelection throughputSelection;
    private final PluginManager pluginManager;
    private final QueryInterfaceAvailableForActiveSurvey activeInterfaceQuery;
    private final AssistedPlanningController assistedPlanningController;
    /**
     * Chosen by operating system in the constructor; the one instance is shared by the survey
     * recorder, throughput runner, active survey manager, live requirements controller and live
     * inspector controller.
     */
    private final AssociationSource associationMonitor;
    private final ActiveSurveyController activeSurveyManager;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final ActiveSurveyRouteMode activeSurveyRouteMode;
    private final MapImageExportService mapImageExportService;
    private final GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> spectrumAnalyzerManager;
    private final SpectrumAnalyzerConfigurationManager spectrumAnalyzerConfigurationManager;
    /**
     * Toggles between inspector models; the live model is made the active one on the JavaFX thread
     * at the end of construction.
     */
    private final ToggleSInspectorModel mainSurveyInspectorModel;
    private final SInspectorModel liveInspectorModel;
    private final SInspectorModel surveyInspectorModel;
    private final LegendModel legendModel;
    private final SurveyBookmarkReportingSystem surveyBookmarkReportingSystem;
    /**
     * Inspector controller used only for reporting, built directly in the constructor rather than
     * on the JavaFX thread.
     */
    private final SInspectorControllerFromSurvey reportingSurveyInspectorController;
    private final EssNotificationService essNotificationService;
    private final UserSettings userSettings;
    private final SystemSettings systemSettings;
    private final SystemFlags systemFlags;
    private final ActiveScanDevices activeScanDevices;

    // Set by createInitializedPluginManager or later on the JavaFX thread; may be null until then
    private SInspectorControllerFromSurvey surveyInspectorController;
    /**
     * Assigned inside the JavaFX-thread block of the constructor, like surveyInspectorController;
     * cleanup disposes both on that same thread.
     */
    private SInspectorControllerFromLiveData liveSurveyInspectorController;
    /**
     * This field and the three plugin fields below are assigned inside
     * createInitializedPluginManager, which the constructor calls, so they are set before the
     * constructor returns.
     */
    private SurveyBookmarkPopupMenuContributor surveyBookmarkPopupMenuContributor;
    private EditPlugin editPlugin;
    private InspectorPlugin inspectorPlugin;
    private SurveyBookmarkPlugin surveyBookmarkPlugin;
    /**
     * Created before any real handle system exists so the heatmap system and plugins can take it;
     * its delegate is set once the plugin manager is complete.
     */
    private final HandleSystemProxy handleSystemProxy;
    private final InterferenceDetectionManager interferenceDetectionManager;
    /**
     * Not final, though the shown code assigns it only once, in the constructor.
     */
    private NetworkCapacityConfigurator networkCapacitySettingService;

    /**
     * Field initializers run before the constructor body, so this model already exists when the
     * SnapperController is built from it.
     */
    public final SnapperOptionsModel snapOptionsModel = new SnapperOptionsModel();
    /**
     * Gets the capacity area, hole and attenuation layer controllers only after the plugin manager
     * has registered those plugins; disposed in cleanup.
     */
    public final SnapperController snapperController;

    /**
     * Starts false; the writable wrapper goes to the heatmap system, while shouldDisableMenuJfx
     * hands it out under the read-only property type.
     */
    private final ReadOnlyBooleanWrapper shouldDisableMenuJfx = new ReadOnlyBooleanWrapper(false);

    private final OpenFileEventAggregator esxFileEventService;
    /**
     * Registered as a project closing hook and shared by the survey route plugin and both survey
     * inspector controllers.
     */
    private final LockedSurveys lockedSurveys;
    private final NeighborCoverageController accessPointCoveragePerimeterController;
    private final GpsReceiverSystem gpsReceiverSystem;

    /**
     * Assigned in createInitializedPluginManager, so getGpsStatusView is non-null once the
     * constructor has finished.
     */
    private GpsStatusView gpsStatusView;
    private final CloudService cloudService;
    private final NoteImageHandler noteImageHandler;
    private final ApplicationScanningState applicationScanningState;
    private final AlignmentAxisRepository alignmentAxisRepository;
    private final AnalyticsHandler analyticsService;
    /**
     * Not final, though it is only assigned once, from the module.
     */
    private GenericDeviceManager<BleAdapter, BleScanning, BleAdapterConfiguration> bleAdapterManager;
    private final ProjectHistoryService projectHistoryService;
    private final ViewOffsetManager viewOffsetManager;
    private final ApplicationLockedState applicationLockedState;

    /**
     * Main constructor that creates most things in this class.
     * The order matters, because later parts depend on parts created earlier.
     */
    public SiteSurveyApplication(TimeSource timeSource,
                                 ScanningSystem scanningSystem,
                                 JfxPopupMenuBuilder popupMenuBuilder,
                                 ApplicationPreferences preferences,
                                 SiteSurveyApplicationModule module,
                                 ScannerConfigurationController scannerConfigurationController,
                                 UserSettings userSettings,
                                 SystemSettings systemSettings,
                                 CurrentDisplaySettings currentDisplaySettings,
                                 SystemFlags systemFlags,
                                 EssNotificationService essNotificationService,
                                 OpenFileEventAggregator esxFileEventService,
                                 UserIdentificationProvider userIdentificationProvider,
                                 GpsReceiverSystem gpsReceiverSystem,
                                 CloudService cloudService,
                                 AnalyticsHandler analyticsService) {
        this.esxFileEventService = esxFileEventService;
        this.essNotificationService = essNotificationService;
        // The executors must be read before the worker is created, since the worker is built on
        // the visualization executor.
        visualizationExecutor = module.getVisualizationExecutor();
        domainExecutor = module.getDomainExecutor();
        antennaTypeSource = module.getConfigurationResource().getAntennaTypeSource();
        recentlyUsedFilesManager = new RecentlyUsedFilesManager();
        // The projects manager is built on the files manager, so both work against the same
        // instance; the note image directories list is later taken from that files manager too.
        recentlyUsedProjectsManager = new RecentlyUsedProjectsManager(recentlyUsedFilesManager);
        taskService = new DefaultTaskService();
        scanningStatus = scanningSystem.getScanningStatus();
        scaleMeter = new ScaleMeter();
        this.popupMenuBuilder = popupMenuBuilder;
        worker = new DefaultProgressReportingWorker(visualizationExecutor);
        this.timeSource = timeSource;
        // Created early because most later services and plugins take the command history as a
        // dependency.
        commandExecutor = new DefaultCommandHistory();
        applicationScanningState = scanningSystem.getApplicationScanningState();
        scanningService = new ScanningService();
        this.analyticsService = analyticsService;

        // Everything below reads repositories from this domain, so it must be created before any
        // of them; the analytics handler is told about it at once.
        domain = new DefaultSiteSurveyDomain();
        this.analyticsService.onDomainChanged(domain);
        wlanAdapterService = new WlanAdapterService(domain.getDeviceProfileRepository());
        scanningSource = new DefaultScanningSource();
        scanningModelMeasurementListFactory = new ComplementedMeasurementListFactory();
        // The flag is set right after creation, before the factory is handed out through
        // getScanningModelMeasurementListFactory.
        scanningModelMeasurementListFactory.setMemorizeNewAccessPointMeasurements(true);
        gpsObservationSource = new DefaultGpsObservationSource();
        gpsService = new DefaultGpsService();
        this.gpsReceiverSystem = gpsReceiverSystem;
        imageManager = new DefaultImageManager();

        // Must come before MapModel: getActiveMapSelection reads this field, and calling it while
        // the field is still null would throw a NullPointerException.
        mapCoordinateModel = new MapCoordinateModel();
        mapModel = new MapModel(
                domain.getMapRepository(), getActiveMapSelection(), Optional.empty(), module.getUiExecutor());
        // Binds the coordinate model to the map model's transform model, so both work from the
        // same transform.
        mapCoordinateModel.bindTo(mapModel.getMapTransformModel());
        // The handler is not stored; the result is discarded, so only what its constructor does
        // with the repository and map model counts here.
        new MapTransformHandler(domain.getMapRepository(), mapModel);
        // The initial mode is whatever getInitialExtrapolationMode returns, which is HYBRID.
        extrapolationModelSelection = new ExtrapolationModeSelection(getInitialExtrapolationMode());
        spectrumAnalyzerManager = module.getSpectrumAnalyzerManager();
        spectrumAnalyzerConfigurationManager = module.getSpectrumAnalyzerConfigurationManager();
        bleAdapterManager = module.getBleAdapterManager();
        // Needs snapOptionsModel, from the field initializer, and the presentation model of the
        // coordinate model created above.
        snapperController = new SnapperController(domain, snapOptionsModel, mapCoordinateModel.getMapPresentationModel());
        wallService = new WallService(domain.getWallPointRepository(), domain.getWallTypeRepository(),
                                      domain.getWallSegmentRepository(),
                                      mapCoordinateModel.getActiveMapSelection());
        pictureNoteService = new PictureNoteManager(domain.getCustomNoteRepository());
        requirementsService = new RequirementsService(domain.getRequirementsRepository());
        // getRequirementsService returns the field assigned on the line before, so that assignment
        // must stay first or the service would receive null.
        capacityRelatedAreaService = new CapacityRelatedAreaService(domain.getCapacityRelatedAreaRepository(),
                domain.getUsageProfileRepository(),
                domain.getApplicationProfileRepository(),
                domain.getDeviceProfileRepository(),
                domain.getMapRepository(),
                domain.getCoverageAreaRepository(),
                domain.getRequirementsRepository(),
                domain.getUserDefinedAreaItemRepository(),
                getRequirementsService());
        attenuationAreaService = new AttenuationAreaManager(domain.getAttenuationAreaRepository(),
                                                            domain.getAttenuationAreaTypeRepository(),
                                                            mapCoordinateModel.getActiveMapSelection());
        cableService = CableService.create(domain);
        // getSurveyRepository reads the domain, so this depends only on the domain and the command
        // history created above.
        surveyBookmarkService = new CommandSurveyTracker(commandExecutor, getSurveyRepository());
        interfererService = new InterfererSelectionManager(domain.getInterfererRepository());
        this.userSettings = userSettings;
        this.systemSettings = systemSettings;
        this.systemFlags = systemFlags;
        activeScanDevices = new ActiveScanDevices(scanningSystem.getClientGateways());

        this.activeSurveyRouteMode = new ActiveSurveyRouteMode();

        // Each of these settings wraps the injected userSettings; the two update check selections
        // also take systemFlags.
        lengthUnitSelection = new LengthUnitSetting(userSettings);
        enableBetaFeaturesSelection = new EnableBetaFeaturesSelection(userSettings);
        txPowerUnitSelection = new PowerUnitSetting(userSettings);
        updateCheckSelection = new EssUpdateCheckSelection(userSettings, systemFlags);
        sidekickFirmwareUpdateCheckSelection = new SidekickFirmwareUpdateCheckSelection(userSettings, systemFlags);
        automaticChannelConfigurationSelection = module.getAutomaticChannelConfigurationSelection();
        autoDetectMyAPsSelection = module.getAutoDetectMyAPsSelection();
        autoLocateAPsSelection = module.getAutoLocateAPsSelection();
        startElpScannerSelection = module.getStartElpScannerSelection();
        elpPortSelection = module.getElpPortSelection();
        samplingSurveyDurationSelection = module.getSamplingSurveyDurationSelection();
        startWithEmptyVisualizationSelection = module.getStartWithEmptyVisualizationSelection();
        this.currentDisplaySettings = currentDisplaySettings;
        legendModel = new LegendModel(currentDisplaySettings);

        // Needs the active map selection and the length unit setting, both available by now.
        buildingService = new FloorService(domain, getActiveMapSelection(), getLengthUnitSelection());

        this.cloudService = cloudService;
        // One factory shared by the access point service, live requirements controller and the
        // live and survey inspector controllers; the reporting inspector controller gets a new one
        // of its own.
        final GroupingLogicFactory groupingLogicFactory =
                new GroupingLogicFactory();
        accessPointService = new AccessPointService(
                domain.getAccessPointRepository(),
                domain.getAntennaTypeRepository(),
                commandExecutor,
                domain.getSurveyRepository(),
                preferences, groupingLogicFactory, module.getRegulatoryDomainSelection(),
                domain.getAccessPointMeasurementIdCache(), domain.getBleDeviceMeasurementIdCache(),
                this.analyticsService);
        // The tracker is not kept in a field; registerListeners attaches it to the service and
        // preferences during this call.
        new SelectedAccessPointTracker(accessPointService, preferences).registerListeners();
        accessPointPositionEstimator = new AccessPointPositionEstimator(domain.getSurveyRepository(),
                domain.getAccessPointRepository(),
                Optional.empty());

        // Takes the WLAN adapter service and the profile repositories, so it must follow
        // wlanAdapterService.
        capacityRequirementService = new CapacityRequirementManager(domain.getCapacityRequirementRepository(),
                domain.getDeviceClassRepository(), domain.getApplicationProfileRepository(),
                domain.getMapRepository(), domain.getCoverageAreaRepository(),
                domain.getHoleInFloorRepository(), wlanAdapterService,
                domain.getDeviceProfileRepository(), domain.getUsageProfileRepository());
        networkCapacitySettingService =
                new NetworkCapacityConfigurator(domain.getNetworkCapacitySettingsRepository(),
                        domain.getAccessPointRepository());

        // Given the access point service and every measurement and device id cache of the domain.
        surveyService = new SurveyRepositorySync(
                domain.getSurveyRepository(), accessPointService,
                domain.getAccessPointMeasurementIdCache(),
                domain.getBleDeviceMeasurementIdCache(),
                domain.getScanDeviceInformationIdCache(),
                domain.getScanningUnitIdCache(),
                domain.getBleAdapterInformationIdCache(),
                domain.getSpectrumAnalyzerInformationIdCache());

        // The same history service goes to the cloud service here and to DefaultProjectService on
        // the next statement.
        projectHistoryService = new ProjectHistoryService(domain.getProjectHistoryRepository(), domain.getProjectInformation());
        cloudService.setProjectHistoryService(projectHistoryService);

        // The heatmap system does not exist yet and is itself built from projectService, so the
        // project service receives an adapter created with this instance instead of the heatmap
        // system.
        DefaultProjectService defaultProjectService = new DefaultProjectService(domain, getActiveMapSelection(),
                imageManager, wallService, attenuationAreaService, accessPointService, interfererService,
                commandExecutor, taskService, wlanAdapterService, accessPointPositionEstimator,
                buildingService, capacityRequirementService, networkCapacitySettingService, preferences,
                module.getConfigurationResource(), currentDisplaySettings, surveyService,
                capacityRelatedAreaService, projectHistoryService, userIdentificationProvider,
                cloudService.getCloudLogger(), this.analyticsService, new JavaFXExecutor(),
                createVisualizationControlWrapperForHeatmapSystem());

        lockedSurveys = new LockedSurveys();
        // Registered on the concrete type before it is stored, so the locked surveys are handed to
        // the project's closing hooks.
        defaultProjectService.addprojectClosingHook(lockedSurveys);
        projectService = defaultProjectService;

        // The listener is built from the capacity area service together with the capacity
        // requirement service and is called whenever a project is opened.
        projectService.addProjectOpenedListener(
                capacityRelatedAreaService.createUpdateListener(capacityRequirementService));

        // Local and given only to the survey recorder.
        final GpsProjectionist gpsProjectionist = new GpsProjectionist(domain.getMapRepository());

        activeInterfaceQuery = scanningSystem.getScannerService();

        // Windows builds a monitored source over the WiFi system and scanning system, macOS an
        // association monitor over the WiFi system and scanner service, and every other system,
        // for example Linux, a SimpleAssociationSource.
        if (OS.isWindows()) {
            associationMonitor = new MonitoredAssociationSource(module.getWifiSystem(), scanningSystem);
        }
        else if (OS.isMacOS()) {
            associationMonitor = new OsxAssociationMonitor(module.getWifiSystem(), scanningSystem.getScannerService());
        }
        else {
            associationMonitor = new SimpleAssociationSource();
        }

        // Created before the recorder so the spectrum sink can use it; the recorder later returns
        // it through getRecordingBuilder to the active survey manager.
        final DefaultRecordingBuilder recordingBuilder = new DefaultRecordingBuilder(timeSource);
        // Taken from the module; the survey recorder becomes its listener, and cleanup disposes
        // it.
        interferenceDetectionManager = module.getInterferenceDetectionManager();
        // This sink is registered before surveyRecorder exists, so it writes spectra straight into
        // the local recordingBuilder, which is then passed to the SurveyRecorder constructor.
        spectrumAnalyzerManager.addMeasurementDeviceListener(new SpectrumMeasurementSink(this, recordingBuilder));
        // The recorder takes the builder created above plus the project, access point, interferer,
        // position estimation, GPS projection, scanning and association parts, all of which
        // already exist at this point.
        surveyRecorder = new SurveyRecorder(domain.getSurveyRepository(), recordingBuilder,
                projectService, accessPointService, interfererService,
                accessPointPositionEstimator, gpsProjectionist, scanningService,
                associationMonitor, userSettings, userIdentificationProvider);
        // Unlike the spectrum sink above, this one hands each BLE scanning to the survey recorder.
        bleAdapterManager.addMeasurementDeviceListener(new BleMeasurementSink(this));
        // Each change of the recording state calls setSurvey with the unknown analyzer instance: a
        // new state of NOT_RECORDING passes false, any other state passes true.
        surveyRecorder.getActiveSurveyRecordingState().stateProperty().addListener(
                (ChangeListener<SurveyRecordingState>)(observable, oldValue, newState) -> {
                    // The setSurvey call is bracketed by start and stop of a configuration change
                    // on the configuration manager.
                    spectrumAnalyzerConfigurationManager.startConfigurationChange();
                    try {
                        spectrumAnalyzerConfigurationManager.setSurvey(
                                UnknownSpectrumAnalyzer.getInstance(),
                                newState != SurveyRecordingState.NOT_RECORDING);
                    } finally {
                        // In finally, so the configuration change is stopped even when setSurvey
                        // throws.
                        spectrumAnalyzerConfigurationManager.stopConfigurationChange();
                    }
                });
        // From here on, each scanning pushed through push reaches the recorder, and each GPS
        // observation pushed into this class reaches it through the observation source.
        scanningSource.addSink(surveyRecorder);
        gpsObservationSource.addSink(surveyRecorder);
        // Created before the plugin manager, which hands it to the survey route plugin and the GPS
        // status view.
        gpsRunStatusController = new DelegatingGpsRunStatusController();

        interferenceDetectionManager.addListener(surveyRecorder);

        alignmentAxisRepository = domain.getAlignmentAxisRepository();
        // Works on the alignment axis, building and floor repositories together with the active
        // map selection.
        alignmentAxisModel = new AlignmentAxisModel(domain.getAlignmentAxisRepository(),
                                                    domain.getBuildingRepository(),
                                                    mapCoordinateModel.getActiveMapSelection(),
                                                    domain.getFloorRepository());

        // Receives the services and repositories of the objects that lie on a map, from walls and
        // cables to areas and holes.
        DefaultMapDeletionService mapDeletionService = new DefaultMapDeletionService(
                domain.getMapRepository(), domain.getRailModel(), wallService, cableService, pictureNoteService,
                buildingService, alignmentAxisModel, surveyService, accessPointService, domain.getCoverageAreaRepository(),
                domain.getAttenuationAreaRepository(), domain.getHoleInFloorRepository(), domain.getCapacityRelatedAreaRepository());
        // Uses the static addMapExecutor; the heatmap system is set on it only after that system
        // is created below.
        mapService = new DefaultMapService(
                domain.getMapRepository(),
                wallService,
                mapCoordinateModel.getActiveMapSelection(),
                imageManager,
                mapDeletionService,
                projectService,
                taskService,
                addMapExecutor,
                commandExecutor,
                lengthUnitSelection, this.analyticsService);

        railModelProblemDetector = new RailModelProblemDetector(domain.getMapRepository(), domain.getRailModel());
        // The problem source holds a single map problem detector.
        projectProblemDetector = createProblemDetector();
        // Whether 3D is enabled is read from the feature manager once, at construction.
        threeDeeMode = new ThreeDeeController(FeatureManager.getInstance().isEnabled("3D Planning"), buildingService);
        granularityPolicy = module.getGranularityPolicy();
        // Starts with an allow-all selection; the same switchable instance goes to the measurement
        // selection model and to the heatmap system, so a switch made on it is seen by both.
        SwitchableMeasurementSelection measurementSelectionModelProperty = new SwitchableMeasurementSelection(new AllowAllMeasurementSelection());
        regulatoryDomainSelection = module.getRegulatoryDomainSelection();
        trackSelection = module.getActiveTrackSelection();
        throughputSelection = module.getActiveThroughputSelection();
        scrollingSelection = new SurveyMapScrollingSelection(userSettings);
        measurementSelectionModel = new MeasurementSelectionModel(
                measurementSelectionModelProperty,
                accessPointService.getMyAccessPointsSelection(),
                accessPointService.getSelectedAccessPointsSelection()
        );

        handleSystemProxy = new HandleSystemProxy();
        // Built only now because it needs the project service, requirements service, planners'
        // inputs, WLAN adapter service and handle proxy created above.
        heatmapSystem = DefaultHeatmapSystem.createDefaultHeatmapSystem(
                domain,
                mapCoordinateModel,
                worker,
                measurementSelectionModelProperty,
                interfererService,
                projectService,
                requirementsService,
                threeDeeMode,
                granularityPolicy,
                extrapolationModelSelection,
                wlanAdapterService,
                taskService, visualizationExecutor, capacityRequirementService, networkCapacitySettingService,
                buildingService, currentDisplaySettings, shouldDisableMenuJfx, lengthUnitSelection, this.analyticsService,
                new DefaultUserDefinedAreaSelectionProvider(handleSystemProxy, capacityRelatedAreaService, getActiveMapSelection()));
        // Both links are made after creation because the heatmap system did not exist when these
        // services were built.
        heatmapSystem.setCapacityRelatedAreaService(capacityRelatedAreaService);
        mapService.setHeatmapSystem(heatmapSystem);

        accessPointCoveragePerimeterController = new NeighborCoverageController(domain,
                                                                     buildingService,
                                                                     requirementsService,
                                                                     accessPointService,
                                                                     heatmapSystem,
                                                                     wlanAdapterService.getWlanAdapterSelection(),
                                                                     getActiveMapSelection(),
                                                                     getMapCoordinateModel().getMapPresentationModel());
        // The command history gets the heatmap visualization state only now that the heatmap
        // system exists.
        commandExecutor.setVisualizationControl(heatmapSystem.getVisualizationState());

        // The listener reads the handle selection from the proxy only when the active tracks
        // change, not now, so the proxy's delegate need not be set yet.
        initTrackSelectionListener(handleSystemProxy);

        surveyVisibilityModel = new LayerVisibilityState();
        surveyInspector = new DefaultSurveyInspector(domain.getSurveyRepository(),
                                                     mapCoordinateModel.getMapPresentationModel(),
                                                     surveyVisibilityModel,
                                                     trackSelection);
        
        // Combines the WLAN adapter selection, scanner service, survey repository, the inspector's
        // active property and the adapter selection option of the heatmap visualization options.
        viewOffsetManager = new ViewOffsetManager(wlanAdapterService.getWlanAdapterSelection(),
                scanningSystem.getScannerService(), domain.getSurveyRepository(), surveyInspector.activeProperty(),
                heatmapSystem.getVisualizationOptionsModel().getVisualizationOptionsView().getAdapterSelectionOption());
        // A removed survey that the inspector shows is cleared from it.
        domain.getSurveyRepository().addListener(new SurveyRepositoryListener(this));

        gpsPointDialogFactoryProxy = new GpsPointDialogFactoryProxy();

        // The rename controller works through the command history.
        alignmentAxisRenameController = new DefaultAlignmentRenameAxisController(commandExecutor);

        // Gets its own new DefaultTaskService rather than the shared taskService, the static
        // planning executor, a background executor, and the heatmap visualization state.
        planningController = new DefaultPlanningController(requirementsService, accessPointService, capacityRequirementService,
            networkCapacitySettingService, wlanAdapterService, lengthUnitSelection,
            txPowerUnitSelection, domain, mapCoordinateModel.getActiveMapSelection(),
            buildingService, projectService, getRegulatoryDomainSelection(), new DefaultTaskService(),
            commandExecutor, planningExecutor, new BackgroundExecutor(),
            capacityRelatedAreaService, systemSettings, heatmapSystem.getVisualizationState(), true);
        // Also gets its own task service and the channel planning executor, plus the view offset
        // manager.
        channelPlanningController = new DefaultChannelPlanningController(
            accessPointService, requirementsService, domain,
            mapCoordinateModel.getActiveMapSelection(), buildingService,
            projectService, capacityRequirementService, networkCapacitySettingService,
            getRegulatoryDomainSelection(), new DefaultTaskService(),
            commandExecutor, channelPlanningExecutor, new BackgroundExecutor(), viewOffsetManager);
        assistedPlanningController = new DefaultAssistedPlanningController(
            domain.getAccessPointRepository(), domain.getWallPointRepository(),
            domain.getAttenuationAreaRepository(), domain.getHoleInFloorRepository(),
            domain.getCoverageAreaRepository(), getBuildingService().getBuildingSelection(),
            getMapService().getActiveMapSelection(), this.projectService, domain, heatmapSystem);
        // The ping implementation depends on a system property and the operating system, see
        // createPingSystem.
        PingSystem pingSystem = createPingSystem(module);
        // Reads the recording builder and recording state from the recorder, so it must follow the
        // recorder's construction.
        activeSurveyManager = new DefaultActiveSurveyManager(surveyRecorder.getRecordingBuilder(),
                pingSystem, new ThroughputRunner(associationMonitor), associationMonitor,
                surveyRecorder.getActiveSurveyRecordingState(), scanningSystem.getScannerService(),
                systemSettings, applicationScanningState);
        // Takes the recently used list stored under NOTE_IMAGE_DIRECTORIES.
        this.noteImageHandler =
                new NoteImageHandler(getRecentlyUsedFilesManager().getList(NOTE_IMAGE_DIRECTORIES), commandExecutor);
        applicationLockedState =  new ApplicationLockedState();
        // Must come after everything the plugins read through fields and getters, such as the
        // planners, note image handler, locked application state, active survey manager and GPS
        // run status controller; called earlier, the plugins would receive null.
        pluginManager = createInitializedPluginManager(
                surveyVisibilityModel, handleSystemProxy, alignmentAxisModel,
                heatmapSystem.getVisualizationState(), module);

        // The layer controllers are looked up by plugin id, which only works now that the plugin
        // manager has registered the plugins.
        snapperController.addAreaLayerController(
                pluginManager.getLayerController(CapacityRelatedAreaPlugin.CAPACITY_AREA_PLUGIN_ID));
        snapperController.addHoleLayerController(
                pluginManager.getLayerController(HoleInFloorPlugin.ID));
        snapperController.addAttenuationLayerController(
                pluginManager.getLayerController(AttenuationAreaPlugin.ID));
        // Needs the complete plugin manager and the survey inspector; the analytics handler and
        // the project service's tool context are connected to it right after.
        toolSystem = new ToolSystem(
                mapCoordinateModel,
                pluginManager,
                popupMenuBuilder,
                surveyInspector,
                module.getMouseEventExecutor(), applicationLockedState);
        this.analyticsService.onToolSystemChanged(toolSystem);
        projectService.setToolContext(toolSystem.getToolContext());

        // Sets a static proxy, so code without a reference to this instance reaches the same tool
        // system.
        ToolSystemProxy.setToolSystemProxy(toolSystem);

        // The real handle system is built now that the plugin manager exists, and installed as the
        // delegate of the proxy that earlier parts already hold.
        handleSystemProxy.setDelegate(new HandleSystemFactory(
                commandExecutor,
                mapCoordinateModel,
                pluginManager,
                domain,
                getCableService(), snapperController)
                .createHandleSystem());

        accessPointService.bindHandleSelection(handleSystemProxy);
        interfererService.bindHandleSystem(handleSystemProxy);

        mapViewModel = new MapViewModel(mapCoordinateModel, pluginManager, currentDisplaySettings);

        // Registered as a scanning sink right after creation, next to the survey recorder.
        liveRequirementsController = new LiveRequirementsController(
            groupingLogicFactory, requirementsService, commandExecutor,
            wlanAdapterService, new DefaultThrottlingTimer(), liveRequirementsExecutor, new BackgroundExecutor(),
                associationMonitor, activeSurveyManager, viewOffsetManager);
        scanningSource.addSink(liveRequirementsController);

        // All three models share the view offset manager.
        mainSurveyInspectorModel = new ToggleSInspectorModel(wlanAdapterService.getWlanAdapterSelection(), viewOffsetManager);
        liveInspectorModel = new DefaultSInspectorModel(viewOffsetManager);
        surveyInspectorModel = new DefaultSInspectorModel(viewOffsetManager);
        // The live and survey inspector controllers are created on the JavaFX thread, so they may
        // still be null when the constructor returns.
        JavaFXUtil.runLaterInJfxThread(() -> {
            mainSurveyInspectorModel.setActiveModel(liveInspectorModel);
            liveSurveyInspectorController = new SInspectorControllerFromLiveData(liveInspectorModel, new SInspectorStyle(),
                spectrumAnalyzerManager, scanningSource, groupingLogicFactory, associationMonitor, activeSurveyManager,
                    requirementsService, scanningService, regulatoryDomainSelection, timeSource, 250L, interferenceDetectionManager);
            surveyInspectorController = new SInspectorControllerFromSurvey(surveyInspectorModel,
                new SInspectorStyle(),
                groupingLogicFactory, requirementsService, regulatoryDomainSelection, lockedSurveys, wlanAdapterService.getWlanAdapterSelection());
        });

        // The data point source maps measurements through the positioning algorithm mapper,
        // filtered by an access point matcher over this data service.
        ciscoWcsDataService = new DefaultCiscoWcsDataService(domain.getMapRepository());
        dataPointSource = new FilteringMeasurementMapper(
            new PositioningAlgorithmMeasurementMapper(getDomain(), projectService),
            new WcsAccessPointMatcher(ciscoWcsDataService));
        // The data service is told whenever a project is opened.
        projectService.addProjectOpenedListener(ciscoWcsDataService::projectOpened);
        // Inspector used for reporting; its view is not part of the UI
        DefaultSInspectorModel model = new DefaultSInspectorModel(viewOffsetManager);
        // Gets a new grouping factory and a new RequirementsService over the same requirements
        // repository, so its state is kept apart from the live and survey inspectors.
        reportingSurveyInspectorController = new SInspectorControllerFromSurvey(model,
                new SInspectorStyle(), new GroupingLogicFactory(),
                new RequirementsService(domain.getRequirementsRepository()),
                module.getRegulatoryDomainSelection(), lockedSurveys,
                wlanAdapterService.getWlanAdapterSelection());
        SInspectorAllComponentsView view = new SInspectorAllComponentsView(model,
                new SInspectorStyle(),
                false, this.txPowerUnitSelection, viewOffsetManager);
        SInspectorSiteSurveyController siteSurveyController = new SInspectorSiteSurveyController(null, null,
                null, null, null, reportingSurveyInspectorController, projectService);
        // The reporting system and its all-components view both work on the reporting inspector
        // model created above.
        surveyBookmarkReportingSystem = new SurveyBookmarkReportingSystem(model, siteSurveyController);
        surveyBookmarkReportingSystem.setsInspectorAllComponentsView(view);
        // Receives the concrete project service and the bookmark reporting system, which must both
        // exist first.
        templateReportService = new TemplateReportService(
            domain, heatmapSystem, defaultProjectService, requirementsService, surveyBookmarkReportingSystem,
            lengthUnitSelection, module.getUiExecutor(), viewOffsetManager);
        // Wraps the template report service and uses the shared worker.
        reportService = new ReportService(
            templateReportService, heatmapSystem, domain,
            worker, measurementSelectionModel, lengthUnitSelection, this.analyticsService);
        
        mapImageExportService = new MapImageExportService(
                getHeatmapSystem(), getActiveMapSelection(), getPluginManager(), getDomain(), getLengthUnitSelection(), module.getUiExecutor()
        );
        // A static call at the very end, after all services above have been created.
        GroupingServicesCache.clearLatestSnapshotServices();
    }

    private VisualizationControl createVisualizationControlWrapperForHeatmapSystem() {
        // Wraps this instance rather than the heatmap system, because the project service needs a
        // visualization control before the heatmap system is built.
        return new VisualizationControlAdapter(this);
    }

    /**
     * On each change of the active track list, the whole list is rebuilt, not just the change: the
     * surveys of all active tracks are collected once each, keyed by survey id, in track order.
     * For tracks A1, A2 and B1, where A1 and A2 belong to survey A, the selection is [A, B].
     */
    private void initTrackSelectionListener(HandleSystem system) {
        trackSelection.getActiveTracks().addListener((ListChangeListener<SurveyTrack>) changed -> {
            // A new selector per change, so it uses the handle selection the system has at that
            // moment.
            HandleSelector selector = new HandleSelector<>(
                system.getHandleSelection(), new SurveyPolyLineHandleFactory(commandExecutor));
            List selection = new ArrayList<>();
            // Duplicates are found by survey id, not by comparing the survey objects.
            Set seen = new HashSet<>();
            for (SurveyTrack track : trackSelection.getActiveTracks()) {
                if (!seen.contains(track.getSurvey().getId())) {
                    selection.add(track.getSurvey());
                    seen.add(track.getSurvey().getId());
                }
            }
            // The handles are selected later on the Swing event thread; the captured list is not
            // changed after this point.
            SwingUtilities.invokeLater(() -> selector.selectHandles(selection));
        });
    }

    /**
     * The "fake_ping" system property comes first: Boolean.getBoolean is true only when it equals
     * "true", ignoring case. So -Dfake_ping=true gives a MockPingSystem on any system; otherwise
     * macOS gets OSXPingSystem, Linux a MockPingSystem, and every other system DefaultPingSystem.
     */
    private PingSystem createPingSystem(final SiteSurveyApplicationModule module) {
        final boolean fakePing = Boolean.getBoolean("fake_ping");
        if (fakePing) {
            return new MockPingSystem();
        }

        if (OS.isMacOS()) {
            return new OSXPingSystem();
        }
        if (OS.get().equals(OS.LINUX)) {
            return new MockPingSystem();
        }
        return new DefaultPingSystem();
    }

    /**
     * Always returns HYBRID; used once, for the initial extrapolation mode selection.
     */
    private ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue getInitialExtrapolationMode() {
        return ExtrapolationModeEnumType.HYBRID;
    }

    // Creates the plugin manager and registers all map plugins with it
    private PluginManager createInitializedPluginManager(
            final LayerVisibilityState surveyVisibilityModel,
            final HandleSystemProxy handleSystemProxy,
            final AlignmentAxisModel alignmentAxisModel,
            final VisualizationControl visualizationControl,
            final SiteSurveyApplicationModule module) {
        // Get individual fields:
        MapPresentationModel mapPresentationModel = getMapCoordinateModel().getMapPresentationModel();
        // These locals shadow fields with the same names and are read through getters; every one
        // is set in the constructor before this method is called.
        SiteSurveyDomain domain = getDomain();
        CommandHistory commandExecutor = getCommandExecutor();
        SurveyInspector surveyInspector = getSurveyInspector();
        HeatmapSystem heatmapSystem = getHeatmapSystem();
        CoverageToolBehaviour accessPointCoveragePerimeterController =
                getAccessPointCoveragePerimeterController();
        SurveyRecorder surveyRecorder = getSurveyRecorder();
        ScanningStatus scanningStatus = getScanningStatus();
        MapCoordinateModel mapCoordinateModel = getMapCoordinateModel();
        ScaleMeter scaleMeter = getScaleMeter();

        // The plugin manager takes the heatmap visualization state passed in by the constructor.
        PluginManager pluginManager = new PluginManager(visualizationControl);
        // Local and given only to the survey route plugin.
        SingleHandleSource handleSource = new SingleHandleSource();
        // Created before any plugin exists; its delegate is set at the end of this method, from
        // the contributors of the plugins registered by then.
        HandlePopupMenuContributorProxy handleMenuProxy = new HandlePopupMenuContributorProxy(
            getActiveMapSelection(), getAccessPointService(), getWallService(), getCableService(), getDomain(),
            getCommandExecutor());
        PointBasedPopupMenuContributorProxy pointBasedMenuProxy = new PointBasedPopupMenuContributorProxy();
        // One position selector shared by the edit tool services and the access point plugin.
        PositionSelector selector = new PositionSelector();

        CapacityRelatedAreaMapPositionEventFilter capacityRelatedAreaMapPositionEventFilter = new CapacityRelatedAreaMapPositionEventFilter(
                getCapacityRelatedAreaService().getCapacityRelatedAreaRepository(),
                getMapCoordinateModel().getMapPresentationModel(), capacityRelatedAreaService);
        // Created early because the edit tool services need it, but it is added to the manager
        // only further down.
        CapacityRelatedAreaPlugin capacityRelatedAreaPlugin = new CapacityRelatedAreaPlugin(
            mapPresentationModel,
            handleSystemProxy,
            commandExecutor,
            domain.getHoleInFloorRepository(),
            domain.getCapacityRelatedAreaRepository(),
            getCapacityRelatedAreaService(),
            getRequirementsService(),
            capacityRelatedAreaMapPositionEventFilter,
            planningController, channelPlanningController, visualizationControl, snapperController, lengthUnitSelection,
            noteImageHandler, projectService, mapModel, heatmapSystem, analyticsService, applicationLockedState);

        // One radio configuration controller from the module, shared by the edit tool services and
        // the access point plugin.
        IAccessPointRadioConfigurationController accessPointRadioConfigurationController =
            module.createAccessPointRadioConfigurationController(getAccessPointService());
        EditToolServices editToolServices = new EditToolServices(
            handleSystemProxy,
            getMapCoordinateModel(),
            commandExecutor,
            selector,
            accessPointService,
            interfererService,
            accessPointRadioConfigurationController, snapperController,
            wallService, attenuationAreaService, capacityRelatedAreaPlugin, cableService,
            alignmentAxisModel, getLengthUnitSelection(), getMapModel());

        editPlugin = new EditPlugin(handleMenuProxy, pointBasedMenuProxy,
                editToolServices, analyticsService);
        // The edit plugin is the first plugin added to the manager.
        pluginManager.add(editPlugin);
        LevelsSelection levelsSelection = new LevelsSelection();

        // Selects the levels of each type whose visualization type name is "signalStrength"; if
        // several match, the last one wins, and if none match, nothing is selected.
        final HeatmapTypeSelection typeSelection = heatmapSystem.getTypeSelection();
        for (HeatmapType heatmapType : typeSelection.getOptions()) {
            if (heatmapType.getVisualizationTypeName().equals("signalStrength")) {
                levelsSelection.select(heatmapType.getLevels());
            }
        }
        // Whenever the current mode limits change, the levels of the selected type are selected
        // again when it is the "signalStrength" type.
        heatmapSystem.addCurrentModeLimitsUpdateListener(
                new HeatmapTypeUpdateListener(this, typeSelection, levelsSelection));

        // The receiver status controller combines map projection status with the receiver system's
        // data flow, simulation and run status controllers.
        final GpsMapProjectionStatusController gpsMapProjectionStatusController = new GpsMapProjectionStatusController(getMapService());
        final GpsReceiverStatusController gpsReceiverStatusController = new GpsReceiverStatusController(
                gpsMapProjectionStatusController,
                gpsReceiverSystem.getDataFlowStatusController(),
                gpsReceiverSystem.getGpsSimulationStatusController(),
                gpsReceiverSystem.getGpsRunStatusController());
        // Assigned to the field here, so the survey route plugin below and getGpsStatusView use
        // the same view.
        gpsStatusView = new GpsStatusView(
                gpsReceiverStatusController,
                gpsRunStatusController);
        // Gets the GPS dialog proxy and the delegating run status controller, whose real targets
        // can be supplied after construction.
        pluginManager.add(new SurveyRoutePlugin(
                domain.getSurveyRepository(),
                surveyRecorder,
                mapPresentationModel,
                surveyVisibilityModel,
                scanningStatus,
                commandExecutor,
                handleSource,
                handleSystemProxy,
                getAccessPointPositionEstimator(),
                domain.getMapRepository(),
                gpsPointDialogFactoryProxy,
                gpsObservationSource, gpsRunStatusController, activeSurveyRouteMode, samplingSurveyDurationSelection,
                throughputSelection, activeSurveyManager, lockedSurveys, Optional.of(gpsStatusView),
                mapModel, getSurveyMapScrollingSelection(), analyticsService));

        pluginManager.add(new SurveyDataPlugin(
                domain.getSurveyRepository(),
                trackSelection,
                mapModel,
                surveyVisibilityModel
        ));
        pluginManager.add(new AccessPointPlugin(
                mapPresentationModel,
                domain.getAccessPointRepository(),
                commandExecutor,
                module.getDomainExecutor(),
                accessPointService,
                selector,
                surveyRecorder,
                getTimeSource(),
                accessPointRadioConfigurationController,
                txPowerUnitSelection, noteImageHandler,
                projectService, heatmapSystem, accessPointCoveragePerimeterController,
                domain.getMapRepository(),
                domain.getCapacityRelatedAreaRepository(), snapperController, mapModel,
                domain.getAntennaTypeRepository(), lengthUnitSelection, systemSettings,
                getRegulatoryDomainSelection(), analyticsService));
        pluginManager.add(new InterfererPlugin(
                mapPresentationModel,
                domain.getInterfererRepository(),
                interfererService,
                mapModel,
                surveyInspector,
                mapPresentationModel.getTransform()));
        pluginManager.add(new AlignmentAxisPlugin(mapPresentationModel,
                domain.getAlignmentAxisRepository(),
                alignmentAxisModel,
                commandExecutor,
                alignmentAxisRenameController,
                module.createAlignmentAxisOptionsView(alignmentAxisModel),
                mapModel, analyticsService));

        pluginManager.add(new HeatmapsPlugin(mapCoordinateModel.getTransform(),
                 heatmapSystem.getHeatmapPublisher(),
                 heatmapSystem.getContourVisibilityModel(),
                 heatmapSystem.getVisualizationOpacityModel(),
                 surveyRecorder, mapCoordinateModel.getActiveMapSelection(), mapModel));
        pluginManager.add(new ScalePlugin(mapPresentationModel, scaleMeter, getMapModel(), commandExecutor,
            lengthUnitSelection, analyticsService));

        // One bookmark contributor shared by the edit tool popup menu and the bookmark plugin.
        surveyBookmarkPopupMenuContributor = new SurveyBookmarkPopupMenuContributor(getSurveyInspector(),
            noteImageHandler, projectService, surveyBookmarkService, domain.getCustomNoteRepository());
        EditToolPopupMenu editToolPopupMenu = new EditToolPopupMenu(handleSystemProxy,
                surveyBookmarkPopupMenuContributor, null);
        // Kept in a field as well as added to the manager.
        inspectorPlugin = new InspectorPlugin(
            mapCoordinateModel,
            surveyInspector,
            handleSystemProxy,
            editToolPopupMenu,
            mapModel,
            surveyVisibilityModel,
            analyticsService,
            domain.getSurveyRepository());
        pluginManager.add(inspectorPlugin);
        // getWallSystem and getWallService return the same wall service.
        pluginManager.add(new WallPlugin(getWallSystem(), getMapModel(), mapCoordinateModel, commandExecutor,
                module.createWallTypeSelectionViewFactory(getWallService(), getLengthUnitSelection()),
                getLengthUnitSelection(), analyticsService));

        pluginManager.add(new CablePlugin(getCableService(), mapCoordinateModel, commandExecutor,
            getLengthUnitSelection(), handleSystemProxy, noteImageHandler, projectService, getMapModel(),
            analyticsService));

        pluginManager.add(new PictureNotePlugin(mapPresentationModel, domain.getCustomNoteRepository(),
            pictureNoteService, handleSystemProxy, noteImageHandler, projectService, mapModel, commandExecutor,
                analyticsService));

        surveyBookmarkPlugin = new SurveyBookmarkPlugin(domain.getCustomNoteRepository(),
            surveyBookmarkPopupMenuContributor, surveyInspector, lengthUnitSelection, mapModel);
        pluginManager.add(surveyBookmarkPlugin);

        // Added to the manager only now, though it was created near the top of this method.
        pluginManager.add(capacityRelatedAreaPlugin);
        pluginManager.add(new AttenuationAreaPlugin(getAttenuationAreaService(), mapPresentationModel,
                commandExecutor, module.createAttenuationAreaTypeSelectionViewFactory(
                        getAttenuationAreaService(), getLengthUnitSelection()),
            getLengthUnitSelection(), snapperController, mapModel, analyticsService));
        pluginManager.add(new GPSPlugin(gpsService, mapPresentationModel.getActiveMapSelection(),
                mapModel));
        pluginManager.add(new SnapperPlugin(snapperController, mapModel));
        pluginManager.add(new HoleInFloorPlugin(domain.getHoleInFloorRepository(),
            mapCoordinateModel.getMapPresentationModel(), commandExecutor, snapperController, mapModel,
                analyticsService));
        // Gets most map-linked services and repositories together with the command history and
        // heatmap system.
        pluginManager.add(new CropPlugin(mapModel, mapPresentationModel, getAccessPointService(),
                getSurveyService(), alignmentAxisRepository, getPictureNoteService(), getCableService(),
                getWallService(), getCapacityRelatedAreaService(), domain.getHoleInFloorRepository(),
                domain.getAttenuationAreaRepository(), getCommandExecutor(), getHeatmapSystem(),
                analyticsService));
        // Set after all plugins are added, because createHandlePopupMenuContributor copies the
        // contributors into its list once, at this call.
        handleMenuProxy.setDelegate(createHandlePopupMenuContributor(pluginManager));
        // Point-based contributors of the survey route and access point plugins, likewise taken
        // once, here: survey route entries first.
        pointBasedMenuProxy.setDelegate(new PopupMenuContributorChain(this, pluginManager));
        return pluginManager;
    }

    /**
     * Contributors are collected by plugin id in this fixed order: survey route, reference point
     * tool, access point, alignment axis, wall, cable, picture note, survey bookmark, capacity
     * area, attenuation area; the composite receives them in that order.
     */
    private HandlePopupMenuContributor createHandlePopupMenuContributor(final PluginManager pluginManager) {
        List<HandlePopupMenuContributor> allHandlePopupMenuContributors = new LinkedList<>();
        allHandlePopupMenuContributors.addAll(pluginManager.getHandlePopupMenuContributors(SurveyRoutePlugin.ID));
        allHandlePopupMenuContributors.addAll(pluginManager.getHandlePopupMenuContributors(ReferencePointTool.ID));
        allHandlePopupMenuContributors.addAll(pluginManager.getHandlePopupMenuContributors(AccessPointPlugin.ID));
        allHandlePopupMenuContributors.addAll(pluginManager.getHandlePopupMenuContributors(AlignmentAxisPlugin.ID));
        allHandlePopupMenuContributors.addAll(pluginManager.getHandlePopupMenuContributors(WallPlugin.ID));
        allHandlePopupMenuContributors.addAll(pluginManager.getHandlePopupMenuContributors(CablePlugin.ID));
        allHandlePopupMenuContributors.addAll(pluginManager.getHandlePopupMenuContributors(PictureNotePlugin.ID));
        allHandlePopupMenuContributors.addAll(pluginManager.getHandlePopupMenuContributors(SurveyBookmarkPlugin.ID));
        allHandlePopupMenuContributors.addAll(pluginManager.getHandlePopupMenuContributors(CapacityRelatedAreaPlugin.CAPACITY_AREA_PLUGIN_ID));
        allHandlePopupMenuContributors.addAll(pluginManager.getHandlePopupMenuContributors(AttenuationAreaPlugin.ID));

        return new CompositeHandlePopupMenuContributor(allHandlePopupMenuContributors);
    }

    /**
     * The list holds one map problem detector, and the composite wraps it.
     */
    private ProblemSource createProblemDetector() {
        List<ProblemSource> sources = new ArrayList<>();
        sources.add(new MapProblemDetector(domain.getMapRepository()));
        return new CompositeProblemSource(sources);
    }

    public ProjectService getProjectService() {
        return projectService;
    }

    public SurveyRecorder getSurveyRecorder() {
        return surveyRecorder;
    }

    /**
     * Read from the domain on each call rather than cached in a field.
     */
    public SurveyRepository getSurveyRepository() {
        return domain.getSurveyRepository();
    }

    public MapRepository getMapRepository() {
        return domain.getMapRepository();
    }

    public CustomNoteRepository getCustomNoteRepository() {
        return domain.getCustomNoteRepository();
    }

    /**
     * Every scanning goes to the scanning source, which passes it to its sinks: the survey
     * recorder, the live requirements controller and any sink added through addSink.
     */
    @Override
    public void push(Scanning scanning) {
        scanningSource.push(scanning);
    }

    /**
     * Reads from the coordinate model, so within the constructor it works only after that model is
     * created.
     */
    public ActiveMapSelection getActiveMapSelection() {
        return mapCoordinateModel.getActiveMapSelection();
    }

    public MapController getMapService() {
        return mapService;
    }

    public RailModel getRailModel() {
        return domain.getRailModel();
    }

    public ImageManager getImageManager() {
        return imageManager;
    }

    public SiteSurveyDomain getDomain() {
        return domain;
    }

    public LengthUnitSetting getLengthUnitSelection() {
        return lengthUnitSelection;
    }

    public EnableBetaFeaturesSelection getEnableBetaFeaturesSelection() {
        return enableBetaFeaturesSelection;
    }

    public PowerUnitSetting getTxPowerUnitSelection() {
        return txPowerUnitSelection;
    }

    public AutomaticChannelConfigurationSelection getAutomaticChannelConfigurationSelection() {
        return automaticChannelConfigurationSelection;
    }

    public AutoLocateAPsSelection getAutoLocateAPsSelection() {
        return autoLocateAPsSelection;
    }

    public StartElpScannerSelection getStartElpScannerSelection() {
        return startElpScannerSelection;
    }

    public ElpPortSelection getElpPortSelectionn() {
        return elpPortSelection;
    }

    public SamplingSurveyDurationSelection getSamplingSurveyDurationSelection() {
        return samplingSurveyDurationSelection;
    }

    public AutoDetectMyAPsSelection getAutoDetectMyAPsSelection() {
        return autoDetectMyAPsSelection;
    }

    public RegulatoryDomainSelection getRegulatoryDomainSelection() {
        return regulatoryDomainSelection;
    }

    public StartWithEmptyVisualizationSelection getStartWithEmptyVisualizationSelection() {
        return startWithEmptyVisualizationSelection;
    }

    public CurrentDisplaySettings getCurrentDisplaySettings() {
        return currentDisplaySettings;
    }

    public PositioningRequirementsModel getPositioningRequirementsModel() {
        return domain.getPositioningRequirements();
    }

    public TimeSource getTimeSource() {
        return timeSource;
    }

    public InterferenceDetectionManager getInterferenceDetectionManager() {
        return interferenceDetectionManager;
    }

    /**
     * Sinks added here join the survey recorder and live requirements controller on the same
     * scanning source.
     */
    @Override
    public void addSink(ScanningSink sink) {
        scanningSource.addSink(sink);
    }

    @Override
    public void removeSink(ScanningSink sink) {
        scanningSource.removeSink(sink);
    }

    public HeatmapSystem getHeatmapSystem() {
        return heatmapSystem;
    }

    public CoverageToolBehaviour getAccessPointCoveragePerimeterController() {
        return accessPointCoveragePerimeterController;
    }

    public MapViewModel getMapViewModel() {
        return mapViewModel;
    }

    public MeasurementSelectionModel getMeasurementSelectionModel() {
        return measurementSelectionModel;
    }

    public CommandHistory getCommandExecutor() {
        return commandExecutor;
    }

    public ProblemSource getProjectProblemDetector() {
        return projectProblemDetector;
    }

    public JfxPopupMenuBuilder getPopupMenuBuilder() {
        return popupMenuBuilder;
    }

    /**
     * Listens on the one worker shared by the heatmap system and the report service.
     */
    public void addProgressListener(ProgressListener listener) {
        worker.addListener(listener);
    }

    public void waitUntilWorkerDone() {
        worker.awaitUntilDone();
    }

    public Executor getVisualizationExecutor() {
        return visualizationExecutor;
    }

    public Executor getDomainExecutor() {
        return domainExecutor;
    }

    public SurveyInspector getSurveyInspector() {
        return surveyInspector;
    }

    public ScaleMeter getScaleMeter() {
        return scaleMeter;
    }

    public MapCoordinateModel getMapCoordinateModel() {
        return mapCoordinateModel;
    }

    public MapModel getMapModel() {
        return mapModel;
    }

    public ToolSystem getToolSystem() {
        return toolSystem;
    }

    public ScanningStatus getScanningStatus() {
        return scanningStatus;
    }

    public ComplementedMeasurementListFactory getScanningModelMeasurementListFactory() {
        return scanningModelMeasurementListFactory;
    }

    public RequirementsService getRequirementsService() {
        return requirementsService;
    }

    public AccessPointService getAccessPointService() {
        return accessPointService;
    }

    public InterfererSelectionManager getInterfererService() {
        return interfererService;
    }

    public FloorManager getBuildingService() {
        return buildingService;
    }

    public LayerVisibilityState getSurveyVisibilityModel() {
        return surveyVisibilityModel;
    }

    public AlignmentAxisModel getAlignmentAxisModel() {
        return alignmentAxisModel;
    }

    public ThreeDeeController getThreeDeeMode() {
        return threeDeeMode;
    }

    public WallService getWallSystem() {
        return wallService;
    }

    public WallService getWallService() {
        return wallService;
    }

    public CableService getCableService() {
        return cableService;
    }

    public PictureNoteManager getPictureNoteService() {
        return pictureNoteService;
    }

    public AttenuationAreaManager getAttenuationAreaService() {
        return attenuationAreaService;
    }

    public CommandSurveyTracker getSurveyBookmarkService() {
        return surveyBookmarkService;
    }

    public CapacityRelatedAreaService getCapacityRelatedAreaService() {
        return capacityRelatedAreaService;
    }

    public AccessPointPositionEstimator getAccessPointPositionEstimator() {
        return accessPointPositionEstimator;
    }

    public AdjustableGranularityPolicy getGranularityPolicy() {
        return granularityPolicy;
    }

    public TemplateReportService getTemplateReportService() {
        return templateReportService;
    }

    public ReportService getReportService() {
        return reportService;
    }

    public LiveRequirementsController getLiveRequirementsController() {
        return liveRequirementsController;
    }

    /**
     * The observation goes to the observation source first, which feeds the survey recorder, and
     * then to the GPS service, which the GPS plugin was built with.
     */
    @Override
    public void push(GpsObservation gpsObservation) {
        gpsObservationSource.push(gpsObservation);
        gpsService.push(gpsObservation);
    }

    /**
     * Can be called after construction, because the survey route plugin holds the proxy rather
     * than a factory.
     */
    public void setGpsPointDialogFactory(GpsPointDialogFactory gpsPointDialogFactory) {
        gpsPointDialogFactoryProxy.setDialogFactory(gpsPointDialogFactory);
    }

    public GpsService getGpsService() {
        return gpsService;
    }

    public SurveyRepositorySync getSurveyService() {
        return surveyService;
    }

    public ScanningService getScanningService() {
        return scanningService;
    }

    /**
     * Sets the target of the delegating controller already held by the survey route plugin and the
     * GPS status view.
     */
    public void setGpsRunStatusControllerDelegate(GpsRunStatusController gpsRunStatusController) {
        this.gpsRunStatusController.setDelegate(gpsRunStatusController);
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

    public RecentlyUsedFilesManager getRecentlyUsedFilesManager() {
        return recentlyUsedFilesManager;
    }

    public RecentlyUsedProjectsManager getRecentlyUsedProjectsManager() {
        return recentlyUsedProjectsManager;
    }

    public ActiveSurveyController getActiveSurveyManager() {
        return activeSurveyManager;
    }

    public SurveyMapScrollingSelection getSurveyMapScrollingSelection() {
        return scrollingSelection;
    }

    public EssUpdateCheckSelection getUpdateCheckSelection() {
        return updateCheckSelection;
    }

    public SidekickFirmwareUpdateCheckSelection getSidekickFirmwareUpdateCheckSelection() {
        return sidekickFirmwareUpdateCheckSelection;
    }

    public PlanningController getPlanningController() {
        return planningController;
    }

    public ChannelPlanningController getChannelPlanningController() {
        return channelPlanningController;
    }

    public MapImageExportService getImageExportService() {
        return mapImageExportService;
    }

    public CapacityRequirementManager getCapacityRequirementService() {
        return capacityRequirementService;
    }

    /**
     * Only the survey recorder is told about the selected scanner.
     */
    @Override
    public void scannerSelected(Scanner scanner) {
        surveyRecorder.scannerSelected(scanner);
    }

    public NetworkCapacityConfigurator getNetworkCapacitySettingService() {
        return networkCapacitySettingService;
    }

    public CiscoWcsDataService getCiscoWcsDataService() {
        return ciscoWcsDataService;
    }

    public DataPointSource getDataPointSource() {
        return dataPointSource;
    }

    public ActiveTrackSelection getTrackSelection() {
        return trackSelection;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public AssistedPlanningController getAssistedPlanningController() {
        return assistedPlanningController;
    }

    public AssociationSource getAssociationMonitor() {
        return associationMonitor;
    }

    public ActiveSurveyRouteMode getActiveSurveyRouteMode() {
        return activeSurveyRouteMode;
    }

    public ActiveThroughputSelection getActiveThroughputSelection() {
        return throughputSelection;
    }

    public GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> getSpectrumAnalyzerManager() {
        return spectrumAnalyzerManager;
    }

    public SpectrumAnalyzerConfigurationManager getSpectrumAnalyzerConfigurationManager() {
        return spectrumAnalyzerConfigurationManager;
    }

    public ToggleSInspectorModel getMainSurveyInspectorModel() {
        return mainSurveyInspectorModel;
    }

    public SInspectorModel getLiveSurveyInspectorModel() {
        return liveInspectorModel;
    }

    public SInspectorModel getSurveyInspectorModel() {
        return surveyInspectorModel;
    }

    /**
     * Returns null until the constructor's JavaFX-thread block has run.
     */
    public SInspectorControllerFromSurvey getSurveyInspectorController() {
        return surveyInspectorController;
    }

    public LegendModel getLegendModel() {
        return legendModel;
    }

    public SurveyBookmarkReportingSystem getSurveyBookmarkReportingSystem() {
        return surveyBookmarkReportingSystem;
    }

    public EssNotificationService getEssNotificationService() {
        return essNotificationService;
    }

    public ProgressReportingWorker getWorker() {
        return worker;
    }

    /**
     * Closes the project first, then shuts down active surveying, the heatmap system and live
     * requirements, and then disposes the inspector controllers, snapper, cloud service and
     * interference detection.
     */
    public void cleanup() {
        projectService.close();
        activeSurveyManager.shutdown();
        heatmapSystem.cleanup();
        liveRequirementsController.cleanup();
        // The two controllers created on the JavaFX thread are disposed there too; this is queued,
        // so it may run after cleanup has returned.
        JavaFXUtil.runLaterInJfxThread(() -> {surveyInspectorController.dispose(); liveSurveyInspectorController.dispose();});
        // The reporting controller was created on the constructor's thread and is disposed
        // directly.
        reportingSurveyInspectorController.dispose();
        snapperController.dispose();
        cloudService.dispose();
        this.interferenceDetectionManager.dispose();
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public SystemSettings getSystemSettings() {
        return systemSettings;
    }

    public SystemFlags getSystemFlags() {
        return systemFlags;
    }

    public ActiveScanDevices getActiveScanDevices() {
        return activeScanDevices;
    }

    public HandleSystemProxy getHandleSystemProxy() {
        return handleSystemProxy;
    }

    /**
     * Returns the first registered plugin that is a CapacityRelatedAreaPlugin, or null when none
     * is registered.
     */
    private CapacityRelatedAreaPlugin retrieveCapacityRelatedAreaPlugin() {
        return pluginManager.plugins()
                            .filter(CapacityRelatedAreaPlugin.class::isInstance)
                            .map(CapacityRelatedAreaPlugin.class::cast)
                            .findFirst()
                            .orElse(null);
    }

    /**
     * Hands out the wrapper under its read-only type; the heatmap system received the wrapper
     * itself.
     */
    public ReadOnlyBooleanProperty shouldDisableMenuJfx() {
        return shouldDisableMenuJfx;
    }

    public OpenFileEventAggregator getEsxFileEventService() {
        return esxFileEventService;
    }

    public LockedSurveys getLockedSurveys() {
        return lockedSurveys;
    }

    public GpsStatusView getGpsStatusView() {
        return gpsStatusView;
    }

    public CloudService getCloudService() {
        return cloudService;
    }

    public NoteImageHandler getNoteImageHandler() {
        return noteImageHandler;
    }

    public ApplicationScanningState getApplicationScanningState() {
        return applicationScanningState;
    }

    public AntennaTypeSource getAntennaTypeSource() {
        return antennaTypeSource;
    }

    public AnalyticsHandler getAnalyticsService() {
        return analyticsService;
    }

    public ProjectHistoryService getProjectHistoryService() {
        return projectHistoryService;
    }

    public ViewOffsetManager getViewOffsetManager() {
        return viewOffsetManager;
    }

    public ApplicationLockedState getApplicationLockedState() {
        return applicationLockedState;
    }
}
