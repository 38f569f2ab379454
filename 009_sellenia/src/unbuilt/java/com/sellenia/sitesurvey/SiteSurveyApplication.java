/*
 * Builds and wires the whole site survey application in one constructor. A single
 * DefaultSiteSurveyDomain supplies the repositories, and services are layered on it; the heatmap
 * system, planning controllers, plugins, tool and handle systems, inspectors and reporting follow
 * in an order the wiring depends on. Cycles between parts are broken three ways: setters called
 * once both sides exist, proxies whose delegate is set later, and a wrapper that reads the heatmap
 * system field at call time. Two inspector controllers are created afterwards on the JavaFX
 * thread. cleanup closes the project and disposes the long-lived parts, and the getters hand the
 * wired objects out.
 */
package com.sellenia.sitesurvey;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.esp.EspSpectrumAnalyzer;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.client.esp.SpectrumListener;
import com.sellenia.commons.concurrency.NamedThreadFactory;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.os.OS;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.commons.recent.RecentlyUsedProjectsManager;
import com.sellenia.concurrency.DefaultProgressReportingWorker;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.concurrency.ProgressReportingWorker;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.DefaultHeatmapBuilder;
import com.sellenia.sitesurvey.heatmap.DefaultHeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.DefaultHeatmapSystem;
import com.sellenia.sitesurvey.heatmap.DefaultMarkerModel;
import com.sellenia.sitesurvey.heatmap.DefaultUserDefinedAreaSelectionService;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProviderSelector;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.InspectorMarkerModel;
import com.sellenia.sitesurvey.heatmap.StartWithEmptyVisualizationSelection;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionService;
import com.sellenia.sitesurvey.heatmap.VisualizationState;
import com.sellenia.sitesurvey.heatmap.levels.LevelsSelection;
import com.sellenia.sitesurvey.heatmap.mode.ExtrapolationModeSelection;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationInitializationMode;
import com.sellenia.sitesurvey.heatmap.modelservice.JavaFXModelServiceFactory;
import com.sellenia.sitesurvey.heatmap.modelservice.ModelServiceFactory;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.heatmap.updater.impl.DefaultVisualizationUpdater;
import com.sellenia.sitesurvey.interference.InterferenceDetectionManager;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.KotlinGroupingFactory;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.map.commands.DefaultMapDeletionService;
import com.sellenia.sitesurvey.model.map.problems.MapProblemDetector;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyGroupRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.DefaultRecordingBuilder;
import com.sellenia.sitesurvey.ping.DefaultPingSystem;
import com.sellenia.sitesurvey.ping.MockPingSystem;
import com.sellenia.sitesurvey.ping.PingSystem;
import com.sellenia.sitesurvey.ping.osx.OSXPingSystem;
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
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProvider;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProviderUtil;
import com.sellenia.sitesurvey.project.wcs.CiscoWcsDataService;
import com.sellenia.sitesurvey.project.wcs.DefaultCiscoWcsDataService;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;
import com.sellenia.sitesurvey.report.oneclick.ReportService;
import com.sellenia.sitesurvey.report.template.reporting.SurveyBookmarkReportingSystem;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportService;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.AutoLocateAPsSelection;
import com.sellenia.sitesurvey.scanning.DelegatingScanningSource;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.scanning.ScanningStatus;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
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
import com.sellenia.sitesurvey.ui.handle.CompositeHandlePopupMenuContributor;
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
import com.sellenia.sitesurvey.ui.mapnote.MapNotePlugin;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.planning.AutoPlanningController;
import com.sellenia.sitesurvey.ui.planning.assisted.AssistedPlanningController;
import com.sellenia.sitesurvey.ui.planning.assisted.DefaultAssistedPlanningController;
import com.sellenia.sitesurvey.ui.planning.channel.ChannelPlanningController;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.progress.ProgressDialog;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisPlugin;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisRenameController;
import com.sellenia.sitesurvey.ui.referencepoint.DefaultAlignmentRenameAxisController;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.sitesurvey.ui.selection.PositionSelector;
import com.sellenia.sitesurvey.ui.survey.ActiveSurveyRouteMode;
import com.sellenia.sitesurvey.ui.survey.ActiveSurveySelection;
import com.sellenia.sitesurvey.ui.survey.LockedSurveys;
import com.sellenia.sitesurvey.ui.survey.SamplingSurveyDurationSelection;
import com.sellenia.sitesurvey.ui.survey.SurveyDataPlugin;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.survey.inspection.DefaultSurveyInspector;
import com.sellenia.sitesurvey.ui.survey.inspection.InspectorSiteSurveyController;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.sitesurvey.ui.survey.sinspector.DefaultInspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorAllComponentsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorControllerFromLiveData;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorControllerFromSurvey;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.ToggleInspectorModel;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkPlugin;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkPopupMenuContributor;
import com.sellenia.sitesurvey.ui.througput.ActiveThroughputSelection;
import com.sellenia.sitesurvey.ui.wall.EnableBetaFeaturesSelection;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.sitesurvey.util.LoggingUncaughtExceptionhandler;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.updatecheck.EssUpdateCheckSelection;
import com.sellenia.ui.updatecheck.LegacyAdapterWarning;
import com.sellenia.ui.updatecheck.SidekickFirmwareUpdateCheckSelection;
import com.sellenia.ui.util.ApplicationLockedState;
import com.sellenia.ui.welcome.advert.AdvertService;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.support.CoverageToolBehaviour;
import com.sellenia.support.ApCoverageController;
import com.sellenia.support.WorkSpace;
import com.sellenia.support.WorkspaceSwitcher;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.support.TrackLayerState;
import com.sellenia.support.CompositeProblemLister;
import com.sellenia.support.ProblemLister;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.UndoManager;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.DefaultApColorSettings;
import com.sellenia.support.SimulatedRadioSynchronizer;
import com.sellenia.support.MeasurementSpecifications;
import com.sellenia.support.SurveyMeasurementSpecs;
import com.sellenia.support.MeasurementSelection;
import com.sellenia.support.AccessPointGroupSelection;
import com.sellenia.support.ThreeDeeModeController;
import com.sellenia.support.CableNetworkEditor;
import com.sellenia.support.CapacityRequirementService;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.AttenuationAreaTypeManager;
import com.sellenia.support.FloorManager;
import com.sellenia.support.DefaultBuildingService;
import com.sellenia.support.SurveyManager;
import com.sellenia.support.SurveyCommandTracker;
import com.sellenia.support.WallService;
import com.sellenia.support.ActiveSurveyManager;
import com.sellenia.support.DefaultActiveSurveyManager;
import com.sellenia.support.InterfererService;
import com.sellenia.support.AlignmentAxisManager;
import com.sellenia.support.MapImportService;
import com.sellenia.support.MapService;
import com.sellenia.support.MapNoteRemover;
import com.sellenia.support.DefaultAssociationSource;
import com.sellenia.support.AssociationSource;
import com.sellenia.support.MacOsAssociationMonitor;
import com.sellenia.support.AssociationPingTargetProvider;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.support.WindowsAssociationMonitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.collections.ListChangeListener;

/**
 * Every field is assigned once, in the constructor or at its declaration, except the two inspector
 * controllers. Construction order is therefore the main rule to keep when changing this class: a
 * field read before its assignment is simply null.
 */
public class SiteSurveyApplication {
    
    /**
     * Static, so the logging uncaught exception handler can be given this application's
     * description without any instance of this class existing. It is typed as the handler's
     * ApplicationDescription and points at the single SiteSurveyApplicationDescription instance.
     */
    public static final LoggingUncaughtExceptionhandler.ApplicationDescription APPLICATION_DESCRIPTION = SiteSurveyApplicationDescription.INSTANCE;

    /**
     * Each kind of background work gets one named thread. Tasks of one kind run one at a time in
     * submission order, and the threads are static, so every instance of this class shares them.
     */
    private final static ExecutorService liveRequirementsExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("Live Requirements"));
    /**
     * Given only to the channel planning controller. Because it is a separate thread from
     * planningExecutor, a channel planning run never queues behind auto-planning work, and the
     * reverse.
     */
    private final static ExecutorService channelPlanningExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("ChannelPlanning"));
    /**
     * Given only to the auto-planning controller, which therefore runs its planning tasks one at a
     * time on this thread.
     */
    private final static ExecutorService planningExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("Planning"));
    /**
     * Public and shared: the default task service and the map import service both submit to this
     * one thread.
     */
    public final static ExecutorService taskExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("TaskThread"));

    /**
     * Key of the recently used list that remembers directories used for note images.
     */
    private static final String NOTE_IMAGE_DIRECTORIES = "Note Image Directories";

    /**
     * Taken from the module and only handed out through getDomainExecutor. The access point plugin
     * asks the module for its domain executor again instead of reading this field.
     */
    private final Executor domainExecutor;
    /**
     * Taken from the module's configuration resource. Nothing in this class reads it after
     * construction; it is only handed out by getAntennaTypeSource.
     */
    private final AntennaTypeSource antennaTypeSource;

    /**
     * Receives scans as a sink of the scanning source and events as a listener of the interference
     * detection manager. Its recording builder and recording state are read later by the active
     * survey manager.
     */
    private final SurveyRecorder surveyRecorder;

    /**
     * Held as the concrete DefaultProjectService so the constructor can add hooks, listeners and
     * the tool context. getProjectService exposes it only as ProjectService.
     */
    private final DefaultProjectService projectService;

    /**
     * Built as a MapImportService but typed as MapService. It is given the heatmap system by
     * setter, after that system exists.
     */
    private final MapService mapService;
    private final ImageManager imageManager;
    /**
     * The one domain instance. Nearly every service, plugin and controller here reads its
     * repositories from it, so they all work on the same project data.
     */
    private final SiteSurveyDomain domain;
    private final TimeSource timeSource;

    private final LengthUnitSetting lengthUnitSelection;
    private final EnableBetaFeaturesSelection enableBetaFeaturesSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final DefaultApColorSettings defaultApColorSelection;
    private final EssUpdateCheckSelection updateCheckSelection;
    private final SidekickFirmwareUpdateCheckSelection sidekickFirmwareUpdateCheckSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final AutoLocateAPsSelection autoLocateAPsSelection;
    private final SamplingSurveyDurationSelection samplingSurveyDurationSelection;
    private final StartWithEmptyVisualizationSelection startWithEmptyVisualizationSelection;

    /**
     * Supplied by the caller. The constructor adds two sinks to it, the survey recorder first and
     * the live requirements controller later, and the live inspector controller reads from it too.
     */
    private final DelegatingScanningSource scanningSource;
    /**
     * Package-private and final, yet null for most of the constructor. The visualization control
     * wrapper given to the project service therefore checks it on every call instead of capturing
     * it once.
     */
    final HeatmapSystem heatmapSystem;
    private final MapViewModel mapViewModel;
    private final MeasurementSelectionModel measurementSelectionModel;
    private final ProgressReportingWorker worker;
    /**
     * One undo manager shared by the access point service, project service, map import, planning
     * controllers, plugins and handle system, so all of their edits share one history.
     * getCommandExecutor exposes it only as CommandHistory.
     */
    private final UndoManager commandExecutor;
    private final JfxPopupMenuBuilder popupMenuBuilder;
    /**
     * A composite lister built by createProblemDetector, and only handed out by its getter.
     */
    private final ProblemLister projectProblemDetector;

    private final SurveyInspector surveyInspector;
    private final ScaleMeter scaleMeter;
    private final MapCoordinateModel mapCoordinateModel;
    private final MapModel mapModel;
    private final ToolSystem toolSystem;
    private final ScanningStatus scanningStatus;
    /**
     * Shared by the heatmap system, the planning controllers, live requirements and both on-screen
     * inspector controllers. The reporting inspector works on its own RequirementsService over the
     * same repository.
     */
    private final RequirementsService requirementsService;
    private final AccessPointEditor accessPointService;
    private final InterfererService interfererService;
    private final FloorManager buildingService;
    /**
     * A single TrackLayerState. The survey inspector, the survey route plugin, the survey data
     * plugin and the inspector plugin all get this same instance, so they share one track
     * visibility state.
     */
    private final TrackLayerState surveyVisibilityModel;
    private final AlignmentAxisManager alignmentAxisModel;
    private final ThreeDeeModeController threeDeeMode;
    private final WallService wallService;
    private final CableNetworkEditor cableService;
    private final AttenuationAreaTypeManager attenuationAreaService;
    private final MapNoteRemover mapNoteService;
    private final SurveyCommandTracker surveyBookmarkService;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final AccessPointPositionEstimator accessPointPositionEstimator;
    private final AdjustableGranularityPolicy granularityPolicy;
    private final TemplateReportService templateReportService;
    private final ReportService reportService;
    private final LiveRequirementsController liveRequirementsController;
    private final ScanningService scanningService;
    private final TaskService taskService;
    private final WlanAdapterService wlanAdapterService;
    private final AlignmentAxisRenameController alignmentAxisRenameController;
    private final SurveyManager surveyService;
    private final RecentlyUsedFilesManager recentlyUsedFilesManager;
    private final RecentlyUsedProjectsManager recentlyUsedProjectsManager;
    private final SurveyMapScrollingSelection scrollingSelection;

    private final AutoPlanningController planningController;

    private final ChannelPlanningController channelPlanningController;

    private final CapacityRequirementService capacityRequirementService;
    private final CiscoWcsDataService ciscoWcsDataService;
    private final DataPointSource dataPointSource;

    private final ActiveSurveySelection surveySelection;
    private final ActiveThroughputSelection throughputSelection;

    private final PluginManager pluginManager;
    private final AssistedPlanningController assistedPlanningController;
    private final AssociationSource associationMonitor;
    private final ActiveSurveyManager activeSurveyManager;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final ActiveSurveyRouteMode activeSurveyRouteMode;
    private final MapImageExportService mapImageExportService;

    /**
     * The toggle model handed out by getProxyInspectorModel. Its active model is set to the survey
     * data model on the JavaFX thread at the end of construction, not during it.
     */
    private final ToggleInspectorModel proxyInspectorModel;
    private final InspectorModel liveDataInspectorModel;
    private final InspectorModel surveyDataInspectorModel;

    private final LegendModel legendModel;

    private final SurveyBookmarkReportingSystem surveyBookmarkReportingSystem;
    private final InspectorControllerFromSurvey reportingSurveyInspectorController;
    private final EssNotificationService essNotificationService;
    private final UserSettings userSettings;

    private final SystemSettings systemSettings;
    private final SystemFlags systemFlags;
    private final WorkspaceSwitcher workSpaceController;
    private final InspectorMarkerModel inspectorMarkerModel;
    private final HandleSystemProxy handleSystemProxy;
    private final InterferenceDetectionManager interferenceDetectionManager;
    private final CapacitySettingsManager networkCapacitySettingService;
    public final SnapperController snapperController;
    /**
     * Starts false, and this class never writes it itself. It is passed to the heatmap builder,
     * and callers only see it through shouldDisableMenuJfx.
     */
    private final ReadOnlyBooleanWrapper shouldDisableMenuJfx = new ReadOnlyBooleanWrapper(false);
    private final LockedSurveys lockedSurveys;
    private final ApCoverageController accessPointCoveragePerimeterController;
    private final CloudService cloudService;
    private final NoteImageHandler noteImageHandler;
    private final ApplicationScanningState applicationScanningState;
    private final AlignmentAxisRepository alignmentAxisRepository;
    private final ReportingHooks analyticsService;
    private final ProjectHistoryService projectHistoryService;
    private final ViewOffsetManager viewOffsetManager;
    private final ApplicationLockedState applicationLockedState;
    private final LegacyAdapterWarning legacyAdapterWarning;
    private final UserDefinedAreaSelectionService areaSelectionService;
    private final SurveyMeasurementSpecs surveyGroupService;

    /**
     * Not final because both controllers are assigned inside the JavaFX runnable at the end of the
     * constructor.
     */
    private InspectorControllerFromSurvey surveyInspectorController;
    private InspectorControllerFromLiveData liveSurveyInspectorController;
    /**
     * Created and loaded last in the constructor, so its adverts are loaded before the constructor
     * returns.
     */
    private final AdvertService advertService;

    /**
     * scanningSystem and dependencyModule are not stored. The constructor only takes the scanning
     * status, the scanning state and the scanner service from the former, and hands the whole
     * scanning system only to the Windows association monitor.
     */
    public SiteSurveyApplication(
            final TimeSource timeSource,
            final ScanningSystem scanningSystem,
            JfxPopupMenuBuilder popupMenuBuilder,
            SiteSurveyApplicationModule dependencyModule,
            UserSettings userSettings,
            SystemSettings systemSettings,
            CurrentDisplaySettings currentDisplaySettings,
            SystemFlags systemFlags,
            EssNotificationService essNotificationService,
            UserIdentificationProvider userIdentificationProvider, CloudService cloudService, ReportingHooks analyticsService, LegacyAdapterWarning legacyAdapterWarning, DelegatingScanningSource scanningSource) {
        // Stored first but used for nothing else here; it is only handed out by
        // getEssNotificationService.
        this.essNotificationService = essNotificationService;

        // One executor backs both progress workers created below, so heatmap work and report work
        // run through the same executor.
        final Executor visualizationExecutor = dependencyModule.getVisualizationExecutor();

        // Read from the module once here. Only getDomainExecutor returns this copy.
        this.domainExecutor = dependencyModule.getDomainExecutor();

        this.antennaTypeSource = dependencyModule.getConfigurationResource().getAntennaTypeSource();

        // Both recently used managers share this files manager. The note image handler later reads
        // its list stored under NOTE_IMAGE_DIRECTORIES.
        this.recentlyUsedFilesManager = new RecentlyUsedFilesManager();
        // Built on the files manager above, so the two managers must be created in this order.
        this.recentlyUsedProjectsManager = new RecentlyUsedProjectsManager(recentlyUsedFilesManager);
        // Backed by the static taskExecutor, so every instance shares its one thread.
        this.taskService = new DefaultTaskService(taskExecutor);
        // Read once from the scanning system and kept. The survey route plugin receives this same
        // status object.
        this.scanningStatus = scanningSystem.getScanningStatus();
        // One scale meter is shared by the scale plugin and the access point plugin, both of which
        // get it through getScaleMeter.
        this.scaleMeter = new ScaleMeter();
        // Kept for the tool system, which is built with it, and for getPopupMenuBuilder.
        this.popupMenuBuilder = popupMenuBuilder;

        // This worker drives the heatmap system. addProgressListener, waitUntilWorkerDone and
        // getWorker all refer to it, not to the report worker.
        this.worker = new DefaultProgressReportingWorker(visualizationExecutor);
        // Separate worker for reports; only this one reports to the progress dialog
        final ProgressReportingWorker reportWorker = new DefaultProgressReportingWorker(visualizationExecutor);
        // The dialog listener is attached before the report worker is handed to the report
        // service, so progress from every report run reaches the dialog.
        reportWorker.addListener(ProgressDialog.createProgressListener());

        this.timeSource = timeSource;
        // Created early because most services below take it in their constructors. Its
        // visualization control can only be set much later, once the heatmap system exists.
        this.commandExecutor = new UndoManager();

        // Read from the scanning system and later passed to the active survey manager.
        this.applicationScanningState = scanningSystem.getApplicationScanningState();

        // A fresh ScanningService, shared by the survey recorder and the live inspector
        // controller.
        this.scanningService = new ScanningService();
        this.analyticsService = analyticsService;
        // The domain is created before any service because nearly every constructor that follows
        // reads a repository from it.
        this.domain = new DefaultSiteSurveyDomain();
        // Analytics sees the domain before any service is built on it. The access point service
        // and the tool system are reported to it the same way, right after each is created.
        this.analyticsService.onDomain(domain);
        // The switcher's workspace model is shared by the marker model, the survey inspector, the
        // tool system and the live inspector controller.
        this.workSpaceController = new WorkspaceSwitcher(new WorkspaceModel(), analyticsService);
        this.legacyAdapterWarning = legacyAdapterWarning;
        // Built on the device profile repository, so it needs the domain. Its adapter selection is
        // later read by the coverage controller, the view offset manager, both inspector models
        // and the inspector controllers.
        this.wlanAdapterService = new WlanAdapterService(this.domain.getDeviceProfileRepository());

        // Stored only after the domain exists, but nothing earlier reads it, so its position among
        // these assignments does not matter.
        this.scanningSource = scanningSource;

        // One image manager, shared by the project service and the map import service.
        this.imageManager = new DefaultImageManager();
        this.mapCoordinateModel = new MapCoordinateModel();
        // getActiveMapSelection reads mapCoordinateModel, so the coordinate model must be created
        // first.
        this.mapModel = new MapModel(domain.getMapRepository(), getActiveMapSelection(), Optional.empty(), dependencyModule.getUiExecutor());
        // The coordinate model follows the map model's transform, which exists only once the map
        // model does.
        mapCoordinateModel.bindTo(mapModel.getMapTransformModel());
        // The handler is not kept in a field. Its constructor result is discarded, so whatever it
        // does has to be set up inside that constructor.
        new MapTransformHandler(domain.getMapRepository(), mapModel);
        // One selection instance is shared by the visualization state and the heatmap system.
        ExtrapolationModeSelection extrapolationModeSelection = new ExtrapolationModeSelection(getInitialExtrapolationMode());

        // Built early with only the domain and the presentation model. Its area, hole and
        // attenuation layer controllers are added after the plugins exist, and cleanup disposes
        // it.
        this.snapperController = new SnapperController(domain, mapCoordinateModel.getMapPresentationModel());

        // Walls follow the active map selection, which the coordinate model already provides at
        // this point.
        this.wallService = new WallService(
                domain.getWallPointRepository(),
                domain.getWallTypeRepository(),
                domain.getWallSegmentRepository(),
                mapCoordinateModel.getActiveMapSelection()
        );
        // Kept as mapNoteService and exposed through getPictureNoteService. The map deletion
        // service, edit services, map note plugin and crop plugin all get this instance.
        this.mapNoteService = new MapNoteRemover(domain.getNoteContainerRepository());

        // The requirements service the on-screen parts share. It has to exist before the capacity
        // related area service, which reads it through its getter.
        this.requirementsService = new RequirementsService(domain.getRequirementsRepository());

        // getRequirementsService returns the field, so requirementsService has to be assigned
        // before this call.
        this.capacityRelatedAreaService = new CapacityRelatedAreaService(
                domain.getCapacityRelatedAreaRepository(),
                domain.getUsageProfileRepository(),
                domain.getApplicationProfileRepository(),
                domain.getDeviceProfileRepository(),
                domain.getMapRepository(),
                domain.getCoverageAreaRepository(),
                domain.getRequirementsRepository(),
                domain.getUserDefinedAreaItemRepository(),
                getRequirementsService()
        );

        // Built from the attenuation area and type repositories. The edit services, the
        // attenuation area plugin and its settings view all get this instance.
        this.attenuationAreaService = new AttenuationAreaTypeManager(
                domain.getAttenuationAreaRepository(),
                domain.getAttenuationAreaTypeRepository()
        );

        // Built by a factory method from the whole domain, not from named repositories.
        this.cableService = CableNetworkEditor
                .create(domain);

        // getSurveyRepository reads through the domain, which is already assigned. This tracker is
        // handed out as getSurveyBookmarkService and given to the bookmark popup contributor.
        this.surveyBookmarkService = new SurveyCommandTracker(
                commandExecutor, getSurveyRepository());

        // The interferer service is later synced with the handle system, after the handle proxy
        // gets its delegate.
        this.interfererService = new InterfererService(domain.getInterfererRepository());

        this.userSettings = userSettings;
        this.systemSettings = systemSettings;
        this.systemFlags = systemFlags;
        // A fresh route mode, used by the survey route plugin and handed out by
        // getActiveSurveyRouteMode.
        this.activeSurveyRouteMode = new ActiveSurveyRouteMode();

        // Each selection from here down is built on the caller's user settings. The two
        // update-check selections also read the system flags.
        this.lengthUnitSelection = new LengthUnitSetting(userSettings);
        this.enableBetaFeaturesSelection = new EnableBetaFeaturesSelection(userSettings);
        this.txPowerUnitSelection = new PowerUnitSetting(userSettings);
        this.defaultApColorSelection = new DefaultApColorSettings(userSettings);
        this.updateCheckSelection = new EssUpdateCheckSelection(userSettings, systemFlags);
        this.sidekickFirmwareUpdateCheckSelection = new SidekickFirmwareUpdateCheckSelection(userSettings, systemFlags);
        this.autoLocateAPsSelection = dependencyModule.getAutoLocateAPsSelection();
        this.samplingSurveyDurationSelection = dependencyModule.getSamplingSurveyDurationSelection();
        this.startWithEmptyVisualizationSelection = dependencyModule.getStartWithEmptyVisualizationSelection();
        this.currentDisplaySettings = currentDisplaySettings;
        // The legend model reads the same display settings object that the project service,
        // heatmap system and map view model receive.
        this.legendModel = new LegendModel(currentDisplaySettings);
        // getActiveMapSelection and getLengthUnitSelection read fields, so mapCoordinateModel and
        // lengthUnitSelection must be set before this line.
        this.buildingService = new DefaultBuildingService(domain, getActiveMapSelection(), getLengthUnitSelection());
        // Stored before the project history service exists; that service is handed to it by setter
        // further down.
        this.cloudService = cloudService;

        // Shared by the access point service and the measurement selection model, and handed out
        // as getSurveyGroupService.
        this.surveyGroupService = new SurveyMeasurementSpecs(domain.getSurveyRepository());
        // The regulatory domain selection is read from the module directly because the
        // regulatoryDomainSelection field is not assigned yet. Both come from the same module
        // getter.
        this.accessPointService = new AccessPointEditor(
                domain.getAccessPointRepository(),
                domain.getAntennaTypeRepository(),
                this.commandExecutor,
                this.domain.getSurveyRepository(),
                dependencyModule.getRegulatoryDomainSelection(),
                domain.getAccessPointMeasurementIdCache(),
                domain.getBleDeviceMeasurementIdCache(),
                surveyGroupService,
                domain.getSurveyGroupRepository(),
                domain.getProjectInformationController());
        // Ties access point colour to the default colour setting built from user settings above.
        accessPointService.bindColor(defaultApColorSelection);
        // Reported to analytics as soon as it exists, before any setter completes its wiring.
        analyticsService.onAccessPointService(accessPointService);
        // The synchronizer is registered and then not kept in any field.
        new SimulatedRadioSynchronizer(accessPointService).register();
        // Built with an empty Optional as its third argument. The same estimator goes to the
        // access point service, the project service and the survey recorder.
        accessPointPositionEstimator = new AccessPointPositionEstimator(
                domain.getSurveyRepository(),
                domain.getAccessPointRepository(),
                Optional.empty()
        );
        // The estimator is created after the service that uses it, so it is supplied by setter.
        // The same instance also goes to the project service and the survey recorder.
        accessPointService.setPositionEstimator(accessPointPositionEstimator);

        // It needs the WLAN adapter service, so it is built after that service. The project
        // service, planning controllers, visualization updater and an opened-project listener all
        // use it.
        this.capacityRequirementService = new CapacityRequirementService(
                domain.getCapacityRequirementRepository(),
                domain.getDeviceClassRepository(),
                domain.getApplicationProfileRepository(),
                domain.getMapRepository(),
                domain.getCoverageAreaRepository(),
                domain.getHoleInFloorRepository(),
                wlanAdapterService,
                domain.getDeviceProfileRepository(),
                domain.getUsageProfileRepository());
        // Built over the network capacity settings and access point repositories. The project
        // service, visualization state, heatmap updater and both planning controllers all get this
        // instance.
        this.networkCapacitySettingService=new CapacitySettingsManager(domain.getNetworkCapacitySettingsRepository(),domain.getAccessPointRepository());

        // The survey manager gets the access point service and six id caches from the domain. Its
        // filtered survey repository later feeds the survey inspector and two plugins.
        this.surveyService = new SurveyManager(
                domain.getSurveyRepository(),
                domain.getSurveyGroupRepository(),
                this.accessPointService,
                this.domain.getAccessPointMeasurementIdCache(),
                this.domain.getBleDeviceMeasurementIdCache(),
                this.domain.getScanDeviceInformationIdCache(),
                this.domain.getScanningUnitIdCache(),
                this.domain.getBleAdapterInformationIdCache(),
                this.domain.getSpectrumAnalyzerInformationIdCache());

        // Built over the project history repository and the project information controller, then
        // handed to the cloud service and the project service.
        this.projectHistoryService = new ProjectHistoryService(domain.getProjectHistoryRepository(), domain.getProjectInformationController());
        // The cloud service receives history by setter because it was created by the caller,
        // before this service existed.
        this.cloudService.setProjectHistoryService(this.projectHistoryService);
        // heatmapSystem is built further down and itself needs projectService, so the project
        // service gets a wrapper that looks up heatmapSystem on every call instead of the heatmap
        // system itself.
        this.projectService = new DefaultProjectService(
                this.domain,
                this.mapCoordinateModel.getActiveMapSelection(),
                this.imageManager,
                this.wallService,
                this.attenuationAreaService,
                this.accessPointService,
                this.interfererService,
                this.commandExecutor,
                this.taskService,
                this.wlanAdapterService,
                this.accessPointPositionEstimator,
                this.buildingService,
                this.capacityRequirementService,
                this.networkCapacitySettingService,
                dependencyModule.getConfigurationResource(),
                currentDisplaySettings,
                this.surveyService, capacityRelatedAreaService, projectHistoryService, userIdentificationProvider, this.analyticsService, JavaFXUtil.getJavaFxInvokeLaterExecutor(), createVisualizationControlWrapperForHeatmapSystem(), requirementsService);
        // The access point service and the project service each need the other. The project side
        // is supplied by setter once both exist.
        this.accessPointService.setActiveProject(projectService);
        // A single LockedSurveys instance shared by the project closing hooks, the route plugin
        // and both survey inspector controllers.
        this.lockedSurveys = new LockedSurveys();
        // Registered as a closing hook, so the project service calls into it when a project
        // closes.
        projectService.addProjectClosingHook(lockedSurveys);
        // When a project opens, the capacity related area service updates through a listener that
        // also holds the capacity requirement service.
        this.projectService.addProjectOpenedListener(capacityRelatedAreaService.createUpdateListener(capacityRequirementService));

        // Windows and macOS each get a platform monitor; any other OS gets
        // DefaultAssociationSource. The same monitor feeds the recorder, the ping targets, live
        // requirements and the live inspector.
        if(OS.isWindows()){
            // The Windows monitor receives the whole scanning system; the macOS monitor below only
            // gets its scanner service.
            this.associationMonitor = new WindowsAssociationMonitor(dependencyModule.getWifiSystem(), scanningSystem);
        }else if(OS.isMacOS()){
            this.associationMonitor = new MacOsAssociationMonitor(dependencyModule.getWifiSystem(), scanningSystem.getScannerService());
        }else {
            // Used on every other OS and built with no arguments.
            this.associationMonitor = new DefaultAssociationSource();
        }

        // One builder is shared by the spectrum listener, the survey recorder and, through
        // getRecordingBuilder, the active survey manager.
        DefaultRecordingBuilder recordingBuilder = new DefaultRecordingBuilder(timeSource);

        // Provided by the module, yet cleanup disposes it.
        this.interferenceDetectionManager = dependencyModule.getInterferenceDetectionManager();

        // Registered on the shared SIDEKICK instance. The listener captures the local recording
        // builder, which is the same builder passed to the survey recorder below.
        Sidekick.SIDEKICK.addSpectrumListener(new SpectrumListener() {
            // Counts spectra dropped since the last one forwarded. Each listener instance has its
            // own count.
            private int counter = 0;
            // Sidekick 2 connection is checked on every call, so the one-in-eight filter turns on
            // and off with the connection.
            @Override
            public void newSpectrum(final EspSpectrumAnalyzer analyzer, final Spectrum spectrum) {
                // While a Sidekick 2 is connected, only every eighth spectrum is passed on.
                if(Sidekick.SIDEKICK.isSk2Connected() && ++counter < 8) {
                    // Trace with a Sidekick 2 connected: calls one to seven raise the counter to 1
                    // through 7 and return here, and the eighth raises it to 8, fails the test and
                    // is forwarded. Without a Sidekick 2 the && stops before the increment.
                    return;
                }

                // Resetting here starts the next group of eight. It also resets while no Sidekick
                // 2 is connected, so a later connection starts counting from zero.
                counter = 0;

                // The recording builder is only updated on the JavaFX thread, never on the thread
                // that delivers spectra.
                Platform.runLater(() ->
                        recordingBuilder.newSpectrum(analyzer.getInformation(), spectrum));
            }
        });
        // The recorder needs the project service, the position estimator, the association monitor
        // and the user identification provider, so it comes after all of them.
        this.surveyRecorder = new SurveyRecorder(
                domain.getSurveyRepository(),
                recordingBuilder,
                projectService,
                accessPointService,
                interfererService,
                accessPointPositionEstimator, scanningService, associationMonitor, userIdentificationProvider);

        // Forwards every survey recording state change to the Sidekick.
        this.surveyRecorder.getActiveSurveyRecordingState().stateProperty().addListener((observable, oldState, newState) -> {
            // Runs on whichever thread changes the recording state, and passes only the new state.
            Sidekick.SIDEKICK.recordingStateChanged(newState);
        });

        // The scanning source feeds the recorder; the live requirements controller is added as a
        // second sink further down.
        this.scanningSource.addSink(this.surveyRecorder);
        // The recorder also listens for interference detection events.
        this.interferenceDetectionManager.addListener(surveyRecorder);

        // The same repository is used for the alignment axis model below and later for the crop
        // plugin.
        this.alignmentAxisRepository = domain.getAlignmentAxisRepository();
        // Alignment axes follow the active map selection and read buildings and floors.
        this.alignmentAxisModel = new AlignmentAxisManager(
                domain.getAlignmentAxisRepository(),
                domain.getBuildingRepository(),
                mapCoordinateModel.getActiveMapSelection(),
                domain.getFloorRepository());
        // Built only to be given to the map import service. It takes the rail model and most
        // services created so far, so it must come after them.
        DefaultMapDeletionService mapDeletionService = new DefaultMapDeletionService(domain.getMapRepository(),
                domain.getRailModel(),
                wallService,
                cableService,
                mapNoteService,
                buildingService,
                alignmentAxisModel,
                surveyService,
                accessPointService,
                domain.getCoverageAreaRepository(),
                domain.getAttenuationAreaRepository(),
                domain.getHoleInFloorRepository(),
                domain.getCapacityRelatedAreaRepository());
        // The import service receives both the shared task service and the taskExecutor behind it,
        // along with the undo manager and the length unit setting.
        this.mapService = new MapImportService(
                domain.getMapRepository(),
                this.wallService,
                this.mapCoordinateModel.getActiveMapSelection(),
                this.imageManager,
                mapDeletionService, projectService, taskService, taskExecutor, commandExecutor, lengthUnitSelection, analyticsService, systemSettings);

        // createProblemDetector reads the domain, which is already set here.
        this.projectProblemDetector = createProblemDetector();
        // Built in its enabled form over the building service. The visualization initialization
        // mode, the heatmap system and analytics work from this controller.
        this.threeDeeMode = ThreeDeeModeController.createEnabled(buildingService);
        // Taken from the module; the visualization state and heatmap system receive this same
        // policy.
        this.granularityPolicy = dependencyModule.getGranularityPolicy();
        // The field is assigned only now, although the access point service got the same module
        // value earlier.
        this.regulatoryDomainSelection = dependencyModule.getRegulatoryDomainSelection();

        // The active survey selection comes from the module. Its active surveys list drives the
        // handle selection listener that is set up later.
        this.surveySelection = dependencyModule.getActiveSurveySelection();
        this.throughputSelection = dependencyModule.getActiveThroughputSelection();
        // Built on user settings and read by the survey route plugin through
        // getSurveyMapScrollingSelection.
        this.scrollingSelection = new SurveyMapScrollingSelection(userSettings);
        // The group selection gets a translated name, a translated HTML description and the
        // untranslated form of that same description key.
        this.measurementSelectionModel = new MeasurementSelectionModel(
                accessPointService.getFilterHolder(),
                accessPointService.getMeasurementFilter(),
                accessPointService.getBleMeasurementFilter(),
                new AccessPointGroupSelection(
                        surveyGroupService.getAccessPointSpecification(),
                        surveyGroupService.getBleSpecification(),
                        accessPointService.getRadioGroup(),
                        Messages.getString("AccessPointService.SelectedAccessPointsSelectionName"),
                        Messages.getString("AccessPointService.SelectedAccessPointsHtmlDescription"),
                        Messages.getUntranslatedString("AccessPointService.SelectedAccessPointsHtmlDescription")),
                accessPointService,
                surveyService,
                surveyGroupService);
        // Same setter pattern: the selection model is built from the access point service and then
        // handed back to it.
        accessPointService.setMeasurementSelectionModel(measurementSelectionModel);
        // Listening here keeps the measurement selection in step with recordings as they are made.
        this.surveyRecorder.addSurveyRecordingListener(measurementSelectionModel);

        // Created without a delegate. The real handle system needs the plugin manager, so it is
        // set only after the plugins exist. Everything given the proxy before then holds the
        // proxy, not the handle system.
        this.handleSystemProxy = new HandleSystemProxy();

        // Gets the handle proxy while it still has no delegate, and holds the proxy.
        this.areaSelectionService = new DefaultUserDefinedAreaSelectionService(
                handleSystemProxy,
                capacityRelatedAreaService,
                getActiveMapSelection());

        // The initialization mode reads the 3D mode, so it comes after threeDeeMode.
        VisualizationInitializationMode visualizationInitializationMode = new VisualizationInitializationMode(threeDeeMode);

        // Built before the heatmap system, which receives it. It gets the active measurement
        // selection proxy rather than a fixed selection, so later selection changes reach it.
        VisualizationState visualizationState = new VisualizationState(this.domain,
                visualizationInitializationMode,
                this.mapCoordinateModel,
                this.measurementSelectionModel.getActiveMeasurementSelectionProxy(),
                this.measurementSelectionModel.getSelectionUpdateSupport(),
                this.interfererService,
                this.requirementsService.getRequirementSelection(),
                this.granularityPolicy,
                extrapolationModeSelection,
                this.networkCapacitySettingService);

        // One Wi-Fi and one BLE provider, each shared by the heatmap input provider and the
        // heatmap system.
        RadioTechnologyUUIDDataProvider wiFiRadioTechnologyUUIDDataProvider = RadioTechnologyUUIDDataProviderUtil.createWifi(this.domain);
        RadioTechnologyUUIDDataProvider bleRadioTechnologyUUIDDataProvider = RadioTechnologyUUIDDataProviderUtil.createBle(this.domain);
        // Model service calls made by the heatmap input provider are routed to the JavaFX thread.
        ModelServiceFactory modelServiceFactory = JavaFXModelServiceFactory.delegateToJavaFXThread(visualizationState.getModelServiceFactory());
        // The default input provider reads the visualization state's data model initialization
        // state, so the state must exist first.
        final DefaultHeatmapInputProvider defaultInputProvider = new DefaultHeatmapInputProvider(this.domain, requirementsService, mapCoordinateModel, wiFiRadioTechnologyUUIDDataProvider, bleRadioTechnologyUUIDDataProvider, wlanAdapterService, modelServiceFactory, visualizationState.getVisualizationDataModelInitializationState());
        // The selector starts with the default provider. The same selector is given to the updater
        // and to the heatmap system.
        final HeatmapInputProviderSelector heatmapInputProviderSelector = new HeatmapInputProviderSelector(defaultInputProvider);
        // The updater fills two roles in the heatmap system, so it is passed twice.
        DefaultVisualizationUpdater visualizationUpdater = new DefaultVisualizationUpdater(this.domain, capacityRequirementService, networkCapacitySettingService, heatmapInputProviderSelector);

        // The first two arguments are lambdas, so each call reads the current measurement
        // selection from the proxy instead of one captured now.
        this.heatmapSystem = new DefaultHeatmapSystem(this.domain,
                () -> measurementSelectionModel.getActiveMeasurementSelectionProxy().getMeasurementSelection(),
                measurementSelectionModel::getActiveMeasurementSelectionProxy,
                mapCoordinateModel,
                interfererService,
                visualizationUpdater,
                visualizationUpdater,
                visualizationState,
                worker,
                new DefaultHeatmapBuilder(visualizationUpdater, shouldDisableMenuJfx),
                requirementsService,
                extrapolationModeSelection,
            wlanAdapterService,
            granularityPolicy,
            wiFiRadioTechnologyUUIDDataProvider,
            bleRadioTechnologyUUIDDataProvider,
            projectService,
            threeDeeMode,
            buildingService, heatmapInputProviderSelector, currentDisplaySettings, lengthUnitSelection, analyticsService, areaSelectionService);
        // Back-references that could not be passed in earlier because the heatmap system did not
        // exist yet.
        visualizationState.setHeatmapSystem(heatmapSystem);
        // Set by setter because this service was built before the heatmap system.
        heatmapSystem.setCapacityRelatedAreaService(capacityRelatedAreaService);
        // The map import service needed the heatmap system too, but was built before it.
        mapService.setHeatmapSystem(heatmapSystem);

        // Built after the heatmap system, which it takes. It is handed out only as
        // CoverageToolBehaviour.
        this.accessPointCoveragePerimeterController = new ApCoverageController(
            domain,
            buildingService,
            requirementsService,
            accessPointService,
            heatmapSystem,
            wlanAdapterService.getWlanAdapterSelection(),
            getActiveMapSelection(),
                getMapCoordinateModel().getMapPresentationModel());
        // The undo manager existed before the heatmap system, so its visualization control is set
        // only now.
        this.commandExecutor.setVisualizationControl(heatmapSystem.getVisualizationState());

        // Needs surveySelection, handleSystemProxy and commandExecutor, all of which are assigned
        // above.
        initSurveySelectionListener(this.handleSystemProxy);

        // Created after the heatmap system. The plugin manager receives it later as its map
        // visibility model.
        this.surveyVisibilityModel = new TrackLayerState();

        // The marker model reads the heatmap system, the map model, the access point service and
        // the workspace model, all assigned by now.
        this.inspectorMarkerModel = new DefaultMarkerModel(heatmapSystem, mapModel, accessPointService, workSpaceController.getWorkspaceModel());

        // The inspector reads only the filtered survey repository, so filtered-out surveys are not
        // among what it inspects.
        this.surveyInspector = new DefaultSurveyInspector(
                surveyService.getFilteredSurveyRepository(),
                mapCoordinateModel.getMapPresentationModel(),
                surveyVisibilityModel, surveySelection, inspectorMarkerModel, workSpaceController.getWorkspaceModel());

        // Reads the adapter selection option from the heatmap system, so it must come after it.
        this.viewOffsetManager = new ViewOffsetManager(wlanAdapterService.getWlanAdapterSelection(),
                scanningSystem.getScannerService(), domain.getSurveyRepository(), heatmapSystem.getVisualizationOptionsModel().getVisualizationOptionsView().getAdapterSelectionOption());

        // The rename controller records axis renames through the shared undo manager.
        this.alignmentAxisRenameController = new DefaultAlignmentRenameAxisController(commandExecutor);

        // Each planning controller gets its own DefaultTaskService and its own single-thread
        // executor rather than the shared task service.
        this.channelPlanningController = new ChannelPlanningController(accessPointService,
                analyticsService, requirementsService,
                domain, buildingService, projectService,
                capacityRequirementService, networkCapacitySettingService,
                regulatoryDomainSelection, new DefaultTaskService(),
                commandExecutor,
                channelPlanningExecutor,
                JavaFXUtil.getJavaFxInvokeLaterExecutor(),
                viewOffsetManager,
                getHeatmapSystem(),
                measurementSelectionModel);

        // Built after the channel planning controller because it takes that controller as an
        // argument.
        this.planningController = new AutoPlanningController(requirementsService, accessPointService, analyticsService, capacityRequirementService, networkCapacitySettingService, heatmapSystem, lengthUnitSelection, txPowerUnitSelection, domain, mapCoordinateModel.getActiveMapSelection(), buildingService, projectService, regulatoryDomainSelection, new DefaultTaskService(), commandExecutor, planningExecutor,
                JavaFXUtil.getJavaFxInvokeLaterExecutor(), capacityRelatedAreaService, systemSettings, heatmapSystem.getVisualizationState(), true, channelPlanningController);
        // It reads the building selection and the map service's active map selection through
        // getters, so the building and map services must already be assigned.
        this.assistedPlanningController = new DefaultAssistedPlanningController(accessPointService,
                this.getBuildingService().getBuildingSelection(), this.getMapService().getActiveMapSelection(), projectService, domain, heatmapSystem, requirementsService);
        // Gets its ping system from createPingSystem, which is called only here. cleanup shuts
        // this manager down.
        this.activeSurveyManager = new DefaultActiveSurveyManager(this.surveyRecorder.getRecordingBuilder(),
            createPingSystem(), new AssociationPingTargetProvider(associationMonitor), associationMonitor, this.surveyRecorder.getActiveSurveyRecordingState(), scanningSystem.getScannerService(), this.systemSettings, this.applicationScanningState);

        // Created before the plugin manager, which hands it to several plugins.
        this.noteImageHandler = new NoteImageHandler(getRecentlyUsedFilesManager().getList(NOTE_IMAGE_DIRECTORIES), commandExecutor);

        // A fresh locked state, only handed out by getApplicationLockedState.
        this.applicationLockedState = new ApplicationLockedState();
        // The plugin manager is built from this instance's fields and getters. Everything it reads
        // must already be assigned here: heatmap system, survey inspector, coverage controller,
        // survey recorder, planning controllers, note image handler, snapper controller and active
        // survey manager. Fields assigned after this call, such as toolSystem and mapViewModel,
        // are still null inside it.
        this.pluginManager = createInitializedPluginManager(surveyVisibilityModel,
                this.handleSystemProxy, this.alignmentAxisModel, heatmapSystem.getVisualizationState(),
                dependencyModule);

        // The snapper works on the area, hole and attenuation layers, which exist only once their
        // plugins are registered.
        snapperController.addAreaLayerController(pluginManager.getLayerController(CapacityRelatedAreaPlugin.CAPACITY_AREA_PLUGIN_ID));
        // Each lookup uses the ID of a plugin added inside createInitializedPluginManager.
        snapperController.addHoleLayerController(pluginManager.getLayerController(HoleInFloorPlugin.ID));
        snapperController.addAttenuationLayerController(pluginManager.getLayerController(AttenuationAreaPlugin.ID));

        // Built after the plugin manager, which it takes. Analytics and the project service then
        // get the tool system or its context.
        this.toolSystem = new ToolSystem(mapCoordinateModel, pluginManager, popupMenuBuilder, dependencyModule.getMouseEventExecutor(), this.workSpaceController.getWorkspaceModel());
        analyticsService.onToolSystem(toolSystem);
        // The project service was built long before the tool system, so it gets the tool context
        // by setter.
        this.projectService.setToolContext(this.toolSystem.getToolContext());
        // Static registration: the tool system of the most recently constructed application is the
        // one the proxy uses.
        ToolSystemProxy.setToolSystemProxy(this.toolSystem);
        // The handle system can be built only now because HandleSystemFactory reads the plugin
        // manager. The access point and interferer selection syncs below are set up after the
        // delegate is in place.
        this.handleSystemProxy.setDelegate(new HandleSystemFactory(this.commandExecutor, mapCoordinateModel, pluginManager, domain, getCableService(), snapperController).createHandleSystem());
        // The access point service syncs its selection through the handle proxy, which now has its
        // delegate.
        accessPointService.syncSelectionWithHandles(this.handleSystemProxy);

        // Interferer selection is synced the same way, through the same proxy.
        this.interfererService.syncSelectionWithHandles(this.handleSystemProxy);

        // The map view model is built from the plugin manager, so it comes after it.
        this.mapViewModel = new MapViewModel(this.mapCoordinateModel, pluginManager, currentDisplaySettings);

        // Uses its own single-thread executor and a throttling timer. cleanup calls its cleanup
        // method.
        this.liveRequirementsController = new LiveRequirementsController(requirementsService, wlanAdapterService, new DefaultThrottlingTimer(), liveRequirementsExecutor, JavaFXUtil.getJavaFxInvokeLaterExecutor(), associationMonitor, activeSurveyManager, viewOffsetManager);
        // The second sink on the scanning source, added after the survey recorder.
        this.scanningSource.addSink(this.liveRequirementsController);

        // The toggle model starts without an active model here; one is set on the JavaFX thread
        // below.
        this.proxyInspectorModel = new ToggleInspectorModel(wlanAdapterService.getWlanAdapterSelection(), viewOffsetManager, accessPointService);

        // Two models over the same view offset manager and access point service, separated only by
        // workspace: LIVE here, INSPECT below.
        this.liveDataInspectorModel = new DefaultInspectorModel(viewOffsetManager, this.accessPointService, WorkSpace.LIVE);
        this.surveyDataInspectorModel = new DefaultInspectorModel(viewOffsetManager, this.accessPointService, WorkSpace.INSPECT);
        // Recomputes the SSIDs shown as filtered in the survey data inspector whenever the
        // measurement filter changes. Radios are kept if they match the radio specification, then
        // their measurements if they match the access point measurement specification. The set
        // drops repeats, so two radios on SSID "Office" yield one entry. The property is always
        // written on the JavaFX thread, whichever thread fires the listener.
        accessPointService.getFilterHolder().addUpdateListener(() -> {
            MeasurementSelection selection = accessPointService.getFilterHolder().getMeasurementSelection();
            // An empty repository or a filter that matches nothing yields an empty set, and that
            // empty set is still written to the property.
            Set<String> ssids = accessPointService.getAccessPointRepository().measuredWifiRadios().filter(radio -> selection.getRadioSpecification().matches(radio))
                    .flatMap(MeasuredWifiRadio::accessPointMeasurements)
                    .filter(measurement -> selection.getApmSpecification().matches(measurement))
                    .map(r -> r.getNetwork().getSsid())
                    .collect(Collectors.toSet());
            // Collectors.toSet builds a new set on each run, and the lambda writes that set, so a
            // later change replaces it rather than altering it.
            JavaFXUtil.runLaterInJfxThread(() -> surveyDataInspectorModel.filteredSsidsProperty().set(ssids));
        });

        // Both inspector controllers are created on the JavaFX thread, so
        // getSurveyInspectorController and getLiveInspectorController can return null until this
        // runnable has run.
        JavaFXUtil.runLaterInJfxThread(() -> {
            // The survey data model becomes the active model first, before either controller is
            // created.
            this.proxyInspectorModel.setActiveModel(this.surveyDataInspectorModel);

            // Every object this controller takes was assigned before this runnable was posted. 250
            // is passed as a literal.
            this.liveSurveyInspectorController = new InspectorControllerFromLiveData(this.liveDataInspectorModel,
                    this.scanningSource, associationMonitor,
                    this.activeSurveyManager,
                    requirementsService, scanningService,
                    regulatoryDomainSelection,
                    timeSource, 250, interferenceDetectionManager);

            // Only the live controller is tied to the workspace model; the survey controller below
            // gets none.
            this.liveSurveyInspectorController.addWorkSpaceModel(workSpaceController.getWorkspaceModel());
            // Gets the same lockedSurveys as the route plugin and the project closing hook.
            this.surveyInspectorController = new InspectorControllerFromSurvey(surveyDataInspectorModel,
                    requirementsService,
                    regulatoryDomainSelection, lockedSurveys,
                    wlanAdapterService.getWlanAdapterSelection());
        });

        // Built over the map repository, and updated through the opened-project listener added
        // below.
        this.ciscoWcsDataService = new DefaultCiscoWcsDataService(domain.getMapRepository());
        // Measurements are first mapped by the positioning mapper over the domain and project
        // service, then filtered through the WCS access point matcher.
        this.dataPointSource = new FilteringMeasurementMapper(
                new PositioningAlgorithmMeasurementMapper(
                        getDomain(),
                        this.projectService),
                new WcsAccessPointMatcher(this.ciscoWcsDataService));
        // The listener is a method reference on the WCS service, so every project opening reaches
        // it.
        this.projectService.addProjectOpenedListener(ciscoWcsDataService::projectOpened);

        // The reporting inspector has its own model and its own RequirementsService over the same
        // repository, separate from the instances behind the on-screen inspectors.
        DefaultInspectorModel reportingSurveyInspectorControllerModel = new DefaultInspectorModel(viewOffsetManager, accessPointService);
        this.reportingSurveyInspectorController = new InspectorControllerFromSurvey(
                reportingSurveyInspectorControllerModel,
                new RequirementsService(domain.getRequirementsRepository()),
                dependencyModule.getRegulatoryDomainSelection(),
                this.lockedSurveys,
                this.wlanAdapterService.getWlanAdapterSelection());
        // The all-components view shares the reporting model with the reporting controller.
        InspectorAllComponentsView allComponentsView = new InspectorAllComponentsView(reportingSurveyInspectorControllerModel, viewOffsetManager);
        // Of the eight arguments, only the reporting inspector controller and the project service
        // are non-null.
        InspectorSiteSurveyController siteSurveyController = new InspectorSiteSurveyController(null, null, null, null, null, reportingSurveyInspectorController, projectService, null);
        // The bookmark reporting system pairs the reporting model with the controller just built,
        // and gets the view by setter below.
        this.surveyBookmarkReportingSystem = new SurveyBookmarkReportingSystem(reportingSurveyInspectorControllerModel, siteSurveyController);
        this.surveyBookmarkReportingSystem.setsInspectorAllComponentsView(allComponentsView);

        // Template reports use the bookmark reporting system and the UI executor from the module.
        this.templateReportService = new TemplateReportService(domain, accessPointService, heatmapSystem, projectService, requirementsService, surveyBookmarkReportingSystem, lengthUnitSelection, dependencyModule.getUiExecutor(), viewOffsetManager);
        // The only user of reportWorker, whose progress goes to the progress dialog.
        this.reportService = new ReportService(this.templateReportService, heatmapSystem, domain, reportWorker, measurementSelectionModel,
                lengthUnitSelection, this.txPowerUnitSelection, this.analyticsService);
        // Built last among the services, from getters that are all set by now.
        this.mapImageExportService = new MapImageExportService(getHeatmapSystem(),
                getActiveMapSelection(),
                getPluginManager(),
                getDomain(),
                getLengthUnitSelection(),
                dependencyModule.getUiExecutor(),
                accessPointService.getFilterHolder());

        // Trigger KotlinGroupingFactory initialization during startup
        KotlinGroupingFactory.getFactory();

        // Built from the system flags. Its adverts are loaded during construction, on the
        // constructing thread.
        this.advertService = new AdvertService(systemFlags);
        this.advertService.loadAdverts();
    }

    /**
     * Forwards visualization control calls to the heatmap system's visualization state once it exists.
     */
    private VisualizationControl createVisualizationControlWrapperForHeatmapSystem() {
        // heatmapSystem is final but still null until the constructor assigns it. The anonymous
        // class reads the field at call time, so any call made before then is ignored instead of
        // throwing.
        return new VisualizationControl() {

            @Override
            public void setShouldBlockVisualizationUpdatesForNoChanges(boolean shouldBlockVisualizationUpdatesForNoChanges) {
                // A call made while the field is null is dropped, not queued, and nothing replays
                // it once the field is set.
                if (heatmapSystem != null) {
                    heatmapSystem.getVisualizationState().setShouldBlockVisualizationUpdatesForNoChanges(shouldBlockVisualizationUpdatesForNoChanges);
                }
            }

            @Override
            public void setShouldBlockVisualizationUpdates(boolean shouldBlockVisualizationUpdates) {
                // getVisualizationState is looked up on each call, so every method reaches the
                // state the heatmap system currently returns.
                if (heatmapSystem != null) {
                    heatmapSystem.getVisualizationState().setShouldBlockVisualizationUpdates(shouldBlockVisualizationUpdates);
                }
            }

            @Override
            public void fireVisualizationChanged() {
                // Same null check; a fire before the heatmap system exists has no effect.
                if (heatmapSystem != null) {
                    heatmapSystem.getVisualizationState().fireVisualizationChanged();
                }
            }
        };
    }

    /**
     * Builds a new HandleSelector on each change of the active survey list and selects one handle
     * per survey id. Example: active surveys A, B and a second entry with A's id give handles for
     * A and B only, in that order.
     */
    private void initSurveySelectionListener(HandleSystem handleSystem) {
        // The change object is never inspected, so every change of any kind rescans the whole
        // active list.
        surveySelection.getActiveSurveys().addListener((ListChangeListener<Survey>) c -> {
            // A new selector is built on each change, with a polyline handle factory bound to the
            // shared undo manager.
            HandleSelector<Survey> handleSelector = new HandleSelector<>(handleSystem.getHandleSelection(), new SurveyPolyLineHandleFactory(commandExecutor));
            List<Survey> selectedSurveys = new ArrayList<>();
            // Ids are compared by equals and hashCode, so two survey objects with equal ids count
            // as one.
            Set<Object> foundSurveySetUuids = new HashSet<>();
            for(Survey survey : surveySelection.getActiveSurveys()){
                // The first entry with a given id wins; later entries with the same id are
                // skipped.
                if(foundSurveySetUuids.contains(survey.getId())){
                    continue;
                }

                selectedSurveys.add(survey);
                foundSurveySetUuids.add(survey.getId());
            }
            
            // Also runs with an empty list when no surveys are active, so the selector is still
            // called then.
            handleSelector.selectHandles(selectedSurveys);
        });
    }

    /**
     * Called once, from the constructor, while the active survey manager is built.
     */
    private PingSystem createPingSystem() {
        // Boolean.getBoolean reads a system property, so only -Dfake_ping=true (any letter case)
        // picks the mock. It takes precedence over the OS checks below.
        if (Boolean.getBoolean("fake_ping")) {
            return new MockPingSystem();
        }

        if (OS.isMacOS()) {
            // Chosen on macOS unless the fake_ping property is set.
            return new OSXPingSystem();
        }

        // Linux gets the mock too. Any OS not matched above falls through to DefaultPingSystem.
        if (OS.get().equals(OS.LINUX)) {
            return new MockPingSystem();
        }

        // Reached by Windows and by any OS that is neither macOS nor Linux, when fake_ping is
        // unset.
        return new DefaultPingSystem();
    }

    /**
     * Always HYBRID; no user or system setting is consulted.
     */
    private ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue getInitialExtrapolationMode() {
        return ExtrapolationModeEnumType.HYBRID;
    }

    /**
     * Runs inside the constructor. It reads fields through getters, so anything it touches must be
     * assigned before the call. It returns the manager with all plugins added and both popup
     * proxies given delegates.
     */
    private PluginManager createInitializedPluginManager(final TrackLayerState mapVisibilityModel,
                                                         final HandleSystemProxy handleSystemProxy,
                                                         final AlignmentAxisManager alignmentAxisModel,
                                                         final VisualizationControl visualizationControl,
                                                         SiteSurveyApplicationModule dependencyModule) {
        // These locals read the getters once at entry. Each one must already be non-null, or the
        // plugins built from it get null.
        final MapPresentationModel mapPresentationModel = getMapCoordinateModel().getMapPresentationModel();
        final SiteSurveyDomain domain = getDomain();
        final CommandHistory commandExecutor = getCommandExecutor();
        final SurveyInspector surveyInspector = getSurveyInspector();
        final HeatmapSystem heatmapSystem = getHeatmapSystem();
        final CoverageToolBehaviour apCoveragePerimeterController = getAccessPointCoveragePerimeterController();
        final SurveyRecorder surveyRecorder = getSurveyRecorder();
        final MapCoordinateModel mapCoordinateModel = getMapCoordinateModel();
        final ScaleMeter scaleMeter = getScaleMeter();

        // The manager gets the visualization control passed in, which the constructor supplies as
        // the heatmap system's visualization state.
        PluginManager pluginManager = new PluginManager(visualizationControl);

        // Created here and given only to the survey route plugin.
        final SingleHandleSource singleHandleSource = new SingleHandleSource();
        // Handed to the edit plugin now; its delegate is filled only after all plugins exist.
        final HandlePopupMenuContributorProxy handlePopupMenuContributorProxy = new HandlePopupMenuContributorProxy(
                getActiveMapSelection(),
                this.getAccessPointService(),
                this.getWallService(),
                this.getCableService(), this.getDomain(), this.getCommandExecutor());
        final PointBasedPopupMenuContributorProxy pointBasedPopupMenuContributorProxy = new PointBasedPopupMenuContributorProxy();
        // One selector is shared by the edit tool services and the access point plugin.
        final PositionSelector positionSelector = new PositionSelector();

        // The filter is built over the capacity related area repository and the presentation
        // model, and is given to the capacity area plugin.
        CapacityRelatedAreaMapPositionEventFilter capacityRelatedAreaMapPositionEventFilter = new CapacityRelatedAreaMapPositionEventFilter(
                this.getCapacityRelatedAreaService().getCapacityRelatedAreaRepository(),
                this.getMapCoordinateModel().getMapPresentationModel(),
                this.capacityRelatedAreaService);
        // Created before the edit plugin because EditToolServices needs it. It is added to the
        // manager later, next to the other area plugins.
        final CapacityRelatedAreaPlugin capacityAreaPlugin = new CapacityRelatedAreaPlugin(mapPresentationModel, handleSystemProxy, commandExecutor,
                domain.getHoleInFloorRepository(),
                domain.getCapacityRelatedAreaRepository(),
            this.getCapacityRelatedAreaService(), getRequirementsService(), capacityRelatedAreaMapPositionEventFilter, planningController, channelPlanningController, visualizationControl, snapperController,
                lengthUnitSelection, this.noteImageHandler, projectService, mapModel, heatmapSystem, analyticsService, getAreaSelectionService());
        // Created by the module from the access point service. The edit services and the access
        // point plugin share the result.
        IAccessPointRadioConfigurationController accessPointRadioConfigurationController = dependencyModule.createAccessPointRadioConfigurationController(this.accessPointService);

        // The edit services hold the handle proxy without a delegate yet, plus the capacity area
        // plugin built just above.
        final EditToolServices editToolServices = new EditToolServices(
                handleSystemProxy,
                this.getMapCoordinateModel(),
                commandExecutor,
                positionSelector,
                this.accessPointService,
                this.interfererService,
                    accessPointRadioConfigurationController, snapperController, wallService, attenuationAreaService, capacityAreaPlugin, cableService, alignmentAxisModel, getLengthUnitSelection(), getMapModel(), this.projectService, this.mapNoteService, noteImageHandler);
        // The edit plugin is added first, with both popup proxies still empty.
        pluginManager.add(new EditPlugin(handlePopupMenuContributorProxy, pointBasedPopupMenuContributorProxy,
                editToolServices, this.analyticsService, lengthUnitSelection));

        final LevelsSelection levelsSelection = new LevelsSelection();
        final HeatmapTypeSelection typeSelection = heatmapSystem.getTypeSelection();
        for (HeatmapType option : typeSelection.getOptions()) {
            if (option.getVisualizationTypeName().equals("signalStrength")) {
                levelsSelection.select(option.getLevels());
            }
        }

        heatmapSystem.addCurrentModeLimitsUpdateListener(() -> {
            HeatmapType selectedType = typeSelection.getSelectedObject();
            if (selectedType.getVisualizationTypeName().equals("signalStrength")) {
                levelsSelection.select(selectedType.getLevels());
            }
        });

        // The route plugin gets the filtered survey repository, the recorder, the active survey
        // manager and the scrolling selection.
        pluginManager.add(new SurveyRoutePlugin(
                surveyService.getFilteredSurveyRepository(),
                surveyRecorder,
                mapPresentationModel,
                mapVisibilityModel,
                scanningStatus,
                commandExecutor,
                singleHandleSource,
                handleSystemProxy,
                accessPointService,
                activeSurveyRouteMode,
                samplingSurveyDurationSelection,
                throughputSelection,
                activeSurveyManager, this.lockedSurveys, this.mapModel, getSurveyMapScrollingSelection(), this.analyticsService));
        // This plugin reads the filtered surveys and the active survey selection.
        pluginManager.add(new SurveyDataPlugin(surveyService.getFilteredSurveyRepository(), surveySelection, mapModel, mapVisibilityModel));
        // The access point plugin reads the signal prediction mode selection from the heatmap
        // system's analysis mode.
        pluginManager.add(new AccessPointPlugin(
                mapPresentationModel,
                commandExecutor,
                dependencyModule.getDomainExecutor(),
                accessPointService,
                positionSelector,
                    accessPointRadioConfigurationController, txPowerUnitSelection, noteImageHandler, projectService, apCoveragePerimeterController, domain.getMapRepository(), domain.getCapacityRelatedAreaRepository(), snapperController, this.mapModel,
                    this.domain.getAntennaTypeRepository(), this.lengthUnitSelection, this.systemSettings, this.regulatoryDomainSelection, this.analyticsService, domain.getBuildingRepository(), getActiveMapSelection(), heatmapSystem.getAnalysisModeSelection().getSiteSurveyAnalysisMode().getSignalPredictionModeSelection(), this.buildingService, this.wallService, scaleMeter));

        // The interferer plugin gets the presentation model's transform instead of the whole
        // model.
        pluginManager.add(new InterfererPlugin(domain.getInterfererRepository(),
                interfererService, this.mapModel, surveyInspector, mapPresentationModel.getTransform()));

        // The options view is made by the module for this alignment axis model.
        pluginManager.add(new AlignmentAxisPlugin(mapPresentationModel,
                domain.getAlignmentAxisRepository(),
                alignmentAxisModel,
                commandExecutor,
                alignmentAxisRenameController,
                dependencyModule.createAlignmentAxisOptionsView(alignmentAxisModel),
                this.mapModel,
                this.analyticsService));

        // The heatmap plugin draws from the heatmap system and the recorder.
        pluginManager.add(new HeatmapsPlugin(heatmapSystem, surveyRecorder, this.mapModel));
        // The scale plugin shares the scale meter with the access point plugin.
        pluginManager.add(new ScalePlugin(mapPresentationModel, scaleMeter, this.getMapModel(), commandExecutor ,lengthUnitSelection, analyticsService));

        // One contributor shared by the edit tool popup menu and the bookmark plugin.
        final SurveyBookmarkPopupMenuContributor surveyBookmarkPopupMenuContributor = new SurveyBookmarkPopupMenuContributor(getSurveyInspector(),
                noteImageHandler, projectService, surveyBookmarkService, domain.getNoteContainerRepository());
        final EditToolPopupMenu editToolPopupMenu = new EditToolPopupMenu(handleSystemProxy, surveyBookmarkPopupMenuContributor, null);

        // The inspector plugin gets the popup menu built above and the marker model.
        pluginManager.add(new InspectorPlugin(mapCoordinateModel,
                surveyInspector,
                handleSystemProxy,
                editToolPopupMenu,
                this.mapModel,
                mapVisibilityModel,
                analyticsService, domain.getSurveyRepository(), inspectorMarkerModel));

        // The wall plugin reads the project service's binary store, and getWallSystem returns the
        // same wall service as getWallService.
        pluginManager.add(new WallPlugin(domain,
                getProjectService().getBinaryStore(),
            getWallSystem(),
            this.accessPointService, this.getMapModel(), mapCoordinateModel, commandExecutor , dependencyModule.createWallTypeSettingsView(getWallService(), getLengthUnitSelection(), commandExecutor),
            analyticsService, handleSystemProxy));

        // The cable plugin gets the note image handler and the project service.
        pluginManager.add(new CablePlugin(this.getCableService(), mapCoordinateModel, commandExecutor , getLengthUnitSelection(), handleSystemProxy, noteImageHandler, projectService, getMapModel(), this.analyticsService));

        // Map notes use the shared note container repository and the MapNoteRemover.
        pluginManager.add(new MapNotePlugin(mapPresentationModel, this.domain.getNoteContainerRepository(), mapNoteService, handleSystemProxy, noteImageHandler, this.projectService,
                this.mapModel, this.commandExecutor, this.analyticsService));

        // Gets the same popup contributor as the edit tool menu.
        pluginManager.add(new SurveyBookmarkPlugin(
                this.domain.getNoteContainerRepository(),
                surveyBookmarkPopupMenuContributor,
                surveyInspector,
                this.lengthUnitSelection, this.mapModel));
        // Added here, after the bookmark plugin, though it was created before the edit plugin.
        pluginManager.add(capacityAreaPlugin);
        // The settings view is made by the module for this service, unit setting and undo manager.
        pluginManager.add(new AttenuationAreaPlugin(getAttenuationAreaService(), mapPresentationModel,
            commandExecutor, dependencyModule.createAttenuationAreaTypeSettingsView(getAttenuationAreaService(), getLengthUnitSelection(), commandExecutor), getLengthUnitSelection()
            , snapperController, mapModel, analyticsService, handleSystemProxy));
        // The snapper plugin is added after the area plugin but before the hole plugin, whose
        // layer the snapper also uses.
        pluginManager.add(new SnapperPlugin(snapperController, mapModel));
        // The hole plugin gets the handle proxy and the snapper controller.
        pluginManager.add(new HoleInFloorPlugin(domain.getHoleInFloorRepository(), mapCoordinateModel.getMapPresentationModel(),
            commandExecutor, snapperController, mapModel, analyticsService, handleSystemProxy));
        // The crop plugin takes most services, so it is added last.
        pluginManager.add(new CropPlugin(this.mapModel, mapPresentationModel, this.getAccessPointService(), this.getSurveyService(), alignmentAxisRepository, this.getPictureNoteService(), getCableService(), getWallService(), getCapacityRelatedAreaService(), domain.getHoleInFloorRepository(), domain.getAttenuationAreaRepository(), this.getCommandExecutor(), this.getHeatmapSystem(), this.analyticsService));

        // Both popup proxies were handed to the edit plugin before the other plugins existed.
        // Their delegates are filled in only now, because the contributors come from those
        // plugins.
        handlePopupMenuContributorProxy.setDelegate(createHandlePopupMenuContributor(pluginManager));
        // The anonymous class's initializer runs now, after all plugins are added, so each lookup
        // below finds its plugin.
        pointBasedPopupMenuContributorProxy.setDelegate(new PointBasedPopupMenuContributor() {
            // Only the survey route, access point and map note plugins contribute to point popups,
            // and they are called in that order.
            final List<PointBasedPopupMenuContributor> contributors = new ArrayList<>();
            {
                contributors.add(pluginManager.getPointBasedPopupMenuContributor(SurveyRoutePlugin.ID));
                contributors.add(pluginManager.getPointBasedPopupMenuContributor(AccessPointPlugin.ID));
                contributors.add(pluginManager.getPointBasedPopupMenuContributor(MapNotePlugin.ID));
            }

            @Override
            public void contribute(JfxPopupMenuBuilder builder, Point<Double> point) {
                // Contribute specific point tools to popup
                for (PointBasedPopupMenuContributor contributor : contributors) {
                    // Each contributor adds to the same builder in list order.
                    contributor.contribute(builder, point);
                }
            }
        });

        // Both proxies have delegates by now.
        return pluginManager;
    }

    /**
     * Collects handle popup contributors in this order. A plugin not named here adds nothing
     * through this composite.
     */
    private HandlePopupMenuContributor createHandlePopupMenuContributor(PluginManager pluginManager) {
        // List order sets the order in which the composite calls the contributors.
        List<HandlePopupMenuContributor> contributors = new LinkedList<>();
        contributors.addAll(pluginManager.getHandlePopupMenuContributors(SurveyRoutePlugin.ID));
        contributors.addAll(pluginManager.getHandlePopupMenuContributors(AlignmentAxisPlugin.ID));
        contributors.addAll(pluginManager.getHandlePopupMenuContributors(WallPlugin.ID));
        contributors.addAll(pluginManager.getHandlePopupMenuContributors(CablePlugin.ID));
        contributors.addAll(pluginManager.getHandlePopupMenuContributors(SurveyBookmarkPlugin.ID));
        contributors.addAll(pluginManager.getHandlePopupMenuContributors(CapacityRelatedAreaPlugin.CAPACITY_AREA_PLUGIN_ID));
        contributors.addAll(pluginManager.getHandlePopupMenuContributors(AttenuationAreaPlugin.ID));
        return new CompositeHandlePopupMenuContributor(contributors);
    }

    /**
     * The composite holds a single lister, for map problems.
     */
    private ProblemLister createProblemDetector() {
        // Only one lister is added, for map problems.
        final List<ProblemLister> listers = new ArrayList<>();
        listers.add(new MapProblemDetector(domain.getMapRepository()));
        return new CompositeProblemLister(listers);
    }

    /**
     * Stops parts in this order: project service, active survey manager, heatmap system, live
     * requirements, the inspector controllers, snapper, cloud service, interference manager. The
     * static executors are not touched here.
     */
    public void cleanup() {
        projectService.close();
        activeSurveyManager.shutdown();
        heatmapSystem.cleanup();
        liveRequirementsController.cleanup();
        // These two controllers are disposed through the same JavaFX helper that created them. The
        // reporting controller was built directly in the constructor and is disposed on the
        // calling thread.
        JavaFXUtil.runLaterInJfxThread(() -> {
            surveyInspectorController.dispose();
            liveSurveyInspectorController.dispose();
        });
        reportingSurveyInspectorController.dispose();
        // The public snapper controller is disposed after the inspector controllers.
        snapperController.dispose();
        cloudService.dispose();
        // Disposed here though the module created it.
        interferenceDetectionManager.dispose();
    }

    public ProjectService getProjectService() {
        return projectService;
    }

    public SurveyRecorder getSurveyRecorder() {
        return surveyRecorder;
    }

    /**
     * Reads through the domain on each call; the constructor calls it once the domain exists.
     */
    public SurveyRepository getSurveyRepository() {
        return this.domain.getSurveyRepository();
    }

    public SurveyGroupRepository getSurveyGroupRepository() {
        return this.domain.getSurveyGroupRepository();
    }

    public MapRepository getMapRepository() {
        return this.domain.getMapRepository();
    }

    public NoteContainerRepository getNoteContainerRepository() {
        return this.domain.getNoteContainerRepository();
    }

    /**
     * Reads through mapCoordinateModel, so a call before that field is set throws a
     * NullPointerException.
     */
    public ActiveMapSelection getActiveMapSelection() {
        return mapCoordinateModel.getActiveMapSelection();
    }

    public MapService getMapService() {
        return mapService;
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

    public DefaultApColorSettings getDefaultApColorSelection() {
        return defaultApColorSelection;
    }

    public AutoLocateAPsSelection getAutoLocateAPsSelection() {
        return autoLocateAPsSelection;
    }

    public SamplingSurveyDurationSelection getSamplingSurveyDurationSelection() {
        return samplingSurveyDurationSelection;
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

    public TimeSource getTimeSource() {
        return timeSource;
    }

    /**
     * Null until the constructor assigns it; the plugin manager reads it after that point.
     */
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

    /**
     * Returns the UndoManager typed as CommandHistory.
     */
    public CommandHistory getCommandExecutor() {
        return commandExecutor;
    }

    public ProblemLister getProjectProblemDetector() {
        return projectProblemDetector;
    }

    public JfxPopupMenuBuilder getPopupMenuBuilder() {
        return popupMenuBuilder;
    }

    public void addProgressListener(ProgressListener progressListener) {
        this.worker.addListener(progressListener);
    }

    public void waitUntilWorkerDone() {
        this.worker.awaitUntilDone();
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

    public RequirementsService getRequirementsService() {
        return requirementsService;
    }

    public AccessPointEditor getAccessPointService() {
        return accessPointService;
    }

    public InterfererService getInterfererService() {
        return interfererService;
    }

    public FloorManager getBuildingService() {
        return buildingService;
    }

    public TrackLayerState getSurveyVisibilityModel() {
        return surveyVisibilityModel;
    }

    public AlignmentAxisManager getAlignmentAxisModel() {
        return alignmentAxisModel;
    }

    public ThreeDeeModeController getThreeDeeMode() {
        return threeDeeMode;
    }

    /**
     * Returns the same object as getWallService.
     */
    public WallService getWallSystem() {
        return wallService;
    }

    public WallService getWallService() {
        return wallService;
    }

    public CableNetworkEditor getCableService() {
        return cableService;
    }

    /**
     * Returns the MapNoteRemover held as mapNoteService; the crop plugin reads it here.
     */
    public MapNoteRemover getPictureNoteService() {
        return mapNoteService;
    }

    public AttenuationAreaTypeManager getAttenuationAreaService() {
        return attenuationAreaService;
    }

    public SurveyCommandTracker getSurveyBookmarkService() {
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

    public SurveyManager getSurveyService() {
        return surveyService;
    }

    public ScanningService getScanningService() { return scanningService; }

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

    public ActiveSurveyManager getActiveSurveyManager() {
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

    public AutoPlanningController getPlanningController() {
        return planningController;
    }

    public ChannelPlanningController getChannelPlanningController() {
        return channelPlanningController;
    }

    public MapImageExportService getImageExportService() {
        return mapImageExportService;
    }

    public CapacityRequirementService getCapacityRequirementService() {
        return capacityRequirementService;
    }

    public CapacitySettingsManager getNetworkCapacitySettingService() {
        return networkCapacitySettingService;
    }

    public CiscoWcsDataService getCiscoWcsDataService() {
        return ciscoWcsDataService;
    }

    public DataPointSource getDataPointSource() {
        return dataPointSource;
    }

    public ActiveSurveySelection getSurveySelection() {
        return surveySelection;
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

    public ToggleInspectorModel getProxyInspectorModel() {
        return this.proxyInspectorModel;
    }

    public InspectorModel getLiveDataInspectorModel() {
        return liveDataInspectorModel;
    }

    public InspectorModel getSurveyDataInspectorModel() {
        return surveyDataInspectorModel;
    }

    public InspectorControllerFromSurvey getSurveyInspectorController() {
        return surveyInspectorController;
    }

    public InspectorControllerFromLiveData getLiveInspectorController(){
        return this.liveSurveyInspectorController;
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

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public SystemSettings getSystemSettings() {
        return this.systemSettings;
    }

    public SystemFlags getSystemFlags() {
        return systemFlags;
    }

    public HandleSystemProxy getHandleSystemProxy() {
        return handleSystemProxy;
    }

    /**
     * Only this class and the heatmap builder it was given to can write the value; callers get a
     * read-only view.
     */
    public ReadOnlyBooleanProperty shouldDisableMenuJfx(){
        return shouldDisableMenuJfx;
    }

    public LockedSurveys getLockedSurveys() {
        return lockedSurveys;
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

    public AntennaTypeSource getAntennaTypeSource() { return antennaTypeSource; }
    
    public ReportingHooks getAnalyticsService() { return analyticsService; }

    public ProjectHistoryService getProjectHistoryService() { return projectHistoryService; }

    public ViewOffsetManager getViewOffsetManager() { return viewOffsetManager; }

    public ApplicationLockedState getApplicationLockedState() {
        return applicationLockedState;
    }

    public UserDefinedAreaSelectionService getAreaSelectionService() {
        return areaSelectionService;
    }

    public WorkspaceSwitcher getWorkSpaceController() {
        return workSpaceController;
    }

    public InspectorMarkerModel getInspectorMarkerModel() {
        return inspectorMarkerModel;
    }

    /**
     * Returns the SurveyMeasurementSpecs typed as MeasurementSpecifications.
     */
    public MeasurementSpecifications getSurveyGroupService() {
        return surveyGroupService;
    }

    public LegacyAdapterWarning getLegacyAdapterWarning() {
        return legacyAdapterWarning;
    }

    public AdvertService getAdvertService() {
        return advertService;
    }
}
