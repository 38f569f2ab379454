/*
 * Builds the main window of a site survey desktop application: a toolbar, a menu bar, a left tab
 * area with list views, and a right map area with overlays, tooltips and visualization controls.
 * The constructor sizes the window and installs its close listener. It also starts progress
 * dialogs and creates the long-lived controllers. start() must be called afterwards: it creates
 * the exit, close and reopen requests, fills an ActionMapWrapper keyed by action class, builds the
 * toolbar and menus from that map, and attaches the assembled content to the window in a task
 * handed to runLaterInJfxThread. The close listener installed by the constructor reads exitRequest
 * and closeRequest, which only start() assigns, so start() has to run before the window is closed
 * through that listener. Many later lookups depend on fields such as splitPane, legendPane and
 * jfxLayeredView being assigned in the order start() builds the views.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.accesspoint.ActivationManager;
import com.sellenia.accesspoint.AssociationSource;
import com.sellenia.accesspoint.BackgroundExecutor;
import com.sellenia.accesspoint.DefaultClientGatewayFactory;
import com.sellenia.accesspoint.JavaFXExecutor;
import com.sellenia.accesspoint.RenewSupportContractAction;
import com.sellenia.accesspoint.SessionTracker;
import com.sellenia.accesspoint.ApplicationStarter;
import com.sellenia.client.ClientGatewayFactory;
import com.sellenia.client.jni.JniEkaWlanCardApiDllV2;
import com.sellenia.commons.concurrency.NamedThreadFactory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.os.OS;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.image.ThumbnailService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.CursorType;
import com.sellenia.sitesurvey.brand.FontManager;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.exit.ApplicationCloseRequest;
import com.sellenia.sitesurvey.exit.ApplicationClosedState;
import com.sellenia.sitesurvey.exit.ApplicationExitRequest;
import com.sellenia.sitesurvey.exit.ApplicationReOpenRequest;
import com.sellenia.sitesurvey.exit.CleanupActiveSurveyManager;
import com.sellenia.sitesurvey.exit.CleanupTempData;
import com.sellenia.sitesurvey.exit.CompositeApplicationExitCommand;
import com.sellenia.sitesurvey.exit.StopGpsExitCommand;
import com.sellenia.sitesurvey.exit.StopSurveySystemExitCommand;
import com.sellenia.sitesurvey.exit.SystemExitCommand;
import com.sellenia.sitesurvey.gps.GpsMapProjectionStatusController;
import com.sellenia.sitesurvey.gps.GpsReceiverStatusController;
import com.sellenia.sitesurvey.gps.GpsReceiverSystem;
import com.sellenia.sitesurvey.heatmap.HeatmapTooltipModel;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.ActiveProjectInformation;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointView;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointsAutomaticPlacementAction;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointsAutomaticPlacementAction.AccessPointLocalizationType;
import com.sellenia.sitesurvey.ui.accesspoint.ClearAccessPointLocationsAction;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.GroupingOptionsAction;
import com.sellenia.sitesurvey.ui.analysis.EsxSurveyDataCorrelationAnalyzerAction;
import com.sellenia.sitesurvey.ui.analysis.SimulatedFromMeasuredAccessPointAction;
import com.sellenia.sitesurvey.ui.analysis.SimulatedFromMeasuredAccessPointAction.SimulatedFromMeasuredType;
import com.sellenia.sitesurvey.ui.analysis.models.EsxModelScanningAnalysisAction;
import com.sellenia.sitesurvey.ui.building.jfx.BuildingController;
import com.sellenia.sitesurvey.ui.building.jfx.BuildingModel;
import com.sellenia.sitesurvey.ui.building.jfx.BuildingView;
import com.sellenia.sitesurvey.ui.cabletool.CableTooltipModel;
import com.sellenia.sitesurvey.ui.capacity.network.EditNetworkCapacityConfigurationAction;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.DeviceProfileDialogAction;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.UsageProfileDialogAction;
import com.sellenia.sitesurvey.ui.customnote.CustomNotePluginHelper;
import com.sellenia.sitesurvey.ui.device.DeviceConfiguration;
import com.sellenia.sitesurvey.ui.edit.EditMenuUI;
import com.sellenia.sitesurvey.ui.edit.RedoAction;
import com.sellenia.sitesurvey.ui.edit.UndoAction;
import com.sellenia.sitesurvey.ui.event.DummyEsxFileEventAggregator;
import com.sellenia.sitesurvey.ui.event.OpenFileEventAggregator;
import com.sellenia.sitesurvey.ui.heatmap.AssociationModeController;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapConfigurationController;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapOptionsController;
import com.sellenia.sitesurvey.ui.heatmap.QuickBandSelectionAction;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.sitesurvey.ui.heatmap.legend.HideLegendViewAction;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendView;
import com.sellenia.sitesurvey.ui.heatmap.statistics.DefaultVisualizationStatisticsController;
import com.sellenia.sitesurvey.ui.help.HelpAboutAction;
import com.sellenia.sitesurvey.ui.help.HelpMenuUI;
import com.sellenia.sitesurvey.ui.jfx.SiteSurveyMainPane;
import com.sellenia.sitesurvey.ui.jfx.splitpane.CustomHorizontalSplitPane;
import com.sellenia.sitesurvey.ui.map.HoverManager;
import com.sellenia.sitesurvey.ui.map.MapAddAction;
import com.sellenia.sitesurvey.ui.map.MapChangeImageAction;
import com.sellenia.sitesurvey.ui.map.MapCropAction;
import com.sellenia.sitesurvey.ui.map.MapDuplicateAction;
import com.sellenia.sitesurvey.ui.map.MapRemoveAction;
import com.sellenia.sitesurvey.ui.map.MapSelectionMenuUI;
import com.sellenia.sitesurvey.ui.map.MapsSelectionComboBoxController;
import com.sellenia.sitesurvey.ui.map.ToolSystem;
import com.sellenia.sitesurvey.ui.map.jfx.JfxLayeredView;
import com.sellenia.sitesurvey.ui.map.jfx.JfxLayeredViewTooltipHandler;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropPlugin;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropTool;
import com.sellenia.sitesurvey.ui.map.scaleinfo.ScaleInfoComponentFactory;
import com.sellenia.sitesurvey.ui.note.EditNotesAction;
import com.sellenia.sitesurvey.ui.picturenote.PictureNoteTooltipModel;
import com.sellenia.sitesurvey.ui.planning.AutomaticAccessPointPlanningAction;
import com.sellenia.sitesurvey.ui.planning.PlanningViewUIImpl;
import com.sellenia.sitesurvey.ui.planning.assisted.DefaultAssistedPlanningView;
import com.sellenia.sitesurvey.ui.planning.assisted.EnableAssistedPlanningAction;
import com.sellenia.sitesurvey.ui.planning.channel.AutomaticChannelPlanningAction;
import com.sellenia.sitesurvey.ui.planning.channel.ChannelPlanningViewUIImpl;
import com.sellenia.sitesurvey.ui.progress.ProgressDialogFactory;
import com.sellenia.sitesurvey.ui.project.CloudLogOutAction;
import com.sellenia.sitesurvey.ui.project.CloudStorageAction;
import com.sellenia.sitesurvey.ui.project.ExitAction;
import com.sellenia.sitesurvey.ui.project.FileExportImageAction;
import com.sellenia.sitesurvey.ui.project.FileMenuUI;
import com.sellenia.sitesurvey.ui.project.OsxDockFileMenuUI;
import com.sellenia.sitesurvey.ui.project.ProjectSystemUI;
import com.sellenia.sitesurvey.ui.project.ReportAction;
import com.sellenia.sitesurvey.ui.project.SidekickStorageAction;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.sitesurvey.ui.project.TemplateCopyFullTagAction;
import com.sellenia.sitesurvey.ui.project.TemplateCopyTagAction;
import com.sellenia.sitesurvey.ui.project.TemplateReportAction;
import com.sellenia.sitesurvey.ui.project.UserPreferenceAction;
import com.sellenia.sitesurvey.ui.project.export.wcs.FileExportWcsCalibrationAction;
import com.sellenia.sitesurvey.ui.project.export.wcs.FileExportWcsStructureAction;
import com.sellenia.sitesurvey.ui.project.wcsimport.CiscoWcsMapImportAction;
import com.sellenia.sitesurvey.ui.radio.RadioTooltipModel;
import com.sellenia.sitesurvey.ui.referencepoint.DefaultAlignmentAxisRenameView;
import com.sellenia.sitesurvey.ui.report.ReportMenuUI;
import com.sellenia.sitesurvey.ui.requirements.CoverageRequirementDialogAction;
import com.sellenia.sitesurvey.ui.splitpane.HideListViewAction;
import com.sellenia.sitesurvey.ui.survey.DefaultGpsPointDialogFactory;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteToolAuto;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteToolGPS;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteToolSampling;
import com.sellenia.sitesurvey.ui.survey.inspection.SInspectorSiteSurveyController;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspectorSplitPane;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspectorState;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorAllComponentsView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorStyle;
import com.sellenia.sitesurvey.ui.survey.sinspector.fullscreen.SInspectorAllComponentsFullScreenView;
import com.sellenia.sitesurvey.ui.survey.statistics.SurveysStatistics;
import com.sellenia.sitesurvey.ui.survey.statistics.SurveysStatisticsAction;
import com.sellenia.sitesurvey.ui.througput.ThroughputTooltipModel;
import com.sellenia.sitesurvey.ui.view.ToggleToolTipAction;
import com.sellenia.sitesurvey.ui.view.ViewApplyCurentSettingsAsGlobalAction;
import com.sellenia.sitesurvey.ui.view.ViewMenuUI;
import com.sellenia.sitesurvey.ui.view.ViewResetGlobalViewSettingsAction;
import com.sellenia.sitesurvey.ui.view.ViewSettingsController;
import com.sellenia.sitesurvey.ui.view.ViewZoomInAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomOutAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomToFitAction;
import com.sellenia.sitesurvey.ui.wall.DetectWallsAction;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationMonitorHelperFactory;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.survey.application.ui.gps.GpsStatusView;
import com.sellenia.survey.ui.util.progress.ProgressDialogController;
import com.sellenia.ui.MultiView;
import com.sellenia.ui.TabbedMultiView;
import com.sellenia.ui.dialog.DefaultWindow;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.osx.OSXEAWTAdapter;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tooltip.CompositeTooltipModel;
import com.sellenia.ui.tooltip.TooltipModel;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.ui.util.FrameTitlePresenter;
import com.sellenia.visualization.options.VisualizationVariableDefinition;

import de.codecentric.centerdevice.MenuToolkit;

import java.awt.Desktop;
import java.awt.PopupMenu;
import java.awt.desktop.AppReopenedEvent;
import java.awt.desktop.AppReopenedListener;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.SplitPane.Divider;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToolBar;
import javafx.scene.image.ImageView;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;
import org.controlsfx.control.action.ActionUtils.ActionTextBehavior;

/**
 * Owns the main window's layout and wiring for one application instance. Fields marked final are
 * assigned in the constructor; the others stay null until start() or one of the view builders it
 * calls assigns them.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Dm", justification = "SiteSurveyUI really shuts the app down if init fails")
public class SiteSurveyUI {
	
	/**
	 * Boolean.getBoolean is true only when the system property named showAnalysisTools exists and
	 * equals "true" ignoring case. It is read once when the class loads, so changing the property
	 * later has no effect on the Analysis menu.
	 */
	private static final boolean showAnalysisTools = Boolean.getBoolean("showAnalysisTools");
    private static final Logger LOGGER = Logger.getLogger("User Interface");
    /**
     * Initial size applied by initFrame; the first time the window becomes visible it is maximized
     * anyway, so these values mainly matter while the window is not maximized.
     */
    private static final double MAIN_WINDOW_WIDTH = 1250.0;
	private static final double MAIN_WINDOW_HEIGHT = 800.0;
	/**
	 * Passed with the threshold below to CustomHorizontalSplitPane in createContentsComponent; the
	 * split pane's default position is applied on first visibility through setDefaultPosition.
	 */
	public static final double SPLITPANE_DIVIDER_LOCATION = 430.0;
    private static final double SPLITPANE_DIVIDER_LOCATION_MINIMIZED_THRESHOLD = 10.0;
    /**
     * Applied to both fit width and fit height of every toolbar button's ImageView in
     * setToolbarIconSize, so each icon is scaled to a 16 by 16 box whatever its source size.
     */
    public static final double TOOLBAR_ICON_SIZE = 16;
	public static final CursorType CURSOR_TYPE = CursorType.HALF_CROSSHAIR;

	/**
	 * Window that dialogs, actions and alerts built here are attached to; start() later gives it
	 * the root node of mainPane.
	 */
	final WindowContext mainWindow;
	private final SiteSurveyMainPane mainPane;
	final SiteSurveyApplication siteSurveyApplication;
	/**
	 * Single worker thread named "IO Operations", handed only to ProjectSystemUI; work submitted
	 * to it runs one task at a time in submission order.
	 */
	private final ExecutorService heavyWorkExecutor;
	private final DeviceConfiguration deviceConfiguration;
	private final SurveysStatistics surveysStatistics;
	private final ScanningSystem scanningSystem;
	private final GpsReceiverSystem gpsReceiverSystem;
	private final ActivationManager activationService;
	private final ApplicationClosedState applicationClosedState;
	private final GpsReceiverStatusController gpsReceiverStatusController;
	private final SiteSurveyDomainNoiseType domainNoiseType;
	/**
	 * Supplies the statistics toggle button that createRightSideComponent places in the top right
	 * of the map overlay.
	 */
	final DefaultVisualizationStatisticsController visualizationStatisticsController;
	private final AssociationSource associationMonitor;
	/**
	 * Created in the constructor from the main window and registered with the application in
	 * start(); also passed to ProjectSystemUI and the image export action.
	 */
	private final ProgressListener progressListener;
	private final SInspectorSiteSurveyController inspectorController;
	/**
	 * Bound in bindMenubarState; every top-level menu, the menu bar itself and the About,
	 * Preferences and last macOS application menu items bind their disable property to it.
	 */
	private final ReadOnlyBooleanWrapper disableMenubar = new ReadOnlyBooleanWrapper();
	/**
	 * Built from the survey recorder, tool context, active map selection and locked state, and
	 * passed to many of the actions so their enabled state can follow those four sources.
	 */
	private final DisableableActionHelper disableableActionHelper;

	/**
	 * These three requests are null until start() assigns them; the close listener from initFrame
	 * and the macOS reopen listener dereference them.
	 */
	private ApplicationExitRequest	   	exitRequest;
	private ApplicationCloseRequest		closeRequest;
	ApplicationReOpenRequest 			reOpenRequest;
	private ProjectSystemUI 			projectSystemUI;
	private MapAddAction 				mapAddAction;
	/**
	 * Assigned in createVisualizationOptionsToolbar and also handed to the heatmap configuration
	 * controller.
	 */
	HBox 								mapSelectionPane;
	/**
	 * Assigned in createContentsComponent; mainWindowVisibleTasks calls setDefaultPosition on it,
	 * which works because initContents runs before the visibility handling inside the same
	 * deferred block in start().
	 */
	CustomHorizontalSplitPane 			splitPane;
	/**
	 * Assigned in createRightSideComponent before createLayoutForRightsideComponents adds it to
	 * the overlay, so those two calls must keep that order.
	 */
	private AnchorPane 					legendPane;
	/**
	 * Created in createRightSideComponent; its root becomes the content of the map SubScene and
	 * the tool system binds to it.
	 */
	private JfxLayeredView 				jfxLayeredView;
	
	public SiteSurveyUI(SiteSurveyApplication siteSurveyApplication, ScanningSystem scanningSystem,
			GpsReceiverSystem gpsReceiverSystem, ActivationManager activationService,
			SessionTracker sessionTracker) {
		// Uses a fresh ApplicationClosedState and a DefaultWindow wrapping a new Stage, an empty
		// Optional and the session tracker. Because a JavaFX Stage is constructed here, this
		// constructor has to be called on the JavaFX Application Thread.
		this(siteSurveyApplication, scanningSystem, gpsReceiverSystem, activationService, new ApplicationClosedState(),
				new DefaultWindow(Optional.empty(), new Stage(), sessionTracker));
	}

	/**
	 * Wires everything that does not depend on the project UI; start() does the rest. The order
	 * below matters: the window is framed before progress dialogs attach to it, and the menu-bar
	 * binding is made last, after the collaborators it reads exist.
	 */
	public SiteSurveyUI(SiteSurveyApplication siteSurveyApplication, ScanningSystem scanningSystem,
			GpsReceiverSystem gpsReceiverSystem, ActivationManager activationService,
			ApplicationClosedState applicationClosedState, WindowContext mainWindow) {

		this.siteSurveyApplication = siteSurveyApplication;
		this.activationService = activationService;
		this.applicationClosedState = applicationClosedState;
		this.associationMonitor = siteSurveyApplication.getAssociationMonitor();
		this.mainWindow = mainWindow;
		this.mainPane = new SiteSurveyMainPane();
		this.scanningSystem = scanningSystem;

		// Done before the DisableableActionHelper below is created, since that helper reads the
		// same locked state object.
		siteSurveyApplication.getApplicationLockedState().followActivationService(activationService);

		disableableActionHelper = new DisableableActionHelper(
				siteSurveyApplication.getSurveyRecorder(),
				siteSurveyApplication.getToolSystem().getToolContext(),
				siteSurveyApplication.getActiveMapSelection(),
				siteSurveyApplication.getApplicationLockedState());
        
		// Only on Windows, and only when ensureInitialized reports false, does the code look for
		// an updates folder to point the user at; on other systems or after a successful
		// initialization nothing is shown.
		if(OS.isWindows() && ! JniEkaWlanCardApiDllV2.INSTANCE.ensureInitialized()){
			// Show dialog to download dlls
			File folder = null;
			// If the installation directory lookup throws, folder stays null, and File(null,
			// "vendor") then resolves "vendor" against the working directory instead.
			try {
				folder = FilePathsUtil.getInstallationDirectoryPath().toFile();
			} catch (IOException e) {
				// No user installation
			}
			File vendorFolder = new File(folder,"vendor");
			File dllFolder = new File(vendorFolder, "updates");
			// The warning is shown only when vendor/updates exists as a directory; a missing
			// folder means no dialog at all.
			if(dllFolder.isDirectory()){
				URL dllFolderUrl;
				try {
					// toURI().toURL() yields a file: URL; toExternalForm gives the string placed
					// in the warning's link. A MalformedURLException simply suppresses the
					// warning.
					dllFolderUrl = dllFolder.toURI().toURL();
					showDllWarning(dllFolderUrl.toExternalForm());
				} catch (MalformedURLException e) {
					// Improper folder for this user
				}
			}
		}
		
		// Runs early so the window has its size, close listener, error registration and title
		// updates before any dialog controller attaches to it.
		initFrame();

		// Progress dialog
		progressListener = new ProgressDialogFactory(mainWindow).create();

		// The same local variable is reused below for the planning and channel planning task
		// services; each controller is started before the variable is reassigned, giving three
		// started controllers in total.
		ProgressDialogController progressDialogController = new ProgressDialogController(mainWindow,
				this.siteSurveyApplication.getTaskService());
		progressDialogController.start();

		// Created here rather than in start() because createProjectSystemUI passes it on, so it
		// must exist before start() runs.
		heavyWorkExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("IO Operations"));

		// Shared by the legend view and the heatmap options controller, so both see the same noise
		// type for the domain and active map.
		domainNoiseType = new SiteSurveyDomainNoiseType(siteSurveyApplication.getDomain(),
				siteSurveyApplication.getActiveMapSelection());

		siteSurveyApplication.setGpsPointDialogFactory(new DefaultGpsPointDialogFactory(mainWindow));
		
		this.gpsReceiverSystem = gpsReceiverSystem;
		// Combines the map projection status with the GPS system's data flow, simulation and run
		// status controllers into one status controller.
		gpsReceiverStatusController = new GpsReceiverStatusController(
				new GpsMapProjectionStatusController(siteSurveyApplication.getMapService()),
				gpsReceiverSystem.getDataFlowStatusController(),
				gpsReceiverSystem.getGpsSimulationStatusController(),
				gpsReceiverSystem.getGpsRunStatusController());

		// Make the status bar follow the GPS position: each update shows the latest observation's
		// point.
		GpsStatusView gpsStatusView = this.siteSurveyApplication.getGpsStatusView();
		siteSurveyApplication.getGpsService().addUpdateListener(
				new GpsStatusUpdater(this, gpsStatusView, siteSurveyApplication));

		// Used by the ShowDevicesAction instances in the action map and Device menu and by the
		// mini views on the toolbar.
		deviceConfiguration = new DeviceConfiguration(mainWindow, scanningSystem,
				siteSurveyApplication.getRegulatoryDomainSelection(), siteSurveyApplication.getActiveSurveyManager(),
				siteSurveyApplication.getSpectrumAnalyzerManager(),
				siteSurveyApplication.getSpectrumAnalyzerConfigurationManager());

		// Also pushes the initial inspector state into the application scanning state, so that
		// state is correct before any state change fires.
		inspectorController = initSurveyInspector();

		// The planning view gets its own progress dialog bound to the planning controller's task
		// service, then the controller is connected to the view.
		PlanningViewUIImpl planningViewUiImpl = new PlanningViewUIImpl(mainWindow,
				siteSurveyApplication.getNoteImageHandler(), siteSurveyApplication.getProjectService(),
				siteSurveyApplication.getViewOffsetManager());
		progressDialogController = new ProgressDialogController(mainWindow, siteSurveyApplication.getPlanningController().getTaskService());
		progressDialogController.start();
		siteSurveyApplication.getPlanningController().connectToView(planningViewUiImpl);

		ChannelPlanningViewUIImpl channelPlanningView = new ChannelPlanningViewUIImpl(mainWindow);
		progressDialogController = new ProgressDialogController(mainWindow, siteSurveyApplication.getChannelPlanningController().getTaskService());
		progressDialogController.start();
		siteSurveyApplication.getChannelPlanningController().connectToView(channelPlanningView);
		
		// Unlike the other two planning views, the assisted planning view is connected without a
		// progress dialog controller.
		DefaultAssistedPlanningView assistedPlanningView = new DefaultAssistedPlanningView(mainWindow);
		siteSurveyApplication.getAssistedPlanningController().connectToView(assistedPlanningView);

		// Draws on the heatmap system, map repository and analytics service; its toggle button is
		// later placed in the map overlay.
		visualizationStatisticsController = new DefaultVisualizationStatisticsController(
				siteSurveyApplication.getHeatmapSystem(), siteSurveyApplication.getMapRepository(),
				siteSurveyApplication.getAnalyticsService());

		surveysStatistics = new SurveysStatistics(mainWindow, siteSurveyApplication.getDomain(),
				siteSurveyApplication.getLengthUnitSelection());

		// Done last because the binding reads the window's grayed-out state and the application's
		// menu flag.
		bindMenubarState();
	}

	/**
	 * Builds the disableMenubar binding. The recorder only offers listeners, so a local
	 * SimpleBooleanProperty mirrors isRecording() for use in the binding; it starts false and
	 * changes only when the recorder reports a state update.
	 */
	private void bindMenubarState() {
		SimpleBooleanProperty surveyRecording = new SimpleBooleanProperty();
		siteSurveyApplication.getSurveyRecorder().addSurveyRecordingListener(new SurveyRecordingAdapter() {
			@Override
			public void updateState() {
				surveyRecording.set(siteSurveyApplication.getSurveyRecorder().isRecording());
			}
		});
		
		// OR of three conditions. Example: window not grayed out, application flag false,
		// recording true gives true, so every bound menu is disabled until recording stops.
		disableMenubar.bind(mainWindow.grayedOut().or(siteSurveyApplication.shouldDisableMenuJfx()).or(surveyRecording));

	}

	/**
	 * Initialize the ui.
	 */
	public void start() {
	    
        // Shared by the project UI and the Help menu, so both offer the same renewal action.
        RenewSupportContractAction renewSupportContractAction = new RenewSupportContractAction(mainWindow,	activationService);
        
        // Must come first: the exit and close requests below take the unstopped survey and unsaved
        // data checks from this object.
        projectSystemUI = createProjectSystemUI(renewSupportContractAction);
				
		// Steps the composite exit command receives, in list order: stop survey recording, stop
		// GPS, clean up the active survey manager, clean up temporary project data, and finally
		// the window-level system exit.
		List exitCommands = new ArrayList<>();
		exitCommands.add(new StopSurveySystemExitCommand(siteSurveyApplication.getSurveyRecorder()));
		exitCommands.add(new StopGpsExitCommand(gpsReceiverSystem));
		exitCommands.add(new CleanupActiveSurveyManager(siteSurveyApplication.getActiveSurveyManager()));
		exitCommands.add(new CleanupTempData(siteSurveyApplication.getProjectService()));
		exitCommands.add(new SystemExitCommand(mainWindow));

		// The wrapper for a composite of exit commands.
		CompositeApplicationExitCommand exitCommand = new CompositeApplicationExitCommand(exitCommands);

		// Exit request used on non-macOS closes, by the Exit menu actions and by the macOS quit
		// item; it consults both project checks and is given the analytics logger.
		exitRequest = new ApplicationExitRequest(exitCommand, siteSurveyApplication.getAnalyticsService().getAnalyticsLogger(), 
				projectSystemUI.getUnstoppedSurveyCheck(), projectSystemUI.getUnsavedDataCheck());
		// Close request used on macOS window close; it shares applicationClosedState with the
		// reopen request so a reopen can follow a close.
		closeRequest = new ApplicationCloseRequest(
				projectSystemUI.getProjectUIService(), applicationClosedState, 
				projectSystemUI.getUnstoppedSurveyCheck(), projectSystemUI.getUnsavedDataCheck());
		reOpenRequest = new ApplicationReOpenRequest(applicationClosedState);
		// Registers the progress dialog created in the constructor with the application.
		siteSurveyApplication.addProgressListener(progressListener);
		
		// The isSupported check avoids calling addAppEventListener where the reopened event is
		// unavailable; a SecurityException is logged and start() continues without the listener.
		if (OS.isMacOS() && Desktop.getDesktop().isSupported(Desktop.Action.APP_EVENT_REOPENED)) {
            try {
                Desktop.getDesktop().addAppEventListener(new AppReopenedListener() {
                    @Override
                    public void appReopened(AppReopenedEvent arg0) {
                      // Reopen after the dock icon is clicked again; reOpenRequest is assigned
                      // above, before this listener can be added.
                      reOpenRequest.perform();
                  }
                  });
            } catch (SecurityException e) {
                LOGGER.error( "Exception when adding appReopenedListener", e);
            }
		}

		// Actions are stored keyed by their class and read back by class; a second put with the
		// same key replaces the first. The toolbar reads the zoom, statistics, undo and redo
		// entries, so those must be put before initToolBar.
		ActionMapWrapper actions = new ActionMapWrapper();
		putAllZoomActions(actions);
		
		/* File Menu Actions */
		actions.getActionMap().put(FileExportImageAction.class, new FileExportImageAction(mainWindow, siteSurveyApplication.getActiveMapSelection(),
		    siteSurveyApplication.getImageExportService(), siteSurveyApplication.getProjectService(), progressListener, siteSurveyApplication.getRecentlyUsedFilesManager(),
		    siteSurveyApplication.getHeatmapSystem(), disableableActionHelper));
		// Both WCS export actions come from ProjectSystemUI, so the menus reuse the instances the
		// project UI already owns.
		actions.getActionMap().put(FileExportWcsStructureAction.class, projectSystemUI.getExportWcsStructureAction());
		actions.getActionMap().put(FileExportWcsCalibrationAction.class, projectSystemUI.getExportWcsCalibrationAction());
        // This put happens inside a task handed to runLaterInJfxThread, so the map may not hold
        // this key yet when start() moves on.
        JavaFXUtil.runLaterInJfxThread(() -> actions.getActionMap().put(CiscoWcsMapImportAction.class,
            new CiscoWcsMapImportAction(mainWindow, siteSurveyApplication.getMapService(), siteSurveyApplication.getBuildingService(),
                siteSurveyApplication.getCommandExecutor(), siteSurveyApplication.getCiscoWcsDataService(), disableableActionHelper, siteSurveyApplication.getAnalyticsService())));

		/* Tools Actions */
        actions.getActionMap().put(SurveysStatisticsAction.class, new SurveysStatisticsAction(surveysStatistics, siteSurveyApplication.getDomain(),
            siteSurveyApplication.getActiveMapSelection(), disableableActionHelper));
		// Undo and Redo also follow applicationLockedProperty rather than the full helper, besides
		// the command executor and tool context.
		actions.getActionMap().put(UndoAction.class, new UndoAction(siteSurveyApplication.getCommandExecutor(), siteSurveyApplication.getDomainExecutor(), 
		    siteSurveyApplication.getToolSystem().getToolContext(), disableableActionHelper.applicationLockedProperty()));
		actions.getActionMap().put(RedoAction.class, new RedoAction(siteSurveyApplication.getCommandExecutor(), siteSurveyApplication.getDomainExecutor(),
		    siteSurveyApplication.getToolSystem().getToolContext(), disableableActionHelper.applicationLockedProperty()));

        // Zoom, statistics, undo and redo are all in the map at this point, which createToolBar
        // relies on when it reads them by class.
        initToolBar(actions);
        
        // HideListViewAction is later fetched by createContentsComponent and given to the split
        // pane and divider listeners.
        actions.getActionMap().put(HideListViewAction.class, new HideListViewAction());
        actions.getActionMap().put(HideLegendViewAction.class, new HideLegendViewAction(siteSurveyApplication.getLegendModel(),
            siteSurveyApplication.getCurrentDisplaySettings()));
        actions.getActionMap().put(ToggleToolTipAction.class, new ToggleToolTipAction(siteSurveyApplication.getCurrentDisplaySettings()));
        actions.getActionMap().put(QuickBandSelectionAction.class, new QuickBandSelectionAction());
        
        // This instance serves the action map; the Device menu builds its own ShowDevicesAction
        // from the same three arguments.
        actions.getActionMap().put(ShowDevicesAction.class, new ShowDevicesAction(deviceConfiguration, disableableActionHelper, siteSurveyApplication.getApplicationScanningState()));

        /* View Actions */
        ViewSettingsController viewSettingsController = new ViewSettingsController(siteSurveyApplication.getCurrentDisplaySettings());
        // Apply and reset share one ViewSettingsController over the current display settings.
        actions.getActionMap().put(ViewApplyCurentSettingsAsGlobalAction.class, new ViewApplyCurentSettingsAsGlobalAction(mainWindow, viewSettingsController));
        actions.getActionMap().put(ViewResetGlobalViewSettingsAction.class, new ViewResetGlobalViewSettingsAction(mainWindow, viewSettingsController));
        
        /*Report Actions */
        actions.getActionMap().put(ReportAction.class, projectSystemUI.getReportAction());
        actions.getActionMap().put(TemplateReportAction.class, projectSystemUI.getTemplateReportAction());
        actions.getActionMap().put(TemplateCopyTagAction.class, projectSystemUI.getTemplateCopyTagAction());
        actions.getActionMap().put(TemplateCopyFullTagAction.class, projectSystemUI.getTemplateCopyFullTagAction());

        /* Cloud storage and Export*/
        actions.getActionMap().put(SidekickStorageAction.class, projectSystemUI.getSidekickStorageAction());
        CloudStorageAction cloudStorageAction = projectSystemUI.getCloudStorageAction();
        actions.getActionMap().put(CloudStorageAction.class, cloudStorageAction);
        CloudLogOutAction logoutAction = projectSystemUI.getCloudLogOutAction();
        // Stored under its own class key, so the storage action above stays in the map.
        actions.getActionMap().put(CloudLogOutAction.class, logoutAction);
                
		// Created once and shared by the Project menu (when capacity planning is enabled) and the
		// legend view.
		DeviceProfileDialogAction deviceProfileAction = new DeviceProfileDialogAction(mainWindow,
				siteSurveyApplication.getCapacityRelatedAreaService(), siteSurveyApplication.getHeatmapSystem().getVisualizationState(),
				siteSurveyApplication.getAnalyticsService(), disableableActionHelper);

        // Menus are built in a deferred task; by then exitRequest and projectSystemUI, which the
        // File menu and macOS application menu need, are already assigned.
        JavaFXUtil.runLaterInJfxThread(() -> initMenuBar(actions, deviceProfileAction, renewSupportContractAction));

        // The dock menu is a java.awt PopupMenu, separate from the JavaFX menu bar.
        if (OS.isMacOS()) {
            /* Initialize Apple Menu */
            OSXEAWTAdapter.setDockPopupMenu(createDockMenu(actions));
		}

		// Gives the alignment axis rename controller a view parented to the main window.
		siteSurveyApplication.getAlignmentAxisRenameController().setView(new DefaultAlignmentAxisRenameView(mainWindow));

		// One thumbnail service with its own single worker thread, named "AP list thumbnailer", is
		// shared by the access point list and the building view; results are delivered through a
		// JavaFXExecutor.
		ThumbnailService thumbnailMachine =
		    new ThumbnailService(Optional.of(siteSurveyApplication.getProjectService()),
		                         Executors.newSingleThreadExecutor(new NamedThreadFactory("AP list thumbnailer")),
		                         new JavaFXExecutor());
		
		Node accessPointsView = AccessPointView.createAccessPointView(thumbnailMachine, mainWindow,
                siteSurveyApplication.getAccessPointService(), siteSurveyApplication.getCommandExecutor(),
                siteSurveyApplication.getAccessPointPositionEstimator(), siteSurveyApplication.getLengthUnitSelection(),
                siteSurveyApplication.getTxPowerUnitSelection(), siteSurveyApplication.getTimeSource(),
                siteSurveyApplication.getDomain().getMapRepository(), siteSurveyApplication.getMapCoordinateModel(),
                siteSurveyApplication.getRegulatoryDomainSelection(), siteSurveyApplication.getDomain(),
				siteSurveyApplication.getRecentlyUsedFilesManager().getList("Note Image Directories"),
				siteSurveyApplication.getProjectService(), siteSurveyApplication.getSystemSettings(),
				siteSurveyApplication.getHeatmapSystem().getVisualizationState(),
				siteSurveyApplication.getApplicationLockedState());
		// The building view is always built, even when the 3D Planning feature later keeps it out
		// of the tabs.
		Pane buildingView = createBuildingViewPane(thumbnailMachine);
		// Building the right side assigns legendPane, jfxLayeredView, mapAddAction and
		// mapSelectionPane, all of which the layout code reads.
		Region rightSideComponent = createRightSideComponent(actions, deviceProfileAction);
		// Order inside this block: initContents creates splitPane, the inspector starts, the root
		// node is set, and only then is drag-and-drop configured on the scene. Visibility handling
		// comes last because it uses splitPane.
		JavaFXUtil.runLaterInJfxThread(() -> {
		    initContents(accessPointsView, buildingView, rightSideComponent, actions);
		    inspectorController.start();
		    mainWindow.setRootNode(mainPane.getRootNode(), true);
	        configureDragNDrop(mainWindow);
	        // Shared by the immediate check and the listener, so maximizing and the divider
	        // default happen once. Example: window already visible, so tasks run now and the flag
	        // becomes false; later shows only repeat the project check.
	        AtomicBoolean firstVisible = new AtomicBoolean(true);
	                            
	        if (mainWindow.visible().get()) {
	            mainWindowVisibleTasks(firstVisible);
	        }
	        
	        mainWindow.visible().addListener((obs, oldV, newV) -> {
	            if (newV) mainWindowVisibleTasks(firstVisible);
	        });
		});
	}
	
	/**
	 * Tasks that should be performed when the application is visible on screen for the first time,
	 * specifically, that cannot be performed until then.
	 * 
	 * @param firstVisible should the main window tasks be performed?
	 */
	private void mainWindowVisibleTasks(AtomicBoolean firstVisible) {
	    
	    // getAndSet(false) returns the previous value, so only the first call sees true and
	    // maximizes.
	    if (firstVisible.getAndSet(false)) {
            mainWindow.setMaximized();
            splitPane.setDefaultPosition();
	    }
	    
	    // Runs on every visible transition: if the current project has no local file, a new empty
	    // project is created.
	    if (! projectSystemUI.getProjectUIService().getProjectService().currentProjectHasLocalFile()) {
	        projectSystemUI.getProjectUIService().newProject(Optional.empty());
	    }
	}
	
	/**
	 * Provide a reference back to managing class.
	 * 
	 * @return a reference to the object that will use this one.
	 */
	public ProjectSystemUI getProjectSystemUI () {
	    // Null until start() has run.
	    return projectSystemUI;
	}
	
	/**
	 * Set up callbacks to support drag-and-drop of files from Finder/Explorer
	 * onto ESS. The first dropped file is opened.
	 * 
	 * @param mainWindow the main window trapping drag and drop events
	 */
	private void configureDragNDrop(WindowContext mainWindow){
		// While recording, the handler neither accepts nor consumes, so no drop is offered.
		// Otherwise any transfer mode is accepted only when files are present, and the event is
		// consumed either way.
		mainWindow.getScene().setOnDragOver(event -> {
		    
		    if (!siteSurveyApplication.getSurveyRecorder().isRecording()) {
		        Dragboard dragboard = event.getDragboard();

		        if (dragboard.hasFiles()) {
		            event.acceptTransferModes(TransferMode.ANY);
		        }

		        event.consume();
		    }
		});

		// During recording only consume() runs and setDropCompleted is not called.
		mainWindow.getScene().setOnDragDropped(event -> {
		    
		    if (!siteSurveyApplication.getSurveyRecorder().isRecording()) {
		        Dragboard dragboard = event.getDragboard();
		        boolean hasFiles = false;

		        if (dragboard.hasFiles()) {
		            hasFiles = true;
		            // Every dropped file is logged, but only the first is opened. Example: three
		            // files produce three log lines and open index 0.
		            for (File file : dragboard.getFiles()) {
		                LOGGER.info("File dragged onto ESS: " + file.getAbsolutePath());
		            }

		            File file = dragboard.getFiles().get(0);
		            // Opening goes through SwingUtilities.invokeLater onto the AWT event thread,
		            // so the drop is reported completed before the open runs.
		            SwingUtilities.invokeLater(() -> {
		                projectSystemUI.getProjectUIService().openFileWithUnsavedDataCheck(file);
		            });
		        }
		        event.setDropCompleted(hasFiles);
		    }
		    event.consume();
		});
	}

    /**
     * Zoom in and out share the map's transform model; zoom to fit needs the whole map model.
     */
    private void putAllZoomActions(ActionMapWrapper actions) {
        MapTransformModel mapTransformModel = siteSurveyApplication.getMapModel().getMapTransformModel();
        actions.getActionMap().put(ViewZoomInAction.class, new ViewZoomInAction(mapTransformModel));
        actions.getActionMap().put(ViewZoomOutAction.class, new ViewZoomOutAction(mapTransformModel));
        actions.getActionMap().put(ViewZoomToFitAction.class, new ViewZoomToFitAction(siteSurveyApplication.getMapModel()));
    }
	
    /**
     * Passes heavyWorkExecutor and progressListener, so the constructor must have assigned both;
     * the same renewal action is later given to the Help menu.
     */
    private ProjectSystemUI createProjectSystemUI(RenewSupportContractAction renewSupportContractAction) {
        return new ProjectSystemUI(mainWindow, siteSurveyApplication.getProjectService(),
                siteSurveyApplication.getRequirementsService(),
                siteSurveyApplication.getCapacityRequirementService(), siteSurveyApplication.getDomain(),
                heavyWorkExecutor, siteSurveyApplication.getProjectProblemDetector(),
                siteSurveyApplication.getActiveMapSelection(), siteSurveyApplication.getReportService(),
                siteSurveyApplication.getTaskService(), siteSurveyApplication.getRecentlyUsedFilesManager(),
                siteSurveyApplication.getRecentlyUsedProjectsManager(),
                siteSurveyApplication.getCiscoWcsDataService(), siteSurveyApplication.getDataPointSource(),
                siteSurveyApplication.getTimeSource(), siteSurveyApplication.getSurveyRecorder(),
                disableableActionHelper, progressListener, siteSurveyApplication.getTemplateReportService(),
                siteSurveyApplication.getMeasurementSelectionModel(), siteSurveyApplication.getLengthUnitSelection(),
                siteSurveyApplication.getHeatmapSystem().getVisualizationState(),
                siteSurveyApplication.getCloudService(), siteSurveyApplication.getSystemSettings(),
                siteSurveyApplication.getSystemFlags(), siteSurveyApplication.getCommandExecutor(),
                siteSurveyApplication.getImageManager(), siteSurveyApplication.getAntennaTypeSource(),
                renewSupportContractAction, activationService,
                siteSurveyApplication.getAnalyticsService(), siteSurveyApplication.getEssNotificationService(),
                siteSurveyApplication.getToolSystem().getToolContext(),
                siteSurveyApplication.getCurrentDisplaySettings(),
                siteSurveyApplication.getAccessPointService().getWifiService().getGroupingLogicFactory(),
                siteSurveyApplication.getPluginManager(),
                scanningSystem.getClientGateways());
    }
    
    /**
     * Every inspector state change re-derives the scanning state, and one direct call syncs it
     * before the first change.
     */
    private SInspectorSiteSurveyController initSurveyInspector() {
        SurveyInspector surveyInspector = siteSurveyApplication.getSurveyInspector();
        SInspectorSiteSurveyController inspectorController = new SInspectorSiteSurveyController(
                siteSurveyApplication.getSurveyRepository(), surveyInspector,
                siteSurveyApplication.getMainSurveyInspectorModel(), siteSurveyApplication.getLiveSurveyInspectorModel(),
				siteSurveyApplication.getSurveyInspectorModel(),
                siteSurveyApplication.getSurveyInspectorController(), siteSurveyApplication.getProjectService());

        inspectorController.stateProperty().addListener(	(obs, oldV, newV) -> {
        	updateSurveyInspectorMode(inspectorController.stateProperty());
        });
        updateSurveyInspectorMode(inspectorController.stateProperty());
        return inspectorController;
	}
	
	/**
	 * Any state other than MINIMIZED counts as open; for example, a full-screen or normal state
	 * both set open to true.
	 */
	private void updateSurveyInspectorMode(ObjectProperty<SurveyInspectorState> inspectorState) {
		siteSurveyApplication.getApplicationScanningState().setSurveyInspectorOpen(
				inspectorState.get() != SurveyInspectorState.MINIMIZED);
	}
	
	/**
	 * Initialize the main window.
	 */
	private void initFrame() {
		// Size set here is replaced by maximizing when the window is first shown.
		mainWindow.setWidth(MAIN_WINDOW_WIDTH);
		mainWindow.setHeight(MAIN_WINDOW_HEIGHT);
		
		// On macOS a close only closes the project through closeRequest; elsewhere it runs the
		// full exit with an empty callback. The listener returns false on both paths.
		mainWindow.addVetoableCloseListener(() -> {
            if (OS.isMacOS()) {
            	closeRequest.perform();
		} else {
        		exitRequest.perform(() -> {});
            }
            return false;
        });
		
		// Registers the window with the shared error reporter.
		ErrorReporter.INSTANCE.registerWindow(mainWindow);
        
		initFrameTitleUpdater();
	}
	
    /**
     * Keeps the frame title in step with storage type, project file name and dirty flag. Each
     * change is pushed through runLaterInJfxThread, since the listeners may fire from other
     * threads.
     */
    private void initFrameTitleUpdater() {
        String buildName = ProductInformationUtil.INSTANCE.getApplicationName();
        FrameTitlePresenter titlePresenter = new FrameTitlePresenter(buildName, mainWindow);
        siteSurveyApplication.getProjectService().projectStorageHandleProperty().addListener((obs, oldV, newV) -> {
            JavaFXUtil.runLaterInJfxThread( () -> titlePresenter.setStoragetype(newV.getStorageType()) );
        });
        
        // Holds the currently observed ProjectInformation so its listener can be removed when the
        // active project changes; an AtomicReference is used as a mutable holder a lambda can
        // capture.
        AtomicReference<ProjectInformation> projectInformationRef = new AtomicReference<ProjectInformation>(null);
        ActiveProjectInformation activeProjectInformation = siteSurveyApplication.getDomain().getProjectInformation();

        UpdateListener pil = () -> {
            String projectName = activeProjectInformation.getActiveProjectInformation().getFileName();
            JavaFXUtil.runLaterInJfxThread( () -> {
                // A null or empty file name shows "Untitled"; for example, a new unsaved project
                // has no file name.
                titlePresenter.setProjectName(projectName == null || projectName.isEmpty() ? "Untitled" : projectName);
            });
        };
        
        // On each active project change: detach from the previous project's information, remember
        // the new one, attach, and refresh the title at once.
        UpdateListener pal = () -> {
            if (projectInformationRef.get() != null) {
                projectInformationRef.get().removeUpdateListener(pil);
            }
            projectInformationRef.set(activeProjectInformation.getActiveProjectInformation());
            activeProjectInformation.getActiveProjectInformation().addUpdateListener(pil);
            pil.stateUpdated();
        };

        activeProjectInformation.addUpdateListener(pal);
        // Initial call attaches to the current project and sets the title before any change event
        // arrives.
        pal.stateUpdated();

        // The dirty flag is read again inside the deferred task, so the title shows the state at
        // the time the task runs.
        siteSurveyApplication.getDomain().addDirtynessListener(() -> {
            JavaFXUtil.runLaterInJfxThread( () -> titlePresenter.setDirty(siteSurveyApplication.getDomain().isDirty()) );
        });
        
    }
    
    /**
     * Initialize the toolbar component.
     * Uses ControlsFX actions to build a toolbar whose buttons show only icons.
     */
    private void initToolBar(ActionMapWrapper actions) {
    	Node toolbar = createToolBar(actions);
    	// The outer pane gets the grey background; the inner toolbar is made transparent in
    	// createToolBar.
    	toolbar.setStyle("-fx-background-color: #EEEEEE");
    	mainPane.getTopPane().setCenter(toolbar);
    }

    
    
    /**
     * Create and return toolBar.
     * Creates controlsFX toolbar with actions such as Open, Save, Zoom, Undo and Report,
     * followed by the mini views pane.
     * 
     * @param actions 
     * @return toolbar node
     */
    private Node createToolBar(ActionMapWrapper actions) {
        // Order left to right: Open, Save, storage export/import, cloud storage, report actions,
        // zoom, statistics, undo and redo, separated by groups. Save, storage export/import and
        // both report actions appear only when their licence feature is enabled; both report
        // actions share the Reporting feature.
        FeatureManager featureManager = FeatureManager.getInstance();
        List<Action> toolbarActionsParent = new ArrayList<>();
        toolbarActionsParent.add(projectSystemUI.getOpenAction());
        addFeatureAction(toolbarActionsParent, projectSystemUI.getSaveAction(), featureManager, "Save");
        addFeatureAction(toolbarActionsParent, projectSystemUI.getSidekickStorageAction(), featureManager, "Export/Import Sidekick");
        toolbarActionsParent.add(projectSystemUI.getCloudStorageAction());
        toolbarActionsParent.add(ActionUtils.ACTION_SEPARATOR);
        addFeatureAction(toolbarActionsParent, projectSystemUI.getReportAction(), featureManager, "Reporting");
        addFeatureAction(toolbarActionsParent, projectSystemUI.getTemplateReportAction(), featureManager, "Reporting");
        toolbarActionsParent.add(ActionUtils.ACTION_SEPARATOR);        
        toolbarActionsParent.add(actions.getActionMap().get(ViewZoomInAction.class));
        toolbarActionsParent.add(actions.getActionMap().get(ViewZoomOutAction.class));
        toolbarActionsParent.add(actions.getActionMap().get(ViewZoomToFitAction.class));
        toolbarActionsParent.add(ActionUtils.ACTION_SEPARATOR);          
        toolbarActionsParent.add(actions.getActionMap().get(SurveysStatisticsAction.class));
        toolbarActionsParent.add(ActionUtils.ACTION_SEPARATOR);        
        toolbarActionsParent.add(actions.getActionMap().get(UndoAction.class));
        toolbarActionsParent.add(actions.getActionMap().get(RedoAction.class));
        toolbarActionsParent.add(ActionUtils.ACTION_SEPARATOR);

        // ActionTextBehavior.HIDE leaves only the graphics on the buttons.
        ToolBar toolbar = ActionUtils.createToolBar(toolbarActionsParent, ActionTextBehavior.HIDE);

        for (Node node : toolbar.getItems()) {
            if (node instanceof Button) {
                Button button = ((Button) node);
                // Re-sizes whenever an action swaps its graphic, since a new ImageView would
                // otherwise keep its own size. Each button graphic must be an ImageView for the
                // cast.
                button.graphicProperty().addListener((e, o, n) -> setToolbarIconSize(button));
                setToolbarIconSize(button);
            }
        }
        
        toolbar.setBorder(Border.EMPTY);

        // Background is set by parent
        toolbar.setStyle("-fx-background-color: transparent;");

        // Separators are skipped so they keep their default look.
        toolbar.getItems().forEach((Node node) -> {
            if (!(node instanceof Separator)) {
                node.getStyleClass().add("toolbar-button");
            }});
        
        // Toolbar on the left; the mini views sit in a right-aligned box in the centre, pushed to
        // the top right.
        BorderPane pane = new BorderPane();
        pane.setLeft(new StackPane(toolbar));
        
        HBox statusbox = new HBox(10);
        statusbox.setAlignment(Pos.TOP_RIGHT);

        MiniViewsFactory miniViewsFactory = new MiniViewsFactory(siteSurveyApplication, scanningSystem,
				mainWindow, deviceConfiguration,
				siteSurveyApplication.getApplicationScanningState());
        pane.setCenter(statusbox);
        //Add the minibars pane
        Node miniViewsPane = miniViewsFactory.makeMiniViewsPane();
        statusbox.getChildren().add(miniViewsPane);
        return pane;
    }
    
    private void setToolbarIconSize(Button button) {
        ((ImageView)button.getGraphic()).setFitHeight(TOOLBAR_ICON_SIZE);
        ((ImageView)button.getGraphic()).setFitWidth(TOOLBAR_ICON_SIZE);
    }
    
    /**
     * A disabled feature leaves the action out entirely rather than greying it.
     */
    private void addFeatureAction(List<Action> actions, Action action, FeatureManager featureManager, String featureName) {
        if (featureManager.isEnabled(featureName)) {
            actions.add(action);
        }
    }

    /**
     * On macOS the application menu is set up first; the shared menu bar then goes into mainPane.
     */
    private void initMenuBar(ActionMapWrapper actions, DeviceProfileDialogAction deviceProfileDialogAction,
            RenewSupportContractAction renewSupportContractAction) {

        /* Initialize Apple Menu */
        if (OS.isMacOS()) {
            setMacSpecificAppMenu();
        }
 
        /* Initialize Menu in a common fashion for all platforms */
        MenuBar menuBar = new MenuBar();
        initializeAndAddMenusToMenuBar(menuBar, actions, deviceProfileDialogAction, renewSupportContractAction);
        mainPane.setMenuBar(menuBar);
    }
    
    /**
     * Treats item 0 of the MenuToolkit default menu as About and the last item as quit. After
     * inserting a separator at 1 and Preferences at 2, a default menu of n items has n+2 items, so
     * index-1 is the last.
     */
    private void setMacSpecificAppMenu() {

        // Get the MenuToolkit
        MenuToolkit tk = MenuToolkit.toolkit();

        // Create the app menu
        Menu applicationMenu = tk.createDefaultApplicationMenu(ProductInformationUtil.INSTANCE.getApplicationName());

        final UserPreferenceAction userPreferenceAction = new UserPreferenceAction(mainWindow,
    				siteSurveyApplication.getLengthUnitSelection(), siteSurveyApplication.getTxPowerUnitSelection(),
    				siteSurveyApplication.getRegulatoryDomainSelection(), siteSurveyApplication.getUpdateCheckSelection(),
    				siteSurveyApplication.getAutomaticChannelConfigurationSelection(),
    				siteSurveyApplication.getAutoDetectMyAPsSelection(),
    				siteSurveyApplication.getAutoLocateAPsSelection(),
    				siteSurveyApplication.getStartElpScannerSelection(),
    				siteSurveyApplication.getElpPortSelectionn(),
    				siteSurveyApplication.getSamplingSurveyDurationSelection(),
    				siteSurveyApplication.getSurveyMapScrollingSelection(),
                    disableableActionHelper, 
                    siteSurveyApplication.getStartWithEmptyVisualizationSelection(), 
                    siteSurveyApplication.getSidekickFirmwareUpdateCheckSelection(),
                    siteSurveyApplication.getEnableBetaFeaturesSelection());
    	
    	HelpAboutAction aboutAction = new HelpAboutAction(mainWindow, activationService);

    	// Handle the "About" item
        applicationMenu.getItems().get(0).setOnAction(aboutAction);
        applicationMenu.getItems().add(1, new SeparatorMenuItem());

        applicationMenu.getItems().add(2, ActionUtils.createMenuItem(userPreferenceAction));

        // Disable about and preferences items as needed
        applicationMenu.getItems().get(0).disableProperty().bind(disableMenubar);
        applicationMenu.getItems().get(2).disableProperty().bind(disableMenubar);
    
        int index = applicationMenu.getItems().size();
        // The last item gets an ExitAction over exitRequest, so quitting from this menu goes
        // through the same checks as other exits.
        applicationMenu.getItems().get(index-1).setOnAction(new ExitAction(exitRequest));
        applicationMenu.getItems().get(index-1).disableProperty().bind(disableMenubar);
        
        // Re-set the application menu
        tk.setApplicationMenu(applicationMenu);
    }
    
    private MenuBar initializeAndAddMenusToMenuBar(MenuBar menuBar, ActionMapWrapper actions, 
		    DeviceProfileDialogAction deviceProfileDialogAction, RenewSupportContractAction renewSupportContractAction) {
		// Menus are added in this fixed order, with Analysis only when showAnalysisTools is true;
		// otherwise createAnalysisMenu returns null and that menu is skipped.
		FileMenuUI fileMenuUI = createFileMenu(actions);
		Menu editMenu = createEditMenu();
        Menu viewMenu = createViewMenu(actions);
        Menu mapMenu = createMapMenu(true);
        Menu projectMenu = createProjectMenu(deviceProfileDialogAction);
        Menu deviceMenu = createMeasurementMenu();
        Menu reportMenu = createReportingMenu(actions);
        Menu analysisMenu = showAnalysisTools ? createAnalysisMenu(): null; 
        Menu helpMenu = createHelpMenu(renewSupportContractAction);
        
        /* Add all the menus */
        menuBar.getMenus().add(fileMenuUI.getMenu());
        menuBar.getMenus().add(editMenu);
        menuBar.getMenus().add(viewMenu);
        menuBar.getMenus().add(mapMenu);
        menuBar.getMenus().add(projectMenu);
        menuBar.getMenus().add(deviceMenu);
        menuBar.getMenus().add(reportMenu);
		if(showAnalysisTools) {
			menuBar.getMenus().add(analysisMenu);
		}
        menuBar.getMenus().add(helpMenu);

        // Disable menus as needed
        for(Menu menu : menuBar.getMenus()){
            // Each menu and the bar bind to disableMenubar, so recording or a grayed-out window
            // disables all of them together.
            menu.disableProperty().bind(disableMenubar);
        }

        menuBar.disableProperty().bind(disableMenubar);
         
        // set menu bar to use System screen menu (MacOS)
        if (OS.isMacOS() && "true".equals(System.getProperty("apple.useSystemMenuBar"))) {
            menuBar.setUseSystemMenuBar(true);
        }

        return menuBar;
	}

    /**
     * The dock menu holds one item, the file menu at index 0, which is disabled while a survey
     * records and re-enabled when it stops.
     */
    private PopupMenu createDockMenu(ActionMapWrapper actions) {
        PopupMenu dockMenu = new PopupMenu();
        dockMenu.add(createDockFileMenu());

        siteSurveyApplication.getSurveyRecorder().addSurveyRecordingListener( new SurveyRecordingAdapter () {
            public void updateState() {
                if (siteSurveyApplication.getSurveyRecorder().isRecording()) {
                    dockMenu.getItem(0).setEnabled(false);
                } else {
                    dockMenu.getItem(0).setEnabled(true);
                }
            }
        });

        return dockMenu;
    }

    /**
     * Returns null when showAnalysisTools is false. The three simulated AP items differ only in
     * the SimulatedFromMeasuredType passed: USER_PLACED, ANY_WITH_LOCATION and SELECTED.
     */
    private Menu createAnalysisMenu() {
		if(showAnalysisTools) {
			Menu analysisMenu = new Menu("Analysis");
			analysisMenu.getItems().add(ActionUtils.createMenuItem(
					new EsxSurveyDataCorrelationAnalyzerAction(mainWindow, siteSurveyApplication.getDomain(),
					siteSurveyApplication.getProjectService().getBinaryStore(), siteSurveyApplication.getActiveMapSelection())));
			analysisMenu.getItems().add(ActionUtils.createMenuItem(
					new EsxModelScanningAnalysisAction(mainWindow, Executors.newFixedThreadPool(1))));
			Menu generateSimulatedApsSubMenu = new Menu("Generate Simulated APs");
			generateSimulatedApsSubMenu.getItems().add(ActionUtils.createMenuItem(
					new SimulatedFromMeasuredAccessPointAction(siteSurveyApplication.getDomain(), siteSurveyApplication.getAccessPointService(),
					siteSurveyApplication.getMapCoordinateModel().getMapPresentationModel(), siteSurveyApplication.getHeatmapSystem().getVisualizationState(), 
							siteSurveyApplication.getHeatmapSystem(), mainWindow, SimulatedFromMeasuredType.USER_PLACED,
							siteSurveyApplication.getProjectService().getBinaryStore())));
			generateSimulatedApsSubMenu.getItems().add(ActionUtils.createMenuItem(
					new SimulatedFromMeasuredAccessPointAction(siteSurveyApplication.getDomain(), siteSurveyApplication.getAccessPointService(),
					siteSurveyApplication.getMapCoordinateModel().getMapPresentationModel(), siteSurveyApplication.getHeatmapSystem().getVisualizationState(), 
							siteSurveyApplication.getHeatmapSystem(), mainWindow, SimulatedFromMeasuredType.ANY_WITH_LOCATION,
							siteSurveyApplication.getProjectService().getBinaryStore())));
			generateSimulatedApsSubMenu.getItems().add(ActionUtils.createMenuItem(
					new SimulatedFromMeasuredAccessPointAction(siteSurveyApplication.getDomain(), siteSurveyApplication.getAccessPointService(),
					siteSurveyApplication.getMapCoordinateModel().getMapPresentationModel(), siteSurveyApplication.getHeatmapSystem().getVisualizationState(), 
							siteSurveyApplication.getHeatmapSystem(), mainWindow, SimulatedFromMeasuredType.SELECTED,
							siteSurveyApplication.getProjectService().getBinaryStore())));
			analysisMenu.getItems().add(generateSimulatedApsSubMenu);
			return analysisMenu;
		}
		return null;
    }
    
    /**
     * Coverage requirements always appear; device and usage profiles and network capacity need the
     * Capacity Planning feature; automatic AP and channel planning need AutomaticPlanning.
     */
    private Menu createProjectMenu(DeviceProfileDialogAction deviceProfileAction) {
		/* Project Menu */
		Menu projectMenu = new Menu(Messages.getString("SiteSurveyUI.ProjectMenuName"));
        projectMenu.getItems().add(ActionUtils.createMenuItem(new CoverageRequirementDialogAction(mainWindow, siteSurveyApplication.getCapacityRelatedAreaService(),
                siteSurveyApplication.getRequirementsService(), siteSurveyApplication.getHeatmapSystem().getVisualizationState(),
                siteSurveyApplication.getAnalyticsService(), disableableActionHelper)));
		if (FeatureManager.getInstance().isEnabled("Capacity Planning")) {
			projectMenu.getItems().add(ActionUtils.createMenuItem(deviceProfileAction));
			projectMenu.getItems().add(ActionUtils.createMenuItem(new UsageProfileDialogAction(mainWindow, siteSurveyApplication.getCapacityRelatedAreaService(),
					siteSurveyApplication.getHeatmapSystem().getVisualizationState(), siteSurveyApplication.getAnalyticsService(), disableableActionHelper)));
			projectMenu.getItems().add(ActionUtils.createMenuItem(
					new EditNetworkCapacityConfigurationAction(siteSurveyApplication.getNetworkCapacitySettingService(), mainWindow,
							siteSurveyApplication.getHeatmapSystem().getVisualizationState(), siteSurveyApplication.getAnalyticsService(), disableableActionHelper)));
		}
		projectMenu.getItems().add(new SeparatorMenuItem());

		if(FeatureManager.getInstance().isEnabled("AutomaticPlanning")){
		    projectMenu.getItems().add(ActionUtils.createMenuItem(new AutomaticAccessPointPlanningAction(mainWindow,
		            siteSurveyApplication.getPlanningController(), disableableActionHelper)));
		    
		    projectMenu.getItems().add(ActionUtils.createMenuItem(new AutomaticChannelPlanningAction(mainWindow,
		            siteSurveyApplication.getChannelPlanningController(), disableableActionHelper)));
		    
		    // Assisted planning also needs the system property assisted-planning set to "true"; it
		    // is a check menu item rather than a plain one.
		    if (Boolean.getBoolean("assisted-planning")) { 
			    projectMenu.getItems().add(ActionUtils.createCheckMenuItem(new EnableAssistedPlanningAction("Assisted planning",
			    		siteSurveyApplication.getAssistedPlanningController(), disableableActionHelper)));
			}
			projectMenu.getItems().add(new SeparatorMenuItem());

		}
		
		final Menu placementSubMenu = new Menu(Messages.getString("AutomaticAccessPointPlacementAction.Name"));
        
		// The two placement entries differ only in their boolean argument.
		// bindMenuDisabledToChildren then makes the submenu's disabled state follow its children.
		placementSubMenu.getItems().add(ActionUtils.createMenuItem(new AccessPointsAutomaticPlacementAction(
		    siteSurveyApplication.getAccessPointPositionEstimator(), false, AccessPointLocalizationType.WEIGHTED_AVERAGE,
		    siteSurveyApplication.getCommandExecutor(), disableableActionHelper)));
		placementSubMenu.getItems().add(ActionUtils.createMenuItem(new AccessPointsAutomaticPlacementAction(
		    siteSurveyApplication.getAccessPointPositionEstimator(), true, AccessPointLocalizationType.WEIGHTED_AVERAGE,
		    siteSurveyApplication.getCommandExecutor(), disableableActionHelper)));
		
		UIUtil.bindMenuDisabledToChildren(placementSubMenu);
		
		projectMenu.getItems().add(placementSubMenu);
				
		projectMenu.getItems().add(ActionUtils.createMenuItem(new ClearAccessPointLocationsAction(
		        siteSurveyApplication.getAccessPointService(), 
		        siteSurveyApplication.getCommandExecutor(), disableableActionHelper)));
		projectMenu.getItems().add(ActionUtils.createMenuItem(new GroupingOptionsAction(mainWindow,
		        siteSurveyApplication.getAccessPointService(), siteSurveyApplication.getCommandExecutor(), disableableActionHelper)));
		projectMenu.getItems().add(new SeparatorMenuItem());
        
		// "Survey Statistics" dialog action
		SurveysStatisticsAction surveysStatisticsAction = new SurveysStatisticsAction(surveysStatistics,
		        siteSurveyApplication.getDomain(), siteSurveyApplication.getActiveMapSelection(), disableableActionHelper);
		MenuItem isqMenuItem = ActionUtils.createMenuItem(surveysStatisticsAction);
		projectMenu.getItems().add(isqMenuItem);
		projectMenu.getItems().add(new SeparatorMenuItem());
		// The notes supplier reads the active project's notes each time it is called, so after a
		// project switch the action edits the new project's notes.
		projectMenu.getItems().add(ActionUtils.createMenuItem(new EditNotesAction(mainWindow,
		        Messages.getString("EditProjectNotesView.Title"),
		        siteSurveyApplication.getCommandExecutor(),
		        () -> siteSurveyApplication.getDomain().getProjectInformation().getActiveProjectInformation().getProjectNotes(),
		        siteSurveyApplication.getNoteImageHandler(),
		        siteSurveyApplication.getProjectService(), disableableActionHelper.applicationLockedProperty() )));

		MenuItem mi = ActionUtils.createMenuItem(new DetectWallsAction(
		        siteSurveyApplication.getWallService(),
		        siteSurveyApplication.getCloudService(),
		        siteSurveyApplication.getMapCoordinateModel().getMapPresentationModel(),
		        siteSurveyApplication.getCommandExecutor(),
		        siteSurveyApplication.getHeatmapSystem().getVisualizationState(),
		        siteSurveyApplication.getHeatmapSystem(),
		        mainWindow, 
		        siteSurveyApplication.getAnalyticsService(), disableableActionHelper));
		
		// Detect Walls and its separator are shown only when beta features are enabled; the
		// listener below updates both when that setting changes.
		mi.setVisible(siteSurveyApplication.getUserSettings().isEnableBetaFeatures());
		SeparatorMenuItem smi = new SeparatorMenuItem();
		smi.setVisible(siteSurveyApplication.getUserSettings().isEnableBetaFeatures());
		
		siteSurveyApplication.getEnableBetaFeaturesSelection().addUpdateListener(new UpdateListener() {

			@Override
			public void stateUpdated() {
				boolean showBeta = siteSurveyApplication.getUserSettings().isEnableBetaFeatures();
				mi.setVisible(showBeta);
				smi.setVisible(showBeta);
				
			}
			
		});
		
		projectMenu.getItems().add(smi);
		projectMenu.getItems().add(mi);		
		// Strips icons from every item added above, including the placement submenu.
		UIUtil.removeMenuItemIcons(projectMenu);
		return projectMenu;
    }

    /**
     * includeSelection is true for the menu bar and false for the map selection pane's context
     * menu, which leaves out the separator and map selection submenu.
     */
    private Menu createMapMenu(boolean includeSelection) {
		Menu mapMenu = new Menu(Messages.getString("SiteSurveyUI.MapMenuName"));
		// A MapAddAction separate from the mapAddAction field used by the scale info link.
		mapMenu.getItems().add(ActionUtils.createMenuItem(new MapAddAction(mainWindow, siteSurveyApplication.getMapService(), 
		    siteSurveyApplication.getRecentlyUsedFilesManager().getList("Map Image Directories"), disableableActionHelper, 
		    siteSurveyApplication.getHeatmapSystem().getVisualizationState())));
			
		// The crop tool's parent window is set through a callback once the crop plugin's tool is
		// available.
		siteSurveyApplication.getPluginManager().getToolWhenAvailable(
            CropPlugin.ID,
            (tool) -> ((CropTool) tool).setParentWindow(mainWindow));
		
		mapMenu.getItems().add(ActionUtils.createMenuItem(new MapCropAction(disableableActionHelper,
		        siteSurveyApplication.getActiveMapSelection(), siteSurveyApplication.getAnalyticsService(), siteSurveyApplication.getToolSystem())));
        
        mapMenu.getItems().add(ActionUtils.createMenuItem(new MapDuplicateAction(siteSurveyApplication.getMapService(), 
                siteSurveyApplication.getWallSystem(), siteSurveyApplication.getAttenuationAreaService(), siteSurveyApplication.getActiveMapSelection(), siteSurveyApplication.getCommandExecutor(),
				siteSurveyApplication.getDomain().getCoverageAreaRepository(), siteSurveyApplication.getDomain().getAlignmentAxisRepository(),
				siteSurveyApplication.getDomain().getHoleInFloorRepository(), disableableActionHelper, siteSurveyApplication.getCapacityRelatedAreaService())));
		    
        mapMenu.getItems().add(ActionUtils.createMenuItem(new MapChangeImageAction(mainWindow, siteSurveyApplication.getMapService(),
                siteSurveyApplication.getRecentlyUsedFilesManager().getList("Map Image Directories"), disableableActionHelper)));
	    
        mapMenu.getItems().add(ActionUtils.createMenuItem(new MapRemoveAction(mainWindow, siteSurveyApplication.getMapService(),
                siteSurveyApplication.getActiveMapSelection(), siteSurveyApplication.getCommandExecutor(), disableableActionHelper)));
		
		if(includeSelection){ // Left out of the map selection pane's context menu
			mapMenu.getItems().add(new SeparatorMenuItem());
			mapMenu.getItems().add(new MapSelectionMenuUI(siteSurveyApplication.getDomain().getMapRepository(), 
			        siteSurveyApplication.getActiveMapSelection(), disableableActionHelper).getMenu());
		}
        return mapMenu;
    }

    private Menu createMeasurementMenu() {
		Menu deviceMenu = new Menu(Messages.getString("SiteSurveyUI.DeviceMenuName"));
		deviceMenu.getItems().add(ActionUtils.createMenuItem(new ShowDevicesAction(deviceConfiguration, disableableActionHelper, siteSurveyApplication.getApplicationScanningState())));
        return deviceMenu;
    }

    private Menu createReportingMenu(ActionMapWrapper actions) {
		return new ReportMenuUI(disableableActionHelper, actions, siteSurveyApplication.getActiveMapSelection()).getMenu();
    }

    /**
     * Needs exitRequest and projectSystemUI, both assigned in start() before the deferred menu
     * build.
     */
    private FileMenuUI createFileMenu(ActionMapWrapper actions) {
        return new FileMenuUI(mainWindow, siteSurveyApplication.getRegulatoryDomainSelection(),
                              siteSurveyApplication.getLengthUnitSelection(), siteSurveyApplication.getTxPowerUnitSelection(),
                              exitRequest, projectSystemUI, actions,
                              siteSurveyApplication.getUpdateCheckSelection(),
					    siteSurveyApplication.getAutomaticChannelConfigurationSelection(),
					    siteSurveyApplication.getAutoLocateAPsSelection(),
					    siteSurveyApplication.getAutoDetectMyAPsSelection(),
					    siteSurveyApplication.getStartElpScannerSelection(),
					    siteSurveyApplication.getElpPortSelectionn(),
					    siteSurveyApplication.getSamplingSurveyDurationSelection(),
					    siteSurveyApplication.getSurveyMapScrollingSelection(),
                                                 disableableActionHelper,
                                siteSurveyApplication.getStartWithEmptyVisualizationSelection(),
                                      siteSurveyApplication.getSidekickFirmwareUpdateCheckSelection(),
					    siteSurveyApplication.getCloudService(),
					    siteSurveyApplication.getToolSystem().getToolContext(),
					    siteSurveyApplication.getEnableBetaFeaturesSelection());
    }

    private Menu createEditMenu() {
        return new EditMenuUI(
        		siteSurveyApplication.getCommandExecutor(),
				siteSurveyApplication.getActiveMapSelection(),
        		siteSurveyApplication.getHandleSystemProxy(),
        		siteSurveyApplication.getAccessPointService(),
        		siteSurveyApplication.getWallService(),
        		siteSurveyApplication.getCableService(),
        		siteSurveyApplication.getDomain(), siteSurveyApplication.getDomainExecutor(), mainWindow,
				siteSurveyApplication.getToolSystem().getToolContext(), disableableActionHelper).getMenu();
    }
    
    private Menu createViewMenu(ActionMapWrapper actions) {
	    // The View menu reads its entries from the shared action map, such as the zoom, hide-list,
	    // legend and tooltip actions.
	    return new ViewMenuUI(siteSurveyApplication.getMapViewModel().getLayersSelectionModel(), actions,
		        disableableActionHelper, siteSurveyApplication.getCurrentDisplaySettings(), siteSurveyApplication.snapOptionsModel).getMenu();
    }
    
    private Menu createHelpMenu(RenewSupportContractAction renewSupportContractAction) {
		return new HelpMenuUI(mainWindow, activationService,
				siteSurveyApplication.getUserSettings(), siteSurveyApplication.getSystemFlags(),
				renewSupportContractAction,
				disableableActionHelper).getMenu();
    }

    private PopupMenu createDockFileMenu() {
        // Dock file menu for macOS, built from the project UI.
        return (new OsxDockFileMenuUI(mainWindow, projectSystemUI)).getMenu();
    }


    private void initContents(Node accessPointsView, Pane buildingView, Region graphicsView, ActionMapWrapper actions) {
        Node contentsComponent = createContentsComponent(accessPointsView, buildingView, graphicsView, actions);
        // Zero anchors on all four sides stretch the content to fill the main pane.
        AnchorPane.setTopAnchor(contentsComponent, 0.0);
        AnchorPane.setBottomAnchor(contentsComponent, 0.0);
        AnchorPane.setLeftAnchor(contentsComponent, 0.0);
        AnchorPane.setRightAnchor(contentsComponent, 0.0);
        mainPane.getMainPane().getChildren().add(contentsComponent);
    }

	/**
	 * Disposes the main window.
	 */
	public void dispose() {
		// Disposes only the window; the executors created in this class are not shut down here.
		mainWindow.dispose();
	}
    
	/**
	 * Puts the left tabs and map into the split pane, then wraps that split pane in the survey
	 * inspector split pane, whose content node is what initContents adds.
	 */
	private Node createContentsComponent(Node accessPointsView, Pane buildingView, Region graphicsView, ActionMapWrapper actions) {
		Node leftSideComponent = createLeftSideComponent(accessPointsView, buildingView);
		HideListViewAction hideListViewAction = (HideListViewAction) actions.getActionMap().get(HideListViewAction.class);
		splitPane = new CustomHorizontalSplitPane(SPLITPANE_DIVIDER_LOCATION, 
		        SPLITPANE_DIVIDER_LOCATION_MINIMIZED_THRESHOLD, hideListViewAction);
		
        // The left side does not resize with the parent, so extra window width goes to the map.
        SplitPane.setResizableWithParent(leftSideComponent, false);
        splitPane.getItems().add(leftSideComponent);
        splitPane.getItems().add(graphicsView);
        
        // A two-item split pane has exactly one divider, at index 0.
        Divider divider = splitPane.getDividers().get(0);
        
		// A survey tool collapses the list; leaving it restores the divider.
		siteSurveyApplication.getToolSystem().getToolContext().addActiveToolUpdateListener(
				new SurveyDividerUpdater(this, divider));
        
        // Lets the hide-list action ask the split pane whether the left side is hidden, and
        // update itself whenever the divider moves.
        hideListViewAction.addLeftComponentStatus(new DividerHiddenStatus(this));
        
        // Every divider move refreshes the hide-list action's state.
        divider.positionProperty().addListener(
		        (obs,old_val,new_val) -> {
		            hideListViewAction.update();
		        });

        SInspectorAllComponentsView componentView = new SInspectorAllComponentsView(
                siteSurveyApplication.getMainSurveyInspectorModel(), new SInspectorStyle(), true,
				siteSurveyApplication.getTxPowerUnitSelection(),
				siteSurveyApplication.getViewOffsetManager());
        
        SInspectorAllComponentsFullScreenView componentFullScreenView = new SInspectorAllComponentsFullScreenView(
                siteSurveyApplication.getMainSurveyInspectorModel(), new SInspectorStyle(),
				siteSurveyApplication.getTxPowerUnitSelection(),
				siteSurveyApplication.getViewOffsetManager());

		SurveyInspectorSplitPane surveyInspectorSplitPane = new SurveyInspectorSplitPane(mainWindow, splitPane, inspectorController, componentView,
				componentFullScreenView, siteSurveyApplication.getSurveyRepository(),
				siteSurveyApplication.getMainSurveyInspectorModel(), siteSurveyApplication.getCustomNoteRepository(),
		        siteSurveyApplication.getSurveyInspector(), siteSurveyApplication.getSurveyBookmarkService(),
				siteSurveyApplication.getNoteImageHandler(),
				siteSurveyApplication.getProjectService(), siteSurveyApplication.getAnalyticsService(),
				siteSurveyApplication.getViewOffsetManager());

		return surveyInspectorSplitPane.getContent();
	}

	private Region createRightSideComponent(ActionMapWrapper actions, DeviceProfileDialogAction deviceProfileDialogAction) {

	    // Tooltip model for access point, Bluetooth and radio layers.
	    RadioTooltipModel radioTooltipModel = new RadioTooltipModel(
	            siteSurveyApplication.getMapCoordinateModel().getMapPresentationModel(),
	            siteSurveyApplication.getDomain().getAccessPointRepository(),
	            siteSurveyApplication.getMapViewModel().getlayerController(AccessPointPlugin.ID),
	            siteSurveyApplication.getMapViewModel().getlayerController(AccessPointPlugin.BLUETOOTH_LAYER_ID),
	            siteSurveyApplication.getMapViewModel().getlayerController(AccessPointPlugin.RADIOS_LAYER_ID));

	    // Picture note and cable tooltip models both use the layer controller registered under
	    // CustomNotePluginHelper.ID_LAYER_ID.
	    PictureNoteTooltipModel pictureNoteTooltipModel = new PictureNoteTooltipModel(
	            siteSurveyApplication.getMapCoordinateModel().getMapPresentationModel(),
	            siteSurveyApplication.getPictureNoteService(),
	            siteSurveyApplication.getMapViewModel().getlayerController(CustomNotePluginHelper.ID_LAYER_ID));
	    CableTooltipModel cableTooltipModel = new CableTooltipModel(
	            siteSurveyApplication.getMapCoordinateModel().getMapPresentationModel(),
	            siteSurveyApplication.getCableService(),
	            siteSurveyApplication.getMapViewModel().getlayerController(CustomNotePluginHelper.ID_LAYER_ID));

	    // Field used by the scale info callback and by the map selection pane.
	    mapAddAction = new MapAddAction(mainWindow, siteSurveyApplication.getMapService(), 
	    siteSurveyApplication.getRecentlyUsedFilesManager().getList("Map Image Directories"), disableableActionHelper, 
	    siteSurveyApplication.getHeatmapSystem().getVisualizationState());
	    // createVisualizationOptionsToolbar later calls legendView_ref.get() and uses the result,
	    // so a LegendView must be in this reference by then.
	    AtomicReference<LegendView> legendView_ref = new AtomicReference<>();
	    legendPane = new LegendView(siteSurveyApplication, deviceProfileDialogAction, legendView_ref, 
	            actions, domainNoiseType).getLegend();
	    ToggleButton statisticsViewButton = visualizationStatisticsController.getStatisticsViewButton();
	    // Statistics button is disabled while a survey records and enabled otherwise.
	    siteSurveyApplication.getSurveyRecorder().addSurveyRecordingListener( new SurveyRecordingAdapter () {
	        public void updateState() {
	            if (siteSurveyApplication.getSurveyRecorder().isRecording()) {
	                statisticsViewButton.setDisable(true);
	            } else {
	                statisticsViewButton.setDisable(false);
	            }
	        }
	    });

		// Combines heatmap, radio, picture note, cable and throughput tooltips, alongside the
		// active recording state and tool context.
		CompositeTooltipModel tooltipModel = new CompositeTooltipModel(
				siteSurveyApplication.getSurveyRecorder().getActiveSurveyRecordingState(), getToolSystem().getToolContext(),
				createHeatmapTooltipModel(), radioTooltipModel, pictureNoteTooltipModel,
				cableTooltipModel, createThroughputTooltipModel());

		// Tooltips show only while the main window has focus.
		mainWindow.focused().addListener((obs, oldV, newV) -> {
			if (newV) {
				tooltipModel.setVisible(true);
			} else {
				tooltipModel.setVisible(false);
			}
		});

		jfxLayeredView = new JfxLayeredView(siteSurveyApplication.getMapModel());
	    siteSurveyApplication.getMapViewModel().addLayersToView(jfxLayeredView);
	    
		// HoverManager binds itself to the layered view; the tooltip handler below is also kept
		// only through what it registers on that view.
		new HoverManager(
				siteSurveyApplication.getMapCoordinateModel(),
				siteSurveyApplication.getSurveyRepository(),
				siteSurveyApplication.getMapCoordinateModel().getMapPresentationModel(),
				siteSurveyApplication.getSurveyVisibilityModel(),
				siteSurveyApplication.getActiveThroughputSelection(),
				siteSurveyApplication.getSurveyRecorder().getActiveSurveyRecordingState()).bind(jfxLayeredView);
	    new JfxLayeredViewTooltipHandler(jfxLayeredView,
	            siteSurveyApplication.getToolSystem().getToolContext(), tooltipModel,
						siteSurveyApplication.getMapModel(),
						siteSurveyApplication.getCurrentDisplaySettings());    

	    return createLayoutForRightsideComponents(legendView_ref, statisticsViewButton);
			}

	/**
	 * The map pane stacks the SubScene first and the overlay second, so the overlay draws on top;
	 * pickOnBounds false on the overlay, spacer, top row and legend lets clicks on empty overlay
	 * areas reach the map.
	 */
	private BorderPane createLayoutForRightsideComponents(
			AtomicReference<LegendView> legendView_ref, ToggleButton statisticsViewButton) {
		BorderPane rv = new BorderPane();
		Pane mapPane = new Pane();
		StackPane overlayPane = new StackPane();
		overlayPane.setPickOnBounds(false);
		overlayPane.prefWidthProperty().bind(mapPane.widthProperty());
		overlayPane.prefHeightProperty().bind(mapPane.heightProperty());
		TabPane mapToolbar = createMapToolBar(siteSurveyApplication.getGpsStatusView());
		
		HBox top = new HBox();
		top.setPickOnBounds(false);
		// Give some padding
		top.setPadding(new Insets(5,10,0,10));
	    // Clicking the scale info's add link calls mapAddAction.handle(null).
	    Node scaleInfo = createScaleInfo(event -> mapAddAction.handle(null));
	    StackPane.setAlignment(top, Pos.TOP_LEFT);
	    Region spaceBetweenPane = new Region();
	    spaceBetweenPane.setPickOnBounds(false);
	    HBox.setHgrow(spaceBetweenPane, Priority.ALWAYS);
	    top.getChildren().add(scaleInfo);//left
	    top.getChildren().add(spaceBetweenPane); //between
	    top.getChildren().add(statisticsViewButton);//Right
	    overlayPane.getChildren().add(top);
	    legendPane.setPickOnBounds(false);
	    StackPane.setAlignment(legendPane, Pos.BOTTOM_RIGHT);
	    overlayPane.getChildren().add(legendPane);

	    // Created at size 0 by 0 and then bound to the map pane's size. Antialiasing is BALANCED
	    // only when SCENE3D is supported, else DISABLED.
	    SubScene subScene = new SubScene(jfxLayeredView.getRoot(), 0, 0, false, 
	            Platform.isSupported(ConditionalFeature.SCENE3D) ? SceneAntialiasing.BALANCED : SceneAntialiasing.DISABLED);
	    subScene.setId("SiteSurveyUI");
	    subScene.heightProperty().bind(mapPane.heightProperty());
	    subScene.widthProperty().bind(mapPane.widthProperty());
	    mapPane.getChildren().add(subScene);
	    mapPane.getChildren().add(overlayPane);

	    ToolSystem toolSystem = getToolSystem();
	    toolSystem.bind(jfxLayeredView, rv);

	    // Bind scrolling:
	    SurveyMapScrollingSelection scrollingSelection = siteSurveyApplication.getSurveyMapScrollingSelection();
	    // Scrolling is re-evaluated both when the user preference changes and when the active tool
	    // changes.
	    scrollingSelection.addUpdateListener(() -> 
	    jfxLayeredView.enableScrolling(isScrollingEnabled(toolSystem, scrollingSelection)));
	    toolSystem.getToolContext().addActiveToolUpdateListener(() -> 
	    jfxLayeredView.enableScrolling(isScrollingEnabled(toolSystem, scrollingSelection)));
	    
	    // create the map and visualization tool bars
	    Region visualizationOpions = createVisualizationOptionsToolbar(legendView_ref);
	    // Add maps and visualization toolbars
	    VBox toolBarsHolder = new VBox();
	    toolBarsHolder.getChildren().add(mapToolbar);
	    toolBarsHolder.getChildren().add(visualizationOpions);
	    rv.setTop(toolBarsHolder);
	    rv.setCenter(mapPane);
	    return rv;
	}

	/**
	 * Both must hold. Example: scrolling preference on but the crop tool active gives false.
	 */
	private boolean isScrollingEnabled(ToolSystem toolSystem, SurveyMapScrollingSelection scrollingSelection) {
		return scrollingSelection.isScrollingEnabled() && isSurveyToolSelected(toolSystem);
	}

	/**
	 * Compares the active tool's name with the names of the automatic, sampling and GPS survey
	 * route tools.
	 */
	private boolean isSurveyToolSelected(ToolSystem toolSystem) {
		return toolSystem.getToolContext().getTool().getName().equals(SurveyRouteToolAuto.NAME)
		|| toolSystem.getToolContext().getTool().getName().equals(SurveyRouteToolSampling.NAME)
		|| toolSystem.getToolContext().getTool().getName().equals(SurveyRouteToolGPS.NAME);
				}

	/**
	 * The returned TabPane becomes the first row above the map.
	 */
	private TabPane createMapToolBar(GpsStatusView statusView) {
		ToolCompositeController toolCompositeController = new ToolCompositeController(getToolSystem(), statusView,
				siteSurveyApplication.getApplicationScanningState());
		return toolCompositeController.getComponent();
	}
    
	private Node createScaleInfo(ActionListener mapAddCallack) {
		return ScaleInfoComponentFactory.createComponent(mapAddCallack,
				siteSurveyApplication.getActiveMapSelection(),
				siteSurveyApplication.getMapRepository());
		}

	private Region createVisualizationOptionsToolbar(AtomicReference<LegendView> legendView_ref) {
		AssociationModeController associationModeController = makeAssociationModeController(ApplicationVisualizationVariables.ASSOCIATION_MODE);
		HeatmapOptionsController heatmapOptionsController = new HeatmapOptionsController(
				siteSurveyApplication.getHeatmapSystem(),
	            siteSurveyApplication.getCurrentDisplaySettings(),
	            siteSurveyApplication.getLengthUnitSelection(),
	            siteSurveyApplication.getGranularityPolicy(),
	            domainNoiseType, associationModeController);
		HeatmapConfigurationController heatmapConfigurationController = new HeatmapConfigurationController(
				heatmapOptionsController,
				siteSurveyApplication.getHeatmapSystem(),
		        siteSurveyApplication.getMeasurementSelectionModel(),
		        siteSurveyApplication.getStartWithEmptyVisualizationSelection(),
				siteSurveyApplication.getSurveyRecorder(),
				siteSurveyApplication.getCurrentDisplaySettings(),
				siteSurveyApplication.getAnalyticsService(),
				siteSurveyApplication.getViewOffsetManager());

		// Built here so the configuration controller can host the map selection pane.
		this.mapSelectionPane = createMapSelectionPane(mapAddAction);
	    heatmapConfigurationController.setMapSelectionPane(mapSelectionPane);
	    // Crop tool active: the controller receives the crop tool's options node through
	    // Optional.get(), so that tool must supply one. Any other tool: visibility is restored.
	    getToolSystem().getToolContext().addActiveToolUpdateListener(() -> {
	    	if (! (getToolSystem().getToolContext().getTool() instanceof CropTool)) {
	            JavaFXUtil.runLaterInJfxThread( () -> 
	            heatmapConfigurationController.ensureVisibility());
	    	} else {
                JavaFXUtil.runLaterInJfxThread( () -> 
                heatmapConfigurationController.cropToolActivated(getToolSystem().getToolContext().getTool().getOptionsNode().get()));
	    	}
	    });
	    
		// Hand the adapter selection support to the LegendView
		legendView_ref.get().setAdapterSelectionHeatmapOptionSupport(heatmapOptionsController.getAdapterSelectionHeatmapOptionSupport());
		
		return heatmapConfigurationController.createComponent();
	}
	
	private AssociationModeController makeAssociationModeController(VisualizationVariableDefinition var) {
		return new AssociationModeController(
				siteSurveyApplication.getSurveyRepository(),
				siteSurveyApplication.getMeasurementSelectionModel(),
				siteSurveyApplication.getHeatmapSystem().getTypeSelection(), var);
	}

	private HBox createMapSelectionPane(MapAddAction mapAddAction2) {
		SiteSurveyDomain domain = siteSurveyApplication.getDomain();
		MapsSelectionComboBoxController mapsSelectionCombobBox = 
				new MapsSelectionComboBoxController(domain.getMapRepository(), 
						siteSurveyApplication.getActiveMapSelection(),
						siteSurveyApplication.getCommandExecutor());

		// 3 Dots button to see a menu off mapSelection
		ContextMenu menu = new ContextMenu();
		// The context menu takes the items of a fresh map menu built without the selection part.
		menu.getItems().setAll((createMapMenu(false)).getItems());
		Button btn_showContext = new Button();
		btn_showContext.setGraphic(IconManager.getIconAsSizedImageView("more-24x24.png", 12));

		// The button toggles the menu: a click while showing hides it, otherwise it opens below
		// the button.
		btn_showContext.setOnAction(event -> {
			if (menu.isShowing()) {
				menu.hide();
			} else {
				menu.show(btn_showContext, Side.BOTTOM, 0, 0);
			}
		});
		HBox result = new HBox(5);
		result.setAlignment(Pos.CENTER_LEFT);
		
		HBox mapSelectionPane = new HBox(mapsSelectionCombobBox.getComboBox().getRootPane());
		result.getChildren().addAll(mapSelectionPane, btn_showContext);

		// Disabling of mapSelection
		siteSurveyApplication.getToolSystem().getToolContext().addActiveToolUpdateListener(() -> {
			if (siteSurveyApplication.getToolSystem().getToolContext().getTool() instanceof CropTool) {
				JavaFXUtil.runLaterInJfxThread(() -> {
				    UIUtil.setDisableExcludingTooltip(mapSelectionPane, true);
				    mapSelectionPane.setMouseTransparent(true);
				});
			} else {
				JavaFXUtil.runLaterInJfxThread(() -> {
				    UIUtil.setDisableExcludingTooltip(mapSelectionPane, false);
				    mapSelectionPane.setMouseTransparent(false);
				});
			}
		});

		//Expand combo
		HBox.setHgrow(mapSelectionPane, Priority.ALWAYS);
		//Don't move button
		HBox.setHgrow(btn_showContext, Priority.NEVER);
		return result;
	}

	private ToolSystem getToolSystem() {
		return siteSurveyApplication.getToolSystem();
	}

	private HeatmapTooltipModel createHeatmapTooltipModel() {
		return new HeatmapTooltipModel(
				siteSurveyApplication.getHeatmapSystem().getHeatmapPublisher(),
				siteSurveyApplication.getMapCoordinateModel().getMapPresentationModel(),
				siteSurveyApplication.getMapModel());
	}

	private TooltipModel createThroughputTooltipModel() {
		return new ThroughputTooltipModel(siteSurveyApplication.getActiveThroughputSelection());
	}

	/**
	 * Tabs in order: access points, surveys, and building only when the 3D Planning feature is
	 * enabled.
	 */
	private Node createLeftSideComponent(Node accessPointsView, Pane bulidingView) {
		MultiView tabbedMultiView = new TabbedMultiView();
		tabbedMultiView.add(Messages.getString("SiteSurveyUI.accessPointsViewTitle"), accessPointsView);
		TabbedTableFactory tabbedTableFactory = new TabbedTableFactory(mainWindow,
				siteSurveyApplication.getSurveyService(), siteSurveyApplication.getDomain(),
		        siteSurveyApplication.getMapRepository(), siteSurveyApplication.getCommandExecutor(),
		        siteSurveyApplication.getSurveyInspector(),
				siteSurveyApplication.getTrackSelection(),
				siteSurveyApplication.getActiveMapSelection(),
		        siteSurveyApplication.getNoteImageHandler(),
		        siteSurveyApplication.getProjectService(), siteSurveyApplication.getLockedSurveys());
		FeatureManager featureManager = FeatureManager.getInstance();
		tabbedMultiView.add(Messages.getString("SiteSurveyUI.surveysViewTitle"),tabbedTableFactory.createSurveysUI());
		if(featureManager.isEnabled("3D Planning")){
			tabbedMultiView.add(Messages.getString("SiteSurveyUI.buildingViewTitle"), bulidingView);
		}
		return tabbedMultiView.getComponent();
	}


	/**
	 * Model, view and controller for the building tab; the controller runs work through a
	 * BackgroundExecutor and binds the view's actions.
	 */
	private Pane createBuildingViewPane(ThumbnailService thumbnailService) {
		BuildingModel model = new BuildingModel();
		BuildingView view = new BuildingView(model, thumbnailService);

		BuildingController buildingController = new BuildingController(
				siteSurveyApplication.getBuildingService(),
				new BackgroundExecutor(),
				siteSurveyApplication.getCommandExecutor(),
				siteSurveyApplication.getDomain().getBuildingRepository(),
				siteSurveyApplication.getDomain().getFloorRepository(),
				siteSurveyApplication.getDomain().getMapRepository(),
				siteSurveyApplication.getDomain().getFloorTypeRepository(),
				siteSurveyApplication.getDomain().getAlignmentAxisRepository(),
				siteSurveyApplication.getLengthUnitSelection(),
				siteSurveyApplication.getThreeDeeMode(),
		        siteSurveyApplication.getActiveMapSelection(),
				model
				);
		buildingController.bindViewActions(view);
		
		ToolContext toolContext = siteSurveyApplication.getToolSystem().getToolContext();
		// The building view is disabled while the crop tool is active.
		toolContext.addActiveToolUpdateListener(() -> {
			view.getRootPane().setDisable(toolContext.getTool() instanceof CropTool);
		});

		return view.getRootPane();
	}


	/**
	 * Starts the application without arguments.
	 * 
	 * @throws StartInterruptedException 
	 */
    public static SiteSurveyApplication startApplication() throws StartInterruptedException {
        // Uses no arguments, a new Stage and a dummy file-event aggregator. Constructing a Stage
        // requires the JavaFX Application Thread.
        return startApplication(Collections.emptyList(), new Stage(), new DummyEsxFileEventAggregator());
    }

	/**
	 * Starts the application.
	 *
     * @param args            program arguments
     * @param primaryStage    primary stage
	 * @param openFileEventAggregator can collect file open events before application starts
	 * @throws StartInterruptedException
	 */
	public static SiteSurveyApplication startApplication(List<String> args, Stage primaryStage, OpenFileEventAggregator openFileEventAggregator) throws StartInterruptedException {
		// One notification service is shared by the client gateway factory, through the Optional,
		// and by the starter.
		EssNotificationService notificationService = 
		        new EssNotificationService(new EssNotificationMonitorHelperFactory(false));
		ClientGatewayFactory clientGatewayFactory = new DefaultClientGatewayFactory(Optional.of(notificationService));
		return startApplication(clientGatewayFactory, notificationService, args, primaryStage, openFileEventAggregator);
	}

    private static SiteSurveyApplication startApplication(ClientGatewayFactory clientGatewayFactory,
            EssNotificationService notificationService,
            List<String> args,
            Stage primaryStage,
            OpenFileEventAggregator openFileEventAggregator) throws StartInterruptedException {
		// Fonts are registered before the starter runs, so the UI created during start uses them;
		// the started application is returned.
		FontManager.registerAndSetUIFont();
		ApplicationStarter applicationStarter = new ApplicationStarter(args, notificationService, clientGatewayFactory, primaryStage, openFileEventAggregator);
		applicationStarter.start();
		return applicationStarter.getApplication();
	}
    
    /**
     * Opens the specified file.
     * 
     * @param filePath path of the file we want to open
     */
    public void openFile(String filePath){
        // Delegates to ProjectSystemUI, so start() must have run first; the same holds for
        // createNewProject.
        projectSystemUI.openFile(filePath);
    }
    
    /**
     * Creates and loads a new project.
     */
    public void createNewProject(){
        projectSystemUI.createNewProject();
    }

    /**
     * Builds an HTML paragraph from two localized messages, with the file URL given as the first
     * format argument inside a link. It shows a 500 by 150 window-modal warning from a task handed
     * to runLaterInJfxThread.
     */
    private void showDllWarning(String url){
    	JavaFXUtil.runLaterInJfxThread( () -> {
		StringBuilder builder = new StringBuilder();
		builder
		.append("<p>")
		.append(Messages.getString("SiteSurveyUI.DllLoadFail1"))
		.append("</br>")
		.append("</br>")
		.append(MessageFormat
				.format(
						Messages.getString("SiteSurveyUI.DllLoadFail2"),
						"<a href=\"" + url.toString() + "\">" +Messages.getString("SiteSurveyUI.Here") + "</a>"
						)
				)
		.append("</p>");

		Alert alert = UIUtil.createAlertWithWebView(AlertType.WARNING, 
		        Optional.of(Messages.getString("SiteSurveyUI.DllLoadWarningTitle")),
				builder.toString(), 500, 150);
		alert.initModality(Modality.WINDOW_MODAL);
		mainWindow.showAlert(alert);
    	});
	}

}
