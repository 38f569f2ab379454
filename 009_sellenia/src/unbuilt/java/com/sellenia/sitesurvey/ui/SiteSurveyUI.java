/*
 * Builds and wires the main JavaFX window of the site survey application around one shared
 * SiteSurveyApplication. The constructor creates the layout, the shared action-disabling helper,
 * the planning views and the statistics. It may also warn that a Windows adapter library failed to
 * load and check for antenna updates. start() must run next: it creates the project actions, the
 * exit and close requests, an action registry keyed by action class, the toolbars, menus and map
 * pane, the keyboard shortcuts and drag-and-drop, and then shows the startup popups. Menu enabling
 * flows from the disableMenubar and landingPopupsActive properties.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.client.esp.Sidekick;
import com.sellenia.client.jni.JniEkaWlanCardApiDllV2;
import com.sellenia.commons.concurrency.NamedThreadFactory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.os.OS;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.exit.ApplicationCloseRequest;
import com.sellenia.sitesurvey.exit.ApplicationClosedState;
import com.sellenia.sitesurvey.exit.ApplicationExitCommand;
import com.sellenia.sitesurvey.exit.ApplicationExitRequest;
import com.sellenia.sitesurvey.exit.ApplicationReOpenRequest;
import com.sellenia.sitesurvey.exit.CleanupActiveSurveyManager;
import com.sellenia.sitesurvey.exit.CleanupTempData;
import com.sellenia.sitesurvey.exit.CompositeApplicationExitCommand;
import com.sellenia.sitesurvey.exit.StopSurveySystemExitCommand;
import com.sellenia.sitesurvey.exit.SystemExitCommand;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.HeatmapTooltipModel;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.Feature;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.ProjectInformationController;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.DelegatingScanningSource;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.accesspoint.ClearSelectedMeasuredAccessPointsLocationAction;
import com.sellenia.sitesurvey.ui.accesspoint.ColorSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.CombineApmsIntoSingleRadioAction;
import com.sellenia.sitesurvey.ui.accesspoint.CombineMeasuredRadiosIntoSingleAccessPointAction;
import com.sellenia.sitesurvey.ui.accesspoint.DeleteSelectedSimulatedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.EditAccessPointAction;
import com.sellenia.sitesurvey.ui.accesspoint.EditAccessPointNotesAction;
import com.sellenia.sitesurvey.ui.accesspoint.EditMultipleAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.FreezeSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.HideSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.LinkAntennasAction;
import com.sellenia.sitesurvey.ui.accesspoint.MultiAccessPointAddNoteAction;
import com.sellenia.sitesurvey.ui.accesspoint.RenameToDefaultSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.SelectAllMatchingAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.SelectNone_AccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.SelectedAccessPointsAutomaticPlacementAction;
import com.sellenia.sitesurvey.ui.accesspoint.SeparateRadioAccessPointAction;
import com.sellenia.sitesurvey.ui.accesspoint.SeparateRadioApmsAction;
import com.sellenia.sitesurvey.ui.accesspoint.ShowGroupingDetailsAction;
import com.sellenia.sitesurvey.ui.accesspoint.TagSelectedApsAction;
import com.sellenia.sitesurvey.ui.accesspoint.UnFreezeSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.UnhideSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.action.DisableSelectedRadiosAction;
import com.sellenia.sitesurvey.ui.accesspoint.action.EnableSelectedRadiosAction;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.GroupingDetailsDialog;
import com.sellenia.sitesurvey.ui.cabletool.CableTooltipModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.DeviceProfileDialogAction;
import com.sellenia.sitesurvey.ui.clipboard.CopySelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.clipboard.CutSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.combobox.EditableComboBox;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerPluginHelper;
import com.sellenia.sitesurvey.ui.device.DeviceConfigurationPresenter;
import com.sellenia.sitesurvey.ui.edit.EditMenuUI;
import com.sellenia.sitesurvey.ui.edit.EditPlugin;
import com.sellenia.sitesurvey.ui.edit.RedoAction;
import com.sellenia.sitesurvey.ui.edit.UndoAction;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.heatmap.AssociationModeController;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapOptionsPopupController;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapOptionsToolbarController;
import com.sellenia.sitesurvey.ui.heatmap.QuickBandSelectionModel;
import com.sellenia.sitesurvey.ui.heatmap.QuickBandSelectionViewProxy;
import com.sellenia.sitesurvey.ui.heatmap.SelectEmptyHeatmapTypeAction;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.sitesurvey.ui.heatmap.legend.HideLegendViewAction;
import com.sellenia.sitesurvey.ui.heatmap.legend.LegendView;
import com.sellenia.sitesurvey.ui.heatmap.statistics.VisualizationStatisticsController;
import com.sellenia.sitesurvey.ui.help.HelpAboutAction;
import com.sellenia.sitesurvey.ui.help.HelpMenuUI;
import com.sellenia.sitesurvey.ui.jfx.SiteSurveyLayout;
import com.sellenia.sitesurvey.ui.jfx.SiteSurveyLayoutController;
import com.sellenia.sitesurvey.ui.map.HoverManager;
import com.sellenia.sitesurvey.ui.map.MapAddAction;
import com.sellenia.sitesurvey.ui.map.MapChangeImageAction;
import com.sellenia.sitesurvey.ui.map.MapCropAction;
import com.sellenia.sitesurvey.ui.map.MapDuplicateAction;
import com.sellenia.sitesurvey.ui.map.MapRemoveAction;
import com.sellenia.sitesurvey.ui.map.MapRenameAction;
import com.sellenia.sitesurvey.ui.map.MapSelectionMenuUI;
import com.sellenia.sitesurvey.ui.map.MapsSelectionComboBoxController.MapComboBoxEntry;
import com.sellenia.sitesurvey.ui.map.ToolSystem;
import com.sellenia.sitesurvey.ui.map.UninitialisedClassVariableException;
import com.sellenia.sitesurvey.ui.map.jfx.JfxLayeredView;
import com.sellenia.sitesurvey.ui.map.jfx.LayeredMapTooltipHandler;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.ApDistancesLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.ApDistancesViewAction;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.DisableApDistancesAction;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.EnableDistanceToApsAction;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.EnableDistanceToWallsAction;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropPlugin;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropTool;
import com.sellenia.sitesurvey.ui.map.jfx.layers.floor.NearestFloorApViewAction;
import com.sellenia.sitesurvey.ui.mapnote.MapNoteTooltipModel;
import com.sellenia.sitesurvey.ui.optimizer.OptimizerButtonFactory;
import com.sellenia.sitesurvey.ui.planning.AutoPlanningController;
import com.sellenia.sitesurvey.ui.planning.AutoPlanningDialogView;
import com.sellenia.sitesurvey.ui.planning.AutoPlanningUiController;
import com.sellenia.sitesurvey.ui.planning.PlanningUiController;
import com.sellenia.sitesurvey.ui.planning.assisted.DefaultAssistedPlanningView;
import com.sellenia.sitesurvey.ui.planning.channel.ChannelPlanningController;
import com.sellenia.sitesurvey.ui.planning.channel.ChannelPlanningDialogView;
import com.sellenia.sitesurvey.ui.profile.ProfileAction;
import com.sellenia.sitesurvey.ui.progress.ProgressBase;
import com.sellenia.sitesurvey.ui.progress.ProgressDialog;
import com.sellenia.sitesurvey.ui.progress.ProgressSpinner;
import com.sellenia.sitesurvey.ui.project.ActionsMenuUI;
import com.sellenia.sitesurvey.ui.project.CloudLogOutAction;
import com.sellenia.sitesurvey.ui.project.CloudStorageAction;
import com.sellenia.sitesurvey.ui.project.ExitAction;
import com.sellenia.sitesurvey.ui.project.FileExportImageAction;
import com.sellenia.sitesurvey.ui.project.FileMenuUI;
import com.sellenia.sitesurvey.ui.project.OsxDockFileMenuUI;
import com.sellenia.sitesurvey.ui.project.ProjectMenuUI;
import com.sellenia.sitesurvey.ui.project.ProjectSystemUI;
import com.sellenia.sitesurvey.ui.project.ReportAction;
import com.sellenia.sitesurvey.ui.project.SidekickStorageAction;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.sitesurvey.ui.project.TemplateCopyFullTagAction;
import com.sellenia.sitesurvey.ui.project.TemplateCopyTagAction;
import com.sellenia.sitesurvey.ui.project.TemplateReportAction;
import com.sellenia.sitesurvey.ui.project.UserPreferenceAction;
import com.sellenia.sitesurvey.ui.project.export.FileExportCiscoCompatibleAction;
import com.sellenia.sitesurvey.ui.project.export.wcs.FileExportWcsCalibrationAction;
import com.sellenia.sitesurvey.ui.project.export.wcs.FileExportWcsStructureAction;
import com.sellenia.sitesurvey.ui.project.wcsimport.CiscoWcsMapImportAction;
import com.sellenia.sitesurvey.ui.radio.RadioTooltipModel;
import com.sellenia.sitesurvey.ui.referencepoint.DefaultAlignmentAxisRenameView;
import com.sellenia.sitesurvey.ui.report.ReportMenuUI;
import com.sellenia.sitesurvey.ui.share.ShareAction;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteToolAuto;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteToolSampling;
import com.sellenia.sitesurvey.ui.survey.inspection.InspectorSiteSurveyController;
import com.sellenia.sitesurvey.ui.survey.inspection.InspectorViewController;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.sitesurvey.ui.survey.statistics.SurveysStatistics;
import com.sellenia.sitesurvey.ui.survey.statistics.SurveysStatisticsAction;
import com.sellenia.sitesurvey.ui.througput.ThroughputTooltipModel;
import com.sellenia.sitesurvey.ui.view.ExpandMapAction;
import com.sellenia.sitesurvey.ui.view.ToggleToolTipAction;
import com.sellenia.sitesurvey.ui.view.ViewApplyCurentSettingsAsGlobalAction;
import com.sellenia.sitesurvey.ui.view.ViewMenuUI;
import com.sellenia.sitesurvey.ui.view.ViewResetGlobalViewSettingsAction;
import com.sellenia.sitesurvey.ui.view.ViewSettingsController;
import com.sellenia.sitesurvey.ui.view.ViewZoomInAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomOutAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomToFitAction;
import com.sellenia.sitesurvey.ui.walkthrough.action.AnalyzeNetworkWalkthroughAction;
import com.sellenia.sitesurvey.ui.walkthrough.action.DesignNetworkWalkthroughAction;
import com.sellenia.sitesurvey.ui.walkthrough.action.MeasureNetworkWalkthroughAction;
import com.sellenia.sitesurvey.ui.walkthrough.action.TroubleshootNetworkWalkthroughAction;
import com.sellenia.sitesurvey.util.essNotifications.EssNotification;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.util.essNotifications.NotificationType;
import com.sellenia.support.ActivationService;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ActionRegistry;
import com.sellenia.support.AntennaUpdater;
import com.sellenia.support.ProductConfig;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.RenewSupportContractAction;
import com.sellenia.support.UserSessionMonitor;
import com.sellenia.support.WorkSpace;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.AnimationUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.osx.OSXEAWTAdapter;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tooltip.CompositeTooltipModel;
import com.sellenia.ui.tooltip.TooltipModel;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.ui.util.FrameTitlePresenter;
import com.sellenia.ui.welcome.LandingScreenView;
import com.sellenia.ui.welcome.ShowLandingScreenAction;
import com.sellenia.ui.welcome.advert.AdvertBannerView;
import com.sellenia.ui.whatsnew.WhatsNewView;
import com.sun.glass.ui.Application;

import de.jangassen.MenuToolkit;

import java.awt.PopupMenu;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.stage.Modality;

import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no domain data of its own; every model, service and controller comes from the
 * SiteSurveyApplication. The fields hold UI pieces that later steps of start() read, so the order
 * in which the private builder methods run matters: several read fields that an earlier step
 * assigns.
 */
public class SiteSurveyUI {

    /**
     * Category logger rather than a per-class one; it records macOS event-handler errors, every
     * file dropped onto the window and failures while downloading antenna data.
     */
    static final Logger LOGGER = LoggerFactory.getLogger("User Interface");

    /**
     * Initial window size applied by initFrame; mainWindowShowTasks maximizes the window once it
     * becomes visible, so these values are the size used before maximizing.
     */
    private static final double MAIN_WINDOW_WIDTH = 1250;
    private static final double MAIN_WINDOW_HEIGHT = 680;
    /**
     * Minimum width given to the open/save/undo/redo toolbar in createMainActionsToolbar, so the
     * buttons keep their room when the top pane gets narrow; it is public and so readable from
     * other classes.
     */
    public static final double MAIN_ACTIONS_TOOLBAR_MIN_WIDTH = 136;

    /**
     * Static and overwritten by every constructor call, so it refers to the root pane of the most
     * recently built instance and stays null until one exists.
     */
    public static Node ROOT_NODE = null;
    public static Node getRootNode() {
        return ROOT_NODE;
    }

    private final WindowContext mainWindow;
    private final SiteSurveyLayout mainLayout;
    private final SiteSurveyApplication siteSurveyApplication;
    /**
     * Single-thread executor handed to ProjectSystemUI; tasks sent there run one after another on
     * a thread from a NamedThreadFactory given the name IO Operations.
     */
    private final ExecutorService heavyWorkExecutor;
    private final SurveysStatistics surveysStatistics;
    private final ActivationService activationService;
    private final ApplicationClosedState applicationClosedState;
    private final SiteSurveyDomainNoiseType domainNoiseType;
    private final VisualizationStatisticsController visualizationStatisticsController;
    /**
     * Listener for the modal progress dialog. start() assigns it before createProjectSystemUI and
     * FileExportImageAction receive it, so it is null before start() runs.
     */
    private ProgressListener progressListenerBar;
    private final InspectorSiteSurveyController inspectorController;
    /**
     * True while menus should be disabled; bindMenubarState binds it, and the menubar and the
     * macOS application menu items bind their disable state to it.
     */
    private final ReadOnlyBooleanWrapper disableMenubar = new ReadOnlyBooleanWrapper();
    /**
     * True while the landing screen or the advert banner is active. The disabling helper receives
     * its read-only view in the constructor and sees it change only after start() binds it.
     */
    private final ReadOnlyBooleanWrapper landingPopupsActive = new ReadOnlyBooleanWrapper();
    /**
     * Passed to many actions, menus and tools so they derive their enabled state from the same
     * recorder, tool, map, lock, popup, building, scale and 3D inputs.
     */
    private final DisableableActionHelper disableableActionHelper;
    private final PlanningUiController planningUiController;
    private final MapAddAction mapAddAction;
    private final MiniViewsManager miniViewsManager;
    private final UserSessionMonitor userSessionMonitor;

    private LandingScreenView landingScreenView;
    private AdvertBannerView advertBannerView;
    /**
     * Package-private and assigned in start(). The window close listener from initFrame reads it
     * when a close happens on non-macOS systems, and the macOS quit handler and Quit menu item use
     * it too.
     */
    ApplicationExitRequest exitRequest;
    /**
     * Used by the close listener on macOS in place of the full exit request; it also holds the
     * unstopped-survey and unsaved-data checks.
     */
    private ApplicationCloseRequest closeRequest;
    /**
     * Built in start() from the shared ApplicationClosedState; package-private so other classes in
     * this package can reach it.
     */
    ApplicationReOpenRequest reOpenRequest;
    private ProjectSystemUI projectSystemUI;
    private JfxLayeredView jfxLayeredView;
    private SiteSurveyLayoutController mainLayoutController;
    private HeatmapOptionsToolbarController visualizationOptionsToolbarController;
    private MapToolbarController mapToolbarController;
    /**
     * Assigned only in createVisualizationOptionsToolbarController, which runs after the map menu
     * has been built, so MapRenameAction reads it through a supplier at action time instead of
     * taking the value.
     */
    private EditableComboBox<MapComboBoxEntry> mapSelectionComboBox;

    /**
     * Builds the parts that do not depend on project actions; start() must follow to build menus,
     * toolbars and the map. The last step may start a background antenna download.
     */
    public SiteSurveyUI(SiteSurveyApplication siteSurveyApplication,
                        ScanningSystem scanningSystem,
                        ActivationService activationService,
                        ApplicationClosedState applicationClosedState,
                        WindowContext mainWindow,
                        DelegatingScanningSource delegatingScanningSource,
                        UserSessionMonitor userSessionMonitor) {

        this.siteSurveyApplication = siteSurveyApplication;
        this.activationService = activationService;
        this.applicationClosedState = applicationClosedState;
        this.mainWindow = mainWindow;
        this.userSessionMonitor = userSessionMonitor;

        mainLayout = new SiteSurveyLayout();
        // Make the root node available for access from elsewhere
        ROOT_NODE = mainLayout.getRootPane();

        // Makes the application lock state track license activation, so the lock flag used by the
        // disabling helper and the undo, redo and share actions follows activation.
        siteSurveyApplication.getApplicationLockedState().followActivationService(activationService);

        // The landingPopupsActive property is still unbound here; the helper only holds its
        // read-only view and picks up changes once start() binds it to the landing screen and
        // advert banner.
        disableableActionHelper = new DisableableActionHelper(
                siteSurveyApplication.getSurveyRecorder(),
                siteSurveyApplication.getToolSystem().getToolContext(),
                siteSurveyApplication.getActiveMapSelection(),
                siteSurveyApplication.getApplicationLockedState(),
                landingPopupsActive.getReadOnlyProperty(),
                siteSurveyApplication.getBuildingService(),
                siteSurveyApplication.getScaleMeter(),
                siteSurveyApplication.getThreeDeeMode());

        // Tools are disabled under the same rules as menu actions, because the tool system shares
        // this helper.
        siteSurveyApplication.getToolSystem().setupToolsDisabling(disableableActionHelper);
        // Created in the constructor because both the add-map hint panel and the map menu use this
        // one instance. The recent directory list under the key Map Image Directories is shared
        // with MapChangeImageAction.
        mapAddAction = new MapAddAction(
                mainWindow,
                siteSurveyApplication.getMapService(),
                siteSurveyApplication.getRecentlyUsedFilesManager().getList("Map Image Directories"),
                disableableActionHelper,
                siteSurveyApplication.getHeatmapSystem().getVisualizationState());
        ((EditTool) siteSurveyApplication.getPluginManager().getTool(EditPlugin.ID)).linkToParent(mainWindow);
        // Only on Windows, and only when the native adapter library fails to initialize: look for
        // vendor/updates under the installation directory and, if that folder exists, warn with a
        // link to it. No warning appears when the folder is missing.
        if (OS.isWindows() && !JniEkaWlanCardApiDllV2.INSTANCE.ensureInitialized()) {
            // If the installation path lookup throws, dir stays null and new File(null, "vendor")
            // is treated as the single relative path vendor, which resolves against the working
            // directory.
            File dir = null;
            try {
                dir = FilePathsUtil.getInstallationDirectoryPath().toFile();
            } catch (IOException e) {
                //ignore
            }
            File vendorDir = new File(dir, "vendor");
            File updatesDir = new File(vendorDir, "updates");
            if (updatesDir.isDirectory()) {
                try {

                    // The link target is the updates folder as a file: URL in external form, and
                    // showDllWarning places it inside an HTML anchor.
                    showDllWarning(updatesDir.toURI().toURL().toExternalForm());
                } catch (MalformedURLException e) {
                    //ignore
                }
            }
        }
        // Sets size, the close listener and title updates. The close listener reads closeRequest
        // and exitRequest only when a close is attempted; those fields are assigned later in
        // start().
        initFrame();

        // One worker thread, so IO tasks handed to ProjectSystemUI run in submission order and
        // never in parallel.
        heavyWorkExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("IO Operations"));
        // Built from the domain and the active map selection; it is shared later by the heatmap
        // options popup controller and the legend view.
        domainNoiseType = new SiteSurveyDomainNoiseType(
                siteSurveyApplication.getDomain(),
                siteSurveyApplication.getActiveMapSelection());
        // Built only to pass into MiniViewsManager, which owns the scanner and device views.
        DeviceConfigurationPresenter deviceConfigurationPresenter =
                new DeviceConfigurationPresenter(mainWindow,
                        scanningSystem.getScannerService(),
                        siteSurveyApplication.getActiveSurveyManager(),
                        scanningSystem.getScannerConfigurationController(),
                        siteSurveyApplication.getRegulatoryDomainSelection());

        // Also hooks the scanning-mode rules, so the scanning state is correct before start()
        // builds any view.
        inspectorController = initSurveyInspector();
        // The cast requires shouldDisableMenuJfx() to return a ReadOnlyBooleanWrapper; any other
        // type would throw ClassCastException here.
        planningUiController = new AutoPlanningUiController(
                mainWindow,
                siteSurveyApplication.getHeatmapSystem(),
                siteSurveyApplication.getDomain().getMapRepository(),
                siteSurveyApplication.getActiveMapSelection(),
                siteSurveyApplication.getAccessPointService(),
                siteSurveyApplication.getAnalyticsService(),
                siteSurveyApplication.getMeasurementSelectionModel(),
                siteSurveyApplication.getWorkSpaceController().getWorkspaceModel(),
                (ReadOnlyBooleanWrapper)siteSurveyApplication.shouldDisableMenuJfx());
        // One planning UI controller serves both the auto planner and the channel planner; it is
        // later given the layout controller and the map's JFX layers.
        siteSurveyApplication.getPlanningController().addPlanningUiController(planningUiController);
        siteSurveyApplication.getChannelPlanningController().addPlanningUiController(planningUiController);
        AutoPlanningDialogView autoPlanningDialogView = new AutoPlanningDialogView(
                mainWindow,
                siteSurveyApplication.getNoteImageHandler(),
                siteSurveyApplication.getProjectService(),
                siteSurveyApplication.getViewOffsetManager(),
                siteSurveyApplication.getAnalyticsService(),
                siteSurveyApplication.getUserSettings(),
                siteSurveyApplication.getCommandExecutor(),
                planningUiController);
        // Auto planning controller gets its dialog view; showView, bound to a shortcut in start(),
        // relies on this connection.
        siteSurveyApplication.getPlanningController().connectToView(autoPlanningDialogView);
        ChannelPlanningDialogView channelPlanningDialogView = new ChannelPlanningDialogView(
                mainWindow, siteSurveyApplication.getViewOffsetManager()
        );
        // Channel planning dialog connected the same way; addPlannerKeyboardShortcuts calls
        // showView on its controller.
        siteSurveyApplication.getChannelPlanningController().connectToView(channelPlanningDialogView);
        DefaultAssistedPlanningView assistedPlanningDialogView = new DefaultAssistedPlanningView(mainWindow);
        siteSurveyApplication.getAssistedPlanningController().connectToView(assistedPlanningDialogView);
        // Supplies both the design statistics view for the map toolbar and the inspect statistics
        // view for the inspector component.
        visualizationStatisticsController = new VisualizationStatisticsController(
                siteSurveyApplication.getHeatmapSystem(),
                siteSurveyApplication.getAreaSelectionService());
        // Survey statistics over all surveys in the collection, in the user's length unit; shared
        // by SurveysStatisticsAction and the project menu.
        surveysStatistics = new SurveysStatistics(mainWindow,
                siteSurveyApplication.getSurveyService().getSurveyCollection(),
                siteSurveyApplication.getLengthUnitSelection());

        // Shared by the scanner configuration action, the connected-adapter toolbar and the
        // heatmap options toolbar.
        miniViewsManager = new MiniViewsManager(
                siteSurveyApplication,
                scanningSystem,
                mainWindow,
                deviceConfigurationPresenter,
                siteSurveyApplication.getApplicationScanningState(),
                delegatingScanningSource);
        // Runs last, once the services it reads are available; it may start a background download
        // thread.
        fetchAntennas();
    }

    /**
     * Binds disableMenubar to four conditions. It must run before initMenuBar, whose menu items
     * bind to disableMenubar.
     */
    private void bindMenubarState() {
        // Mirrors whether the recorder is recording; only instancesUpdated refreshes it, so the
        // other recorder callbacks leave it unchanged.
        SimpleBooleanProperty liveSurveyManagerEditing = new SimpleBooleanProperty();
        // Only instancesUpdated changes state; the start, pause, stop, close and other data
        // callbacks do nothing, and the three is-visible queries pass through to the heatmap
        // system, the access point filter and the statistics controller.
        siteSurveyApplication.getSurveyRecorder().addSurveyRecordingListener(new SurveyRecordingListener() {
            @Override
            public void surveyRecorderStarted() {}

            @Override
            public void surveyRecorderPaused() {}

            @Override
            public void surveyRecorderStopped() {}

            @Override
            public void surveyRecorderClosed() {}

            @Override
            public void surveyRecorderCompleted() {
                return;
            }

            @Override
            public void instancesUpdated() {
                // For example, while recording is active this becomes true and the menubar is
                // disabled even when no progress task runs.
                liveSurveyManagerEditing.set(siteSurveyApplication.getSurveyRecorder().isRecording());
            }

            @Override
            public void rssiChanged(TimedDataSerie data) {
                return;
            }

            @Override
            public void surveyDataBufferCreated() {
                return;
            }

            @Override
            public void surveyPositionReset(SurveyDotSerie surveyRawDots) {
                return;
            }

            @Override
            public boolean isHeatmapVisible() {
                return siteSurveyApplication.getHeatmapSystem().isHeatmapVisible();
            }

            @Override
            public boolean isAssociatedAccessPointVisible() {
                return siteSurveyApplication.getAccessPointService().getFilteredAccessPoints().isAssociatedAccessPointSelected();
            }

            @Override
            public boolean isStatisticsVisible() {
                return visualizationStatisticsController.isStatisticsShown();
            }
        });

        // Any one source being true disables the menubar: a running progress task, a grayed-out
        // window, the application's own disable request or an active recording. All four must be
        // false to enable it.
        disableMenubar.bind(ProgressBase.busyProperty()
                .or(mainWindow.grayedOut())
                .or(siteSurveyApplication.shouldDisableMenuJfx())
                .or(liveSurveyManagerEditing));
    }

    /**
     * Must be called once after the constructor. It builds everything that needs ProjectSystemUI
     * or the action registry, puts the layout into the window, installs shortcuts and
     * drag-and-drop, and shows startup popups if the window is already visible.
     */
    public void start() {
        // The spinner and progress dialog need the root pane before any task can report progress.
        ProgressBase.setRootPane(mainLayout.getRootPane());
        ProgressSpinner progressSpinner = ProgressSpinner.getInstance();
        ProgressListener splashScreenProgressListener = progressSpinner.getProgressListener();
        progressListenerBar = ProgressDialog.createProgressListener();
        // The spinner listens to three separate task services: the general one, the channel
        // planner's and the auto planner's, so a task in any of them shows progress.
        siteSurveyApplication.getTaskService().addListener(progressSpinner.getTaskListener());
        siteSurveyApplication.getChannelPlanningController().getTaskService().addListener(progressSpinner.getTaskListener());
        siteSurveyApplication.getPlanningController().getTaskService().addListener(progressSpinner.getTaskListener());
        // Must precede initMenuBar and setMacSpecificAppMenu, which bind items to disableMenubar.
        bindMenubarState();
        RenewSupportContractAction renewSupportContractAction = new RenewSupportContractAction(
                        mainWindow,
                        activationService);
        // Created here, after progressListenerBar is set, because ProjectSystemUI takes the
        // progress listener and the IO executor. Many later actions, the exit checks and the
        // landing screen come from it.
        projectSystemUI = createProjectSystemUI(renewSupportContractAction);

        // The list order is the order the commands reach the composite: stop the recorder, clean
        // up the active survey manager, delete temp data and finally the system exit command.
        List<ApplicationExitCommand> commands = new ArrayList<>();
        commands.add(new StopSurveySystemExitCommand(siteSurveyApplication.getSurveyRecorder()));
        commands.add(new CleanupActiveSurveyManager(siteSurveyApplication.getActiveSurveyManager()));
        commands.add(new CleanupTempData(siteSurveyApplication.getProjectService()));
        commands.add(new SystemExitCommand(mainWindow));
        CompositeApplicationExitCommand exitCommand = new CompositeApplicationExitCommand(commands);
        // Wraps the composite exit command with the unstopped-survey and unsaved-data checks,
        // which run before exit.
        exitRequest = new ApplicationExitRequest(
                exitCommand,
                siteSurveyApplication.getAnalyticsService().getAnalyticsLogger(),
                projectSystemUI.getUnstoppedSurveyCheck(),
                projectSystemUI.getUnsavedDataCheck());

        // The close request differs from exit: it goes through the project UI service and the
        // shared closed state, and on macOS the window close listener uses it.
        closeRequest = new ApplicationCloseRequest(
                projectSystemUI.getProjectUIService(),
                applicationClosedState,
                projectSystemUI.getUnstoppedSurveyCheck(),
                projectSystemUI.getUnsavedDataCheck());

        reOpenRequest = new ApplicationReOpenRequest(applicationClosedState);

        // The splash screen spinner follows the application's progress reports.
        siteSurveyApplication.addProgressListener(splashScreenProgressListener);

        // On macOS, the glass toolkit's application-level quit and open-file events are routed to
        // this UI. If the platform refuses, the error is only logged and the handlers are absent.
        if (OS.isMacOS()) {
            try {
                Application application = Application.GetApplication();
                application.setEventHandler(new Application.EventHandler() {
                    @Override
                    public void handleQuitAction(Application app, long time) {
                        // Quitting from the macOS menu or dock uses the same exit request as a
                        // window close on other systems, with an empty completion callback.
                        exitRequest.perform(() -> {});
                    }

                    @Override
                    public void handleOpenFilesAction(Application app, long time, String[] files) {
                        // Only the first file is opened, even if several are passed. Opening is
                        // posted to the FX thread because the event may arrive outside it.
                        if (files != null && files.length > 0) { // Only the first file is opened
                            Platform.runLater(() -> projectSystemUI.getProjectUIService().openFileWithUnsavedDataCheck(new File(files[0])));
                        }
                    }
                });
            } catch (SecurityException | UnsupportedOperationException e) {
                LOGGER.error(e.getMessage());
            }
        }
        // Actions are stored and later looked up by their class, so each class holds one instance.
        // The access point actions manager gets the registry first so it can register and look up
        // its own entries.
        ActionRegistry actions = new ActionRegistry();
        siteSurveyApplication.getAccessPointService().getActionsManager().linkActionMapService(actions);
        putAllZoomActions(actions);
        actions.putAction(ExpandMapAction.class, new ExpandMapAction());
        // Image export needs the progress dialog listener, so it can only be built after
        // progressListenerBar is assigned above.
        actions.putAction(FileExportImageAction.class,
                new FileExportImageAction(
                        mainWindow,
                        siteSurveyApplication.getActiveMapSelection(),
                        siteSurveyApplication.getImageExportService(),
                        siteSurveyApplication.getProjectService(),
                        progressListenerBar,
                        siteSurveyApplication.getRecentlyUsedFilesManager(),
                        siteSurveyApplication.getHeatmapSystem(),
                        disableableActionHelper));
        // Export and import actions already built by ProjectSystemUI are registered under their
        // classes, not created again, so toolbar and menu share one instance.
        actions.putAction(FileExportCiscoCompatibleAction.class,
                projectSystemUI.getExportCiscoCompatibleProjectAction());
        actions.putAction(FileExportWcsStructureAction.class,
                projectSystemUI.getExportWcsStructureAction());
        actions.putAction(FileExportWcsCalibrationAction.class,
                projectSystemUI.getExportWcsCalibrationAction());
        actions.putAction(CiscoWcsMapImportAction.class,
                new CiscoWcsMapImportAction(
                        mainWindow,
                        siteSurveyApplication.getMapService(),
                        siteSurveyApplication.getBuildingService(),
                        siteSurveyApplication.getCommandExecutor(),
                        siteSurveyApplication.getCiscoWcsDataService(),
                        disableableActionHelper,
                        siteSurveyApplication.getAnalyticsService()));
        actions.putAction(SurveysStatisticsAction.class, new SurveysStatisticsAction(
                surveysStatistics,
                siteSurveyApplication.getDomain(),
                siteSurveyApplication.getActiveMapSelection(),
                disableableActionHelper));
        // Undo and redo both run through the command executor and domain executor and are disabled
        // while the application is locked.
        actions.putAction(UndoAction.class,
                new UndoAction(
                        siteSurveyApplication.getCommandExecutor(),
                        siteSurveyApplication.getDomainExecutor(),
                        siteSurveyApplication.getToolSystem().getToolContext(),
                        disableableActionHelper.applicationLockedProperty()));
        actions.putAction(RedoAction.class,
                new RedoAction(
                        siteSurveyApplication.getCommandExecutor(),
                        siteSurveyApplication.getDomainExecutor(),
                        siteSurveyApplication.getToolSystem().getToolContext(),
                        disableableActionHelper.applicationLockedProperty()));
        // Share reuses the cloud storage action from ProjectSystemUI and is disabled while locked;
        // the share toolbar looks it up by class.
        actions.putAction(ShareAction.class,
                new ShareAction(
                        mainWindow,
                        disableableActionHelper.applicationLockedProperty(),
                        projectSystemUI.getCloudStorageAction(),
                        projectSystemUI.getProjectUIService(),
                        siteSurveyApplication.getProjectService(),
                        siteSurveyApplication.getCloudService(),
                        siteSurveyApplication.getAnalyticsService()));
        actions.putAction(HideLegendViewAction.class,
                new HideLegendViewAction(
                        siteSurveyApplication.getLegendModel(),
                        siteSurveyApplication.getCurrentDisplaySettings()));
        actions.putAction(NearestFloorApViewAction.class,
                new NearestFloorApViewAction(
                        siteSurveyApplication.getCurrentDisplaySettings(),
                        siteSurveyApplication.getPluginManager().getLayerController(AccessPointPlugin.NEAREST_FLOOR_AP_LAYER_ID)));
        // One view action is shared by the three distance toggles below, so enabling distances to
        // APs or to walls, or disabling them, updates the same view state and layer.
        ApDistancesViewAction apDistancesViewAction = new ApDistancesViewAction(
                siteSurveyApplication.getCurrentDisplaySettings(),
                siteSurveyApplication.getPluginManager().getLayerController(AccessPointPlugin.AP_DISTANCES_LAYER_ID));
        actions.putAction(ApDistancesViewAction.class, apDistancesViewAction);
        ApDistancesLayer apDistancesLayer = (ApDistancesLayer)
                siteSurveyApplication.getPluginManager().getJfxLayer(AccessPointPlugin.AP_DISTANCES_LAYER_ID);
        actions.putAction(EnableDistanceToApsAction.class, new EnableDistanceToApsAction(apDistancesLayer, apDistancesViewAction));
        actions.putAction(EnableDistanceToWallsAction.class, new EnableDistanceToWallsAction(apDistancesLayer, apDistancesViewAction));
        actions.putAction(DisableApDistancesAction.class, new DisableApDistancesAction(apDistancesLayer, apDistancesViewAction));
        actions.putAction(ToggleToolTipAction.class, new ToggleToolTipAction(siteSurveyApplication.getCurrentDisplaySettings()));
        // Registered here so the Measurement menu can later look it up by class.
        actions.putAction(ShowScannersConfigurationViewAction.class,
                new ShowScannersConfigurationViewAction(
                        miniViewsManager,
                        disableableActionHelper,
                        siteSurveyApplication.getApplicationScanningState()));
        // One settings controller backs both applying the current view settings as global and
        // resetting the global settings.
        ViewSettingsController viewSettingsController = new ViewSettingsController(siteSurveyApplication.getCurrentDisplaySettings());
        actions.putAction(ViewApplyCurentSettingsAsGlobalAction.class,
                new ViewApplyCurentSettingsAsGlobalAction(mainWindow, viewSettingsController));
        actions.putAction(ViewResetGlobalViewSettingsAction.class,
                new ViewResetGlobalViewSettingsAction(mainWindow, viewSettingsController));
        // Report, template, Sidekick storage and cloud actions all come from ProjectSystemUI, so
        // the menus and toolbars using this registry share its instances.
        actions.putAction(ReportAction.class, projectSystemUI.getReportAction());
        actions.putAction(TemplateReportAction.class, projectSystemUI.getTemplateReportAction());
        actions.putAction(TemplateCopyTagAction.class, projectSystemUI.getTemplateCopyTagAction());
        actions.putAction(TemplateCopyFullTagAction.class, projectSystemUI.getTemplateCopyFullTagAction());
        actions.putAction(SidekickStorageAction.class, projectSystemUI.getSidekickStorageAction());
        CloudStorageAction cloudStorageAction = projectSystemUI.getCloudStorageAction();
        actions.putAction(CloudStorageAction.class, cloudStorageAction);

        CloudLogOutAction cloudLogoutAction = projectSystemUI.getCloudLogOutAction();
        actions.putAction(CloudLogOutAction.class, cloudLogoutAction);

        // The four walkthrough actions differ only in class; each needs the window and the
        // disabling helper.
        actions.putAction(DesignNetworkWalkthroughAction.class,
                new DesignNetworkWalkthroughAction(mainWindow, disableableActionHelper));
        actions.putAction(MeasureNetworkWalkthroughAction.class,
                new MeasureNetworkWalkthroughAction(mainWindow, disableableActionHelper));
        actions.putAction(AnalyzeNetworkWalkthroughAction.class,
                new AnalyzeNetworkWalkthroughAction(mainWindow, disableableActionHelper));
        actions.putAction(TroubleshootNetworkWalkthroughAction.class,
                new TroubleshootNetworkWalkthroughAction(mainWindow, disableableActionHelper));

        // Registers the access point actions in four groups: selection, shared edit/tag/hide,
        // simulated AP actions and measured AP actions.
        initializeApSelectionOptions(actions);
        initializeSharedAPOptions(actions);
        initializeSimulatedAPOptions(actions);
        initializeMeasuredAPOptions(actions);
        // One instance serves both the adapter selection option's configuration button and the
        // project menu.
        final DeviceProfileDialogAction deviceProfileDialogAction =
                new DeviceProfileDialogAction(
                        mainWindow,
                        siteSurveyApplication.getCapacityRelatedAreaService(),
                        siteSurveyApplication.getHeatmapSystem().getVisualizationState(),
                        siteSurveyApplication.getAnalyticsService(),
                        disableableActionHelper);

        // Gives the alignment axis rename controller a dialog view tied to the main window.
        siteSurveyApplication.getAlignmentAxisRenameController()
                .setView(new DefaultAlignmentAxisRenameView(mainWindow));
        siteSurveyApplication.getHeatmapSystem().getVisualizationOptionsModel().getVisualizationOptionsView().
                getAdapterSelectionOption().setupDeviceProfileConfigurationButton(deviceProfileDialogAction);

        // The landing view is attached later at 670, because LandingScreenView needs the finished
        // registry, which already holds this action.
        final ShowLandingScreenAction landingScreenAction = new ShowLandingScreenAction();
        actions.putAction(ShowLandingScreenAction.class, landingScreenAction);
        // Created before initMenuBar because the File menu receives this banner view, and before
        // the landing popup binding that reads its active state.
        advertBannerView = new AdvertBannerView(mainWindow,
                                                siteSurveyApplication.getSystemFlags(),
                                                siteSurveyApplication.getAnalyticsService());
        siteSurveyApplication.getAdvertService().setAdvertView(advertBannerView);
        // The main toolbar looks up Undo, Redo and Share by class, so it must follow their
        // registration above.
        initMainToolBar(actions);
        initMenuBar(actions, deviceProfileDialogAction, renewSupportContractAction);
        // The dock menu needs projectSystemUI, so it can only be built after
        // createProjectSystemUI.
        if (OS.isMacOS()) {
            OSXEAWTAdapter.setDockPopupMenu(createDockMenu());
        }
        landingScreenView = new LandingScreenView(
                mainWindow,
                projectSystemUI,
                actions,
                siteSurveyApplication.getSystemFlags(),
                userSessionMonitor,
                siteSurveyApplication.getAnalyticsService());
        landingScreenAction.setLandingScreenView(landingScreenView);
        // From here on, the landing screen or advert banner being active disables the menus and
        // the actions that use the helper.
        landingPopupsActive.bind(landingScreenView.isActive()
                                 .or(advertBannerView.isActive()));
        // Builds the layout controller, side panels, map pane and bottom toolbar; it needs the
        // registry and visualizationStatisticsController.
        initLayoutAndComponents(actions);

        mainWindow.setRootNode(mainLayout.getRootPane(),true);
        // Constructed with the main window; no reference to the dialog is kept here.
        new GroupingDetailsDialog(mainWindow);
        // All shortcuts share the scene's accelerator map, where a later put with the same key
        // combination replaces the earlier one, so the order of these calls decides which action
        // wins a clash.
        addWorkspaceKeyboardShortcuts(mainWindow.getScene());
        addToolbarKeyboardShortcuts(mainWindow.getScene());
        addPlannerKeyboardShortcuts(mainWindow);
        addBandKeyboardShortcuts(mainWindow.getScene());
        addVisualizationKeyboardShortcuts(mainWindow.getScene());
        configureDragNDrop(mainWindow);
        // Each later transition to visible runs the show tasks with startup false, so only the
        // landing screen is shown again.
        mainWindow.visible().addListener((observableValue, oldValue, newValue) -> {
            if (newValue) {
                mainWindowShowTasks(false);
            }
        });
        // Covers a window that is already visible at this point; if it is not, nothing runs here.
        mainWindowShowTasks(true);
    }

    /**
     * Binds one configured shortcut to each of the four workspaces; each shortcut sets the
     * workspace model directly.
     */
    private void addWorkspaceKeyboardShortcuts(Scene scene) {
        KeyCombination designWorkspace = ShortcutKeyUtility.getKeyCodeCombination(ActionName.DESIGN_WORKSPACE);
        KeyCombination inspectWorkspace = ShortcutKeyUtility.getKeyCodeCombination(ActionName.INSPECT_WORKSPACE);
        KeyCombination surveyWorkspace = ShortcutKeyUtility.getKeyCodeCombination(ActionName.SURVEY_WORKSPACE);
        KeyCombination liveWorkspace = ShortcutKeyUtility.getKeyCodeCombination(ActionName.LIVE_WORKSPACE);
        WorkspaceModel workSpaceModel = siteSurveyApplication.getWorkSpaceController().getWorkspaceModel();
        scene.getAccelerators().put(designWorkspace, () -> {workSpaceModel.setWorkspace(WorkSpace.DESIGN);});
        scene.getAccelerators().put(inspectWorkspace, () -> {workSpaceModel.setWorkspace(WorkSpace.INSPECT);});
        scene.getAccelerators().put(surveyWorkspace, () -> {workSpaceModel.setWorkspace(WorkSpace.SURVEY);});
        scene.getAccelerators().put(liveWorkspace, () -> {workSpaceModel.setWorkspace(WorkSpace.LIVE);});
    }

    /**
     * The tool system's shortcuts are copied in with putAll, so any combination also used by the
     * workspace shortcuts now triggers the tool.
     */
    private void addToolbarKeyboardShortcuts(Scene scene) {
        Map<KeyCombination, Runnable> toolBoxAccelerators = getToolSystem().getAccelerators();
        scene.getAccelerators().putAll(toolBoxAccelerators);
    }

    /**
     * Shortcuts open the channel planner and the auto planner through their controllers' showView,
     * which relies on the views connected in the constructor.
     */
    private void addPlannerKeyboardShortcuts(WindowContext mainWindow) {
        KeyCombination channelPlanningCombination = ShortcutKeyUtility.getKeyCodeCombination(ActionName.OPEN_CHANNELPLANNER);
        ChannelPlanningController channelController = siteSurveyApplication.getChannelPlanningController();
        mainWindow.getScene().getAccelerators().put(channelPlanningCombination, channelController::showView);
        KeyCombination autoPlanningCombination = ShortcutKeyUtility.getKeyCodeCombination(ActionName.OPEN_AUTOPLANNER);
        AutoPlanningController autoController = siteSurveyApplication.getPlanningController();
        mainWindow.getScene().getAccelerators().put(autoPlanningCombination, autoController::showView);

    }

    /**
     * Next and previous band shortcuts share one runnable factory that differs only in direction.
     */
    private void addBandKeyboardShortcuts(Scene scene) {
        scene.getAccelerators().put(
                ShortcutKeyUtility.getKeyCodeCombination(ActionName.NEXT_FREQUENCY_BAND), getNextBandRunnable(true));
        scene.getAccelerators().put(
                ShortcutKeyUtility.getKeyCodeCombination(ActionName.PREV_FREQUENCY_BAND), getNextBandRunnable(false));
    }

    /**
     * If the quick band selection view has not been initialized, the exception is swallowed and
     * the shortcut does nothing.
     */
    private Runnable getNextBandRunnable(boolean next) {
        return () -> {
            try {
                QuickBandSelectionViewProxy.getInstance().selectNextBand(next);
            } catch (UninitialisedClassVariableException ignoreException) {
                // band selection view not initialised yet; nothing to switch
            }
        };
    }

    /**
     * Two key combinations, the action's own accelerator and an alternate, both run the same
     * action with a fresh empty ActionEvent.
     */
    private void addVisualizationKeyboardShortcuts(Scene scene) {
        final SelectEmptyHeatmapTypeAction action = new SelectEmptyHeatmapTypeAction(siteSurveyApplication.getHeatmapSystem());
        final Runnable runnable = () -> action.handle(new ActionEvent());
        scene.getAccelerators().put(action.getAccelerator(), runnable);
        scene.getAccelerators().put(ShortcutKeyUtility.getKeyCodeCombination(
                ActionName.SELECT_HEATMAPTYPE_NONE_ALT), runnable);
    }

    /**
     * Selection actions for select-all-matching and select-none act on the access point service.
     */
    private void initializeApSelectionOptions(ActionRegistry actions) {
        actions.putAction(SelectAllMatchingAccessPointsAction.class,
                new SelectAllMatchingAccessPointsAction(siteSurveyApplication.getAccessPointService()));
        actions.putAction(SelectNone_AccessPointsAction.class,
                new SelectNone_AccessPointsAction(siteSurveyApplication.getAccessPointService()));
    }

    /**
     * Edit, note, tag and color actions come from the access point actions manager, while hide and
     * unhide are created here with the command executor.
     */
    private void initializeSharedAPOptions(ActionRegistry actions) {
        actions.putAction(EditMultipleAccessPointsAction.class,
                siteSurveyApplication.getAccessPointService().getActionsManager().getEditMultipleAccessPointsAction());
        actions.putAction(MultiAccessPointAddNoteAction.class,
                siteSurveyApplication.getAccessPointService().getActionsManager().getMultipleAccessPointAddNoteAction());
        actions.putAction(EditAccessPointAction.class,
                siteSurveyApplication.getAccessPointService().getActionsManager().getEditAccessPointAction());
        actions.putAction(EditAccessPointNotesAction.class,
                siteSurveyApplication.getAccessPointService().getActionsManager().getEditAccessPointNotesAction());
        actions.putAction(TagSelectedApsAction.class,
                siteSurveyApplication.getAccessPointService().getActionsManager().getTagSelectedApsAction());
        actions.putAction(ColorSelectedAccessPointsAction.class,
                siteSurveyApplication.getAccessPointService().getActionsManager().getColorSelectedAccessPointsAction());
        actions.putAction(HideSelectedAccessPointsAction.class,
                new HideSelectedAccessPointsAction(siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getAnalyticsService(),
                        siteSurveyApplication.getCommandExecutor()));
        actions.putAction(UnhideSelectedAccessPointsAction.class,
                new UnhideSelectedAccessPointsAction(
                        siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getCommandExecutor()));
    }

    /**
     * Copy, cut, delete, radio enable/disable and antenna linking are the actions registered for
     * simulated access points.
     */
    private void initializeSimulatedAPOptions(ActionRegistry actions) {
        actions.putAction(CopySelectedAccessPointsAction.class, new CopySelectedAccessPointsAction());
        actions.putAction(CutSelectedAccessPointsAction.class,
                new CutSelectedAccessPointsAction(siteSurveyApplication.getDomain(),
                siteSurveyApplication.getCommandExecutor()));
        actions.putAction(DeleteSelectedSimulatedAccessPointsAction.class,
                new DeleteSelectedSimulatedAccessPointsAction(
                        siteSurveyApplication.getCommandExecutor(),
                        siteSurveyApplication.getAccessPointService()));
        actions.putAction(EnableSelectedRadiosAction.class,
                new EnableSelectedRadiosAction(
                        siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getCommandExecutor()));
        actions.putAction(DisableSelectedRadiosAction.class,
                new DisableSelectedRadiosAction(
                        siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getCommandExecutor()));
        actions.putAction(LinkAntennasAction.class,
                new LinkAntennasAction(siteSurveyApplication.getCommandExecutor()));

    }

    /**
     * Measured access point actions: automatic placement, clearing location, grouping details,
     * combining or separating radios and APMs, freezing, unfreezing and renaming to default.
     */
    private void initializeMeasuredAPOptions(ActionRegistry actions) {
        actions.putAction(SelectedAccessPointsAutomaticPlacementAction.class,
                new SelectedAccessPointsAutomaticPlacementAction(
                        siteSurveyApplication.getAccessPointPositionEstimator(),
                        siteSurveyApplication.getCommandExecutor(),
                        siteSurveyApplication.getAccessPointService().getAccessPointRepository()));
        actions.putAction(ClearSelectedMeasuredAccessPointsLocationAction.class,
                new ClearSelectedMeasuredAccessPointsLocationAction(
                        siteSurveyApplication.getCommandExecutor(),
                        siteSurveyApplication.getAccessPointService()));
        actions.putAction(ShowGroupingDetailsAction.class,
                new ShowGroupingDetailsAction(siteSurveyApplication.getCommandExecutor()));
        actions.putAction(CombineMeasuredRadiosIntoSingleAccessPointAction.class,
                new CombineMeasuredRadiosIntoSingleAccessPointAction(
                        siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getCommandExecutor()));
        actions.putAction(SeparateRadioAccessPointAction.class,
                new SeparateRadioAccessPointAction(
                        siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getCommandExecutor()));
        actions.putAction(CombineApmsIntoSingleRadioAction.class,
                new CombineApmsIntoSingleRadioAction(
                        siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getCommandExecutor()));
        actions.putAction(SeparateRadioApmsAction.class,
                new SeparateRadioApmsAction(
                        siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getCommandExecutor()));
        actions.putAction(FreezeSelectedAccessPointsAction.class,
                new FreezeSelectedAccessPointsAction(
                        siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getAnalyticsService(),
                        siteSurveyApplication.getTimeSource()));
        actions.putAction(UnFreezeSelectedAccessPointsAction.class,
                new UnFreezeSelectedAccessPointsAction(
                        siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getAnalyticsService()));
        actions.putAction(RenameToDefaultSelectedAccessPointsAction.class,
                new RenameToDefaultSelectedAccessPointsAction(
                        siteSurveyApplication.getAccessPointService(),
                        siteSurveyApplication.getAnalyticsService()));
    }

    /**
     * Runs only while the window is visible: maximizes it, sets up the advert on startup, then on
     * the FX thread starts the popup chain and asks the project UI service for a new project with
     * no argument.
     */
    private void mainWindowShowTasks(boolean startup) {
        if (mainWindow.visible().get()){
            mainWindow.setMaximized();
            if (startup) {
                siteSurveyApplication.getAdvertService().setupAdvert();
            }
            Runnable showpopups = getStartupPopupsNotificationsRunnable(startup);
            JavaFXUtil.runLaterInJfxThread(() -> {
                showpopups.run();
                projectSystemUI.getProjectUIService().newProject(Optional.empty());});
        }
    }

    /**
     * On startup the popups are chained by callbacks: What's New, then the advert banner, then the
     * landing screen, which finally adds Sidekick connection notifications. Later shows open only
     * the landing screen with a null callback.
     */
    private Runnable getStartupPopupsNotificationsRunnable(boolean startup) {
        if (startup) {
            WhatsNewView whatsNewView = new WhatsNewView(mainWindow, siteSurveyApplication.getSystemFlags());
            Runnable activateNotifications = Sidekick.SIDEKICK::addConnectionNotifications;
            Runnable showLandingScreen = () -> landingScreenView.show(activateNotifications);
            Runnable showAdvertBanner = () -> advertBannerView.showOnStartup(showLandingScreen);
            return () -> whatsNewView.showOnStartup(showAdvertBanner);
        } else {
            return () -> landingScreenView.show(null);
        }
    }

    public ProjectSystemUI getProjectSystemUI() {
        return projectSystemUI;
    }

    /**
     * Drag and drop opens project files while no recording is active.
     */
    private void configureDragNDrop(WindowContext mainWindow) {
        mainWindow.getScene().setOnDragOver(event -> {
            // While recording, the drag-over handler returns before accepting any transfer mode or
            // consuming the event, so the window does not accept the drop.
            if (siteSurveyApplication.getSurveyRecorder().isRecording()) {
                return;
            }
            if (event.getDragboard().hasFiles()) {
                event.acceptTransferModes(TransferMode.ANY);
            }
            event.consume();
        });
        mainWindow.getScene().setOnDragDropped(event -> {
            if (!siteSurveyApplication.getSurveyRecorder().isRecording()) {
                Dragboard db = event.getDragboard();
                boolean accepted = false;
                if (db.hasFiles()) {
                    accepted = true;
                    // Every dropped path is logged, but only the first file is opened, through the
                    // same unsaved-data check as the File menu.
                    for (File file : db.getFiles()) {
                        LOGGER.info("File dragged onto ESS: " + file.getAbsolutePath());
                    }
                    //project system will handle the file operation
                    File file = db.getFiles().getFirst();
                    projectSystemUI.getProjectUIService().openFileWithUnsavedDataCheck(file);
                }
                // Drop is reported complete only when the dragboard had files. During recording
                // the drop is neither completed nor handled, only consumed.
                event.setDropCompleted(accepted);
            }
            event.consume();
        });
    }


    /**
     * Zoom in and out act on the map transform model, while zoom to fit needs the whole map model.
     */
    private void putAllZoomActions(ActionRegistry actionRegistry) {
        MapTransformModel mapTransformModel = siteSurveyApplication.getMapModel().getMapTransformModel();
        actionRegistry.putAction(ViewZoomInAction.class, new ViewZoomInAction(mapTransformModel));
        actionRegistry.putAction(ViewZoomOutAction.class, new ViewZoomOutAction(mapTransformModel));
        actionRegistry.putAction(ViewZoomToFitAction.class, new ViewZoomToFitAction(siteSurveyApplication.getMapModel()));
    }

    @SuppressWarnings("unused")
    private ProjectSystemUI createProjectSystemUI(RenewSupportContractAction renewSupportContractAction) {
        return new ProjectSystemUI(
                mainWindow,
                siteSurveyApplication.getProjectService(),
                siteSurveyApplication.getAccessPointService(),
                siteSurveyApplication.getRequirementsService(),
                siteSurveyApplication.getCapacityRequirementService(),
                siteSurveyApplication.getDomain(),
                heavyWorkExecutor,
                siteSurveyApplication.getProjectProblemDetector(),
                siteSurveyApplication.getActiveMapSelection(),
                siteSurveyApplication.getReportService(),
                siteSurveyApplication.getTaskService(),
                siteSurveyApplication.getRecentlyUsedFilesManager(),
                siteSurveyApplication.getRecentlyUsedProjectsManager(),
                siteSurveyApplication.getCiscoWcsDataService(),
                siteSurveyApplication.getDataPointSource(),
                siteSurveyApplication.getTimeSource(),
                siteSurveyApplication.getSurveyRecorder(),
                disableableActionHelper,
                progressListenerBar,
                siteSurveyApplication.getTemplateReportService(),
                siteSurveyApplication.getMeasurementSelectionModel(),
                siteSurveyApplication.getLengthUnitSelection(),
                siteSurveyApplication.getTxPowerUnitSelection(),
                siteSurveyApplication.getHeatmapSystem().getVisualizationState(),
                siteSurveyApplication.getCloudService(),
                siteSurveyApplication.getSystemFlags(),
                siteSurveyApplication.getCommandExecutor(),
                siteSurveyApplication.getImageManager(),
                siteSurveyApplication.getAntennaTypeSource(),
                activationService,
                siteSurveyApplication.getAnalyticsService(),
                siteSurveyApplication.getEssNotificationService(),
                siteSurveyApplication.getToolSystem().getToolContext(),
                siteSurveyApplication.getCurrentDisplaySettings(),
                siteSurveyApplication.getPluginManager());
    }

    /**
     * Creates the inspector controller and ties the scanning mode to workspace and edition: the
     * mode is re-evaluated on each workspace change, on each edition change, and once immediately
     * so it starts correct.
     */
    private InspectorSiteSurveyController initSurveyInspector() {
        SurveyInspector surveyInspector = siteSurveyApplication.getSurveyInspector();
        final WorkspaceModel workSpaceModel = siteSurveyApplication.getWorkSpaceController().getWorkspaceModel();
        final InspectorSiteSurveyController controller =  new InspectorSiteSurveyController(
                siteSurveyApplication.getSurveyRepository(),
                surveyInspector,
                siteSurveyApplication.getProxyInspectorModel(),
                siteSurveyApplication.getLiveDataInspectorModel(),
                siteSurveyApplication.getSurveyDataInspectorModel(),
                siteSurveyApplication.getSurveyInspectorController(),
                siteSurveyApplication.getProjectService(),
                workSpaceModel);
        ApplicationScanningState applicationScanningState = siteSurveyApplication.getApplicationScanningState();
        workSpaceModel.addListener(unused -> applicationScanningState.setScanningModeActive(shouldActivateScanningState(workSpaceModel)));
        FeatureManager.getInstance().addEditionChangedListener(() -> applicationScanningState.setScanningModeActive(shouldActivateScanningState(workSpaceModel)));
        applicationScanningState.setScanningModeActive(shouldActivateScanningState(workSpaceModel));
        return controller;
    }

    /**
     * Scanning mode is on only when the external adapters feature is enabled and the workspace is
     * live or survey; for example, the design workspace always turns it off.
     */
    private boolean shouldActivateScanningState(WorkspaceModel workSpaceModel) {
        return FeatureManager.getInstance().isEnabled(Feature.EXTERNAL_ADAPTERS) &&
                (workSpaceModel.isLiveOrSurvey());
    }

    /**
     * The close listener hands the close to closeRequest on macOS and to exitRequest elsewhere,
     * then returns false in both cases.
     */
    private void initFrame() {
        mainWindow.setWidth(MAIN_WINDOW_WIDTH);
        mainWindow.setHeight(MAIN_WINDOW_HEIGHT);
        mainWindow.addVetoableCloseListener(() -> {
            if (OS.isMacOS()) {
                closeRequest.perform();
            } else {
                exitRequest.perform(() -> {});
            }
            return false;
        });
        ErrorReporter.INSTANCE.registerWindow(mainWindow);
        initFrameTitleUpdater();
    }

    /**
     * The title presenter receives the application name once; then storage type, project name and
     * dirty flag are pushed to it as they change.
     */
    private void initFrameTitleUpdater() {
        String applicationName = ProductConfig.INSTANCE.getApplicationName();
        FrameTitlePresenter frameTitlePresenter =
                new FrameTitlePresenter(applicationName, mainWindow);
        siteSurveyApplication.getProjectService().projectStorageHandleProperty().addListener((observable, oldValue, newValue) -> {
            frameTitlePresenter.setStoragetype(newValue.getStorageType());
        });
        startActiveProjectListener(frameTitlePresenter);
        siteSurveyApplication.getDomain().addDirtynessListener(() -> {
            frameTitlePresenter.setDirty(siteSurveyApplication.getDomain().isDirty());
        });
    }

    /**
     * Keeps the title's project name in sync even when the current ProjectInformation object is
     * replaced.
     */
    private void startActiveProjectListener(FrameTitlePresenter frameTitlePresenter) {
        ProjectInformationController projectInformationController =
                siteSurveyApplication.getDomain().getProjectInformationController();
        UpdateListener projectInformationListener = () -> {
            String name = projectInformationController.getCurrentProjectInformation().getFileName();
            // A null or empty file name shows as Untitled; for example a new unsaved project has
            // no file name and the title reads Untitled.
            boolean nameAvailable = (name != null && !name.isEmpty());
            String projectName = nameAvailable ? name : "Untitled";
            frameTitlePresenter.setProjectName(projectName);
        };
        // Holds the ProjectInformation currently listened to, so the listener can be detached from
        // it before attaching to a replacement.
        AtomicReference<ProjectInformation> infoHolder = new AtomicReference<>(null);
        // On each controller update, the previous object loses the name listener, the current one
        // gains it, and the name is refreshed once.
        UpdateListener listener = () -> {
            if (infoHolder.get() != null) {
                infoHolder.get().removeUpdateListener(projectInformationListener);
            }
            infoHolder.set(projectInformationController.getCurrentProjectInformation());
            projectInformationController.getCurrentProjectInformation().addUpdateListener(projectInformationListener);
            projectInformationListener.stateUpdated();
        };
        projectInformationController.addUpdateListener(listener);
        // Called once immediately so the title is set and the first ProjectInformation is listened
        // to without waiting for a change.
        listener.stateUpdated();
    }

    /**
     * Stacks the top pane in layers: status bar and action toolbar at left, workspace switch in
     * the center, adapter controls at right.
     */
    private void initMainToolBar(ActionRegistry actions) {

        StackPane pane = mainLayout.getContentTopPane();

        HBox statusBar = new HBox(10);
        statusBar.setAlignment(Pos.CENTER_LEFT);
        // With pickOnBounds false, clicks on empty parts of these overlapping boxes reach the
        // layers underneath instead of being caught by their bounds.
        statusBar.setPickOnBounds(false);

        Button cloudProjectStorageButton = ActionUtils.createButton(projectSystemUI.getCloudStorageAction(), ActionUtils.ActionTextBehavior.HIDE);
        cloudProjectStorageButton.graphicProperty().addListener((observableValue, node, t1) -> {
            setToolbarIconSize(cloudProjectStorageButton);
        });
        setToolbarIconSize(cloudProjectStorageButton);
        cloudProjectStorageButton.getStyleClass().add("button-toolbar");

        pane.getChildren().add(statusBar);
        StackPane.setAlignment(statusBar, Pos.CENTER_LEFT);

        BorderPane mainActionToolbar = createToolBar(actions);
        pane.getChildren().add(mainActionToolbar);
        StackPane.setAlignment(mainActionToolbar, Pos.CENTER_LEFT);

        HBox switchContainer = siteSurveyApplication.getWorkSpaceController().getWorkspaceSwitchBox();
        switchContainer.setPickOnBounds(false);
        pane.getChildren().add(switchContainer);
        StackPane.setAlignment(switchContainer, Pos.CENTER);

        HBox connectivityBox = new HBox(20);
        connectivityBox.setAlignment(Pos.CENTER_RIGHT);
        connectivityBox.setPickOnBounds(false);
        final HBox adapterToolbar = miniViewsManager.getConnectedAdapterControls();
        // The factory receives the adapter toolbar and creates the optimizer button in it before
        // the toolbar is placed in the right-hand box.
        OptimizerButtonFactory optimizerButtonFactory = new OptimizerButtonFactory(
                siteSurveyApplication, mainWindow, adapterToolbar);
        optimizerButtonFactory.createOptimizerButton();
        connectivityBox.getChildren().add(adapterToolbar);
        pane.getChildren().add(connectivityBox);
        StackPane.setAlignment(connectivityBox, Pos.CENTER_RIGHT);
    }

    @SuppressWarnings("unused")
    private HBox createCloudStorageControls() {
        HBox box = new HBox(10);
        box.setAlignment(Pos.CENTER_RIGHT);

        Label userAccountButton = new Label();
        userAccountButton.getStyleClass().add("font-color-primary-accent");
        userAccountButton.getStyleClass().add("font-size-18");
        userAccountButton.setContentDisplay(ContentDisplay.CENTER);
        box.getChildren().add(userAccountButton);

        Circle userAccountImageView = new Circle(15);
        userAccountImageView.setFill(JavaFXStyle.getCurrentTheme().getComponentColor());
        userAccountImageView.setStroke(JavaFXStyle.COLOR_PRIMARY_ACCENT);
        userAccountButton.setGraphic(userAccountImageView);

        // The label is refreshed each time the logged-in user changes and once right away.
        siteSurveyApplication.getCloudService().loggedInUserProperty().addListener((observable, oldValue, newValue) -> {
            updateCloudAccountEmail(userAccountButton);
        });
        updateCloudAccountEmail(userAccountButton);

        Button cloudProjectStorageButton = ActionUtils.createButton(projectSystemUI.getCloudStorageAction(), ActionUtils.ActionTextBehavior.HIDE);
        cloudProjectStorageButton.graphicProperty().addListener((observableValue, node, t1) -> {
            setToolbarIconSize(cloudProjectStorageButton);
        });
        setToolbarIconSize(cloudProjectStorageButton);
        cloudProjectStorageButton.getStyleClass().add("button-toolbar");
        box.getChildren().add(cloudProjectStorageButton);
        userAccountButton.setOnMouseClicked(cloudProjectStorageButton::fireEvent);
        return box;
    }

    /**
     * Reads the user first and updates the label on the FX thread.
     */
    private void updateCloudAccountEmail(Label accountButton) {
        String user = siteSurveyApplication.getCloudService().getLoggedInUser();
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Shows the first letter in upper case, for example user sam shows S; a null or empty
            // user shows an empty label. The tooltip gets the raw user value.
            accountButton.setText(user == null || user.isEmpty() ? "" : user.substring(0, 1).toUpperCase());
            accountButton.setTooltip(new Tooltip(user));
        });
    }

    /**
     * Toolbar 40 pixels high holding the main actions toolbar, a 20-pixel spacer that grows only
     * when needed, and the share toolbar, side by side on its left.
     */
    private BorderPane createToolBar(ActionRegistry actionRegistry) {
        final BorderPane toolbar = new BorderPane();
        toolbar.getStyleClass().add("main-toolbar");
        toolbar.setPrefHeight(40);
        ToolBar mainActions = createMainActionsToolbar(actionRegistry);
        BorderPane.setMargin(mainActions, new Insets(0, 0, 0, 5));
        BorderPane.setAlignment(mainActions, Pos.CENTER_LEFT);
        ToolBar shareAction = createShareToolbar(actionRegistry);
        BorderPane.setMargin(shareAction, new Insets(0, 0, 0, 5));
        BorderPane.setAlignment(shareAction, Pos.CENTER_LEFT);
        HBox.setHgrow(mainActions, Priority.ALWAYS);
        HBox.setHgrow(shareAction, Priority.ALWAYS);

        Pane spacer = new Pane();
        spacer.setPrefWidth(20);
        HBox.setHgrow(spacer, Priority.SOMETIMES);

        HBox toolbars = new HBox(
                mainActions,
                spacer,
                shareAction
        );
        toolbar.setLeft(toolbars);
        return toolbar;
    }

    /**
     * Share button shows its text and gets the wide style as well as the toolbar style.
     */
    private ToolBar createShareToolbar(ActionRegistry actionRegistry) {
        ToolBar shareToolBar = ActionUtils.createToolBar(
                List.of(actionRegistry.getAction(ShareAction.class)),
                ActionUtils.ActionTextBehavior.SHOW);

        shareToolBar.getItems().forEach(button ->  {
            // Only Button items are styled; icon size is reapplied whenever the action swaps its
            // graphic.
            if (button instanceof Button buttonButton) {
                buttonButton.graphicProperty().addListener((observableValue, node, t1) -> {
                    setToolbarIconSize(buttonButton);
                });
                setToolbarIconSize(buttonButton);
                button.getStyleClass().add("button-toolbar");
                button.getStyleClass().add("button-wide");
            }
        });

        shareToolBar.getStyleClass().addAll("rounded", "action-toolbar");
        return shareToolBar;
    }

    /**
     * Open, Save, a separator, Undo and Redo, with text hidden so only icons show; the separator
     * is not a Button and is skipped by the styling loop.
     */
    private ToolBar createMainActionsToolbar(ActionRegistry actionRegistry) {
        List<Action> items = new ArrayList<>();
        items.add(projectSystemUI.getOpenAction());
        items.add(projectSystemUI.getSaveAction());
        items.add(ActionUtils.ACTION_SEPARATOR);
        items.add(actionRegistry.getAction(UndoAction.class));
        items.add(actionRegistry.getAction(RedoAction.class));
        ToolBar mainActionsToolbar = ActionUtils.createToolBar(items, ActionUtils.ActionTextBehavior.HIDE);
        mainActionsToolbar.getItems().forEach(button ->  {
            if (button instanceof Button buttonButton) {
                buttonButton.graphicProperty().addListener((observableValue, node, t1) -> {
                    setToolbarIconSize(buttonButton);
                });
                setToolbarIconSize(buttonButton);
                button.getStyleClass().add("button-toolbar");
            }
        });

        mainActionsToolbar.getStyleClass().addAll("rounded","action-toolbar");
        mainActionsToolbar.setMinWidth(MAIN_ACTIONS_TOOLBAR_MIN_WIDTH);
        return mainActionsToolbar;
    }

    /**
     * Assumes the button's graphic is an ImageView; forces every toolbar icon to 24 by 24 pixels.
     */
    private void setToolbarIconSize(Button button) {
        ((ImageView)button.getGraphic()).setFitHeight(24);
        ((ImageView)button.getGraphic()).setFitWidth(24);
    }

    /**
     * On macOS the application menu is set up first; then the normal menubar is built and placed
     * in the layout.
     */
    private void initMenuBar(ActionRegistry actions, DeviceProfileDialogAction deviceProfileDialogAction, RenewSupportContractAction renewSupportContractAction) {
        if (OS.isMacOS()) {
            setMacSpecificAppMenu();
        }
        MenuBar menubar = new MenuBar();
        initializeAndAddMenusToMenuBar(menubar, actions, deviceProfileDialogAction, renewSupportContractAction);
        mainLayout.setMenuBar(menubar);
    }

    /**
     * Customizes the default macOS application menu: the first item becomes About, then a
     * separator, Profile and Preferences are inserted at indexes 1 to 3.
     */
    private void setMacSpecificAppMenu() {

        MenuToolkit tk = MenuToolkit.toolkit();
        Menu applicationMenu = tk.createDefaultApplicationMenu(ProductConfig.INSTANCE.getApplicationName());

        ProfileAction profileAction = new ProfileAction(mainWindow, activationService, projectSystemUI.getCloudLogOutAction());
        UserPreferenceAction userPreferenceAction =  new UserPreferenceAction(mainWindow, siteSurveyApplication, disableableActionHelper);

        HelpAboutAction aboutAction = new HelpAboutAction(mainWindow, activationService);
        applicationMenu.getItems().getFirst().setOnAction(aboutAction);
        applicationMenu.getItems().getFirst().setText(aboutAction.getText());
        applicationMenu.getItems().add(1, new SeparatorMenuItem());
        applicationMenu.getItems().add(2, ActionUtils.createMenuItem(profileAction));
        applicationMenu.getItems().add(3, ActionUtils.createMenuItem(userPreferenceAction));

        // Index 1 is the separator just added, so only 0, 2 and 3 are bound to disableMenubar.
        applicationMenu.getItems().get(0).disableProperty().bind(disableMenubar);
        applicationMenu.getItems().get(2).disableProperty().bind(disableMenubar);
        applicationMenu.getItems().get(3).disableProperty().bind(disableMenubar);
        // Texts are set by counting from the end, so this relies on the default menu keeping hide,
        // hide-others and show-all at length-5 to length-3 and quit last; length-2 is left as is.
        final int length = applicationMenu.getItems().size();

        String applicationName = ProductConfig.INSTANCE.getApplicationName();

        applicationMenu.getItems().get(length - 5).setText(
                MessageFormat.format(Messages.getString("MacMenu.HideAIPro"), applicationName));
        //Hide others
        applicationMenu.getItems().get(length - 4).setText(Messages.getString("MacMenu.HideOthers"));
        // Show all
        applicationMenu.getItems().get(length - 3).setText(Messages.getString("MacMenu.ShowAll"));

        // The last item becomes Quit, using the same exit request as the window close on other
        // systems and disabled with the menubar.
        ExitAction exit = new ExitAction(exitRequest);
        applicationMenu.getItems().get(length - 1).setOnAction(exit);
        applicationMenu.getItems().get(length - 1).disableProperty().bind(disableMenubar);
        applicationMenu.getItems().get(length -1).setText(
                MessageFormat.format(Messages.getString("MacMenu.QuitAIPro"), applicationName));
        tk.setApplicationMenu(applicationMenu);
    }

    /**
     * Menus are built in one order and added in another: File, Edit, Actions, View, Map, Project,
     * Measurement, Reporting, Help.
     */
    private void initializeAndAddMenusToMenuBar(MenuBar menubar, ActionRegistry actions, DeviceProfileDialogAction deviceProfileDialogAction, RenewSupportContractAction renewSupportContractAction) {
        FileMenuUI fileMenuUI = createFileMenu(actions);
        Menu editMenu = createEditMenu();
        Menu viewMenu = createViewMenu(actions);
        Menu mapMenu = createMapMenu(true);
        Menu projectMenu = createProjectMenu(deviceProfileDialogAction);
        Menu actionsMenu = createActionsMenu();
        Menu measureMenu = createMeasurementMenu(actions);
        Menu reportMenu = createReportingMenu(actions);
        Menu helpMenu = createHelpMenu(renewSupportContractAction, actions);

        menubar.getMenus().add(fileMenuUI.getMenu());
        menubar.getMenus().add(editMenu);
        menubar.getMenus().add(actionsMenu);
        menubar.getMenus().add(viewMenu);
        menubar.getMenus().add(mapMenu);
        menubar.getMenus().add(projectMenu);
        menubar.getMenus().add(measureMenu);
        menubar.getMenus().add(reportMenu);
        menubar.getMenus().add(helpMenu);

        // The whole menubar is disabled when the menu state says so or while the landing screen or
        // advert banner is active.
        menubar.disableProperty().bind(disableMenubar.or(landingPopupsActive));

        ReadOnlyBooleanProperty applicationClosedProperty = applicationClosedState.applicationClosedProperty();
        final Set<Menu>menuSet = Set.of(editMenu,
                viewMenu,
                mapMenu,
                projectMenu,
                actionsMenu,
                measureMenu,
                reportMenu);
        // Each menu in the set is bound to landing popups or application closed; File and Help are
        // not in the set.
        for (Menu menu : menubar.getMenus()) {
            Menu menuOfInterest = menuSet.stream()
                    .filter(m -> m.equals(menu))
                    .findFirst().orElse(null);
            if (menuOfInterest != null) {
                menuOfInterest.disableProperty().bind(landingPopupsActive.or(applicationClosedProperty));
            }
        }

        // File stays usable while landing popups show and is disabled only when the application is
        // closed.
        fileMenuUI.getMenu().disableProperty().bind(applicationClosedProperty);

        if (OS.isMacOS()) {
            menubar.setUseSystemMenuBar(true);
        }
    }

    /**
     * The dock menu holds only a file submenu; it is rebuilt from scratch each time recording
     * starts, pauses, stops or closes, so its items can reflect the recorder state.
     */
    private PopupMenu createDockMenu() {
        PopupMenu popupMenu = new PopupMenu();
        popupMenu.add(createDockFileMenu());

        siteSurveyApplication.getSurveyRecorder().addSurveyRecordingListener(new SurveyRecordingListener() {
            @Override
            public void surveyRecorderStarted() {
                fullClearDockMenu();
            }

            @Override
            public void surveyRecorderPaused() {
                fullClearDockMenu();
            }

            @Override
            public void surveyRecorderStopped() {
                fullClearDockMenu();
            }

            @Override
            public void surveyRecorderClosed() {
                fullClearDockMenu();
            }

            @Override
            public void surveyRecorderCompleted() {
                return;
            }

            @Override
            public void instancesUpdated() {
                // No special handling needed for the dock
            }

            @Override
            public void rssiChanged(TimedDataSerie data) {
                // No special handling needed for the dock
            }

            @Override
            public void surveyDataBufferCreated() {
                // No special handling needed for the dock
            }

            @Override
            public void surveyPositionReset(SurveyDotSerie surveyRawDots) {
                // No special handling needed for the dock
            }

            @Override
            public boolean isHeatmapVisible() {
                return siteSurveyApplication.getHeatmapSystem().isHeatmapVisible();
            }

            @Override
            public boolean isAssociatedAccessPointVisible() {
                return siteSurveyApplication.getAccessPointService().getFilteredAccessPoints().isAssociatedAccessPointSelected();
            }

            @Override
            public boolean isStatisticsVisible() {
                return visualizationStatisticsController.isStatisticsShown();
            }

            // Clears the dock menu held by the adapter and the popup, then adds a freshly built
            // file submenu.
            private void fullClearDockMenu(){
                // Rebuild the dock menu from scratch
                OSXEAWTAdapter.clearDockMenu();
                popupMenu.removeAll();
                popupMenu.add(createDockFileMenu());
            }
        });
        return popupMenu;
    }

    /**
     * Project menu including device profile and survey statistics; everything is passed in and the
     * menu is returned.
     */
    private Menu createProjectMenu(DeviceProfileDialogAction deviceProfileDialogAction) {
        final ProjectMenuUI projectMenuUI = new ProjectMenuUI(
                mainWindow,
                siteSurveyApplication.getCapacityRelatedAreaService(),
                siteSurveyApplication.getCapacityRequirementService(),
                siteSurveyApplication.getRequirementsService(),
                siteSurveyApplication.getAnalyticsService(),
                siteSurveyApplication.getNetworkCapacitySettingService(),
                siteSurveyApplication.getAccessPointService(),
                siteSurveyApplication.getProjectService(),
                siteSurveyApplication.getHeatmapSystem(),
                disableableActionHelper,
                siteSurveyApplication.getUserSettings(),
                siteSurveyApplication.getDomain(),
                siteSurveyApplication.getActiveMapSelection(),
                siteSurveyApplication.getNoteImageHandler(),
                siteSurveyApplication.getCommandExecutor(),
                surveysStatistics,
                deviceProfileDialogAction
        );
        return projectMenuUI.getMenu();
    }

    /**
     * Actions menu receives the planning controllers and the shared planning UI controller among
     * many services.
     */
    private Menu createActionsMenu() {
        ActionsMenuUI actionsMenuUI =  new ActionsMenuUI(
                mainWindow,
                siteSurveyApplication.getWallService(),
                siteSurveyApplication.getAnalyticsService(),
                siteSurveyApplication.getAccessPointService(),
                siteSurveyApplication.getBuildingService(),
                siteSurveyApplication.getSurveyRepository(),
                siteSurveyApplication.getSurveyGroupRepository(),
                siteSurveyApplication.getSurveyGroupService(),
                siteSurveyApplication.getProjectService(),
                siteSurveyApplication.getCloudService(),
                siteSurveyApplication.getHeatmapSystem(),
                disableableActionHelper,
                siteSurveyApplication.getDomain(),
                siteSurveyApplication.getUserSettings(),
                siteSurveyApplication.getMapCoordinateModel(),
                siteSurveyApplication.getEnableBetaFeaturesSelection(),
                siteSurveyApplication.getAccessPointPositionEstimator(),
                siteSurveyApplication.getCommandExecutor(),
                siteSurveyApplication.getPlanningController(),
                siteSurveyApplication.getChannelPlanningController(),
                siteSurveyApplication.getAssistedPlanningController(),
                siteSurveyApplication.getMeasurementSelectionModel(),
                siteSurveyApplication.getLengthUnitSelection(),
                siteSurveyApplication.getEssNotificationService(),
                siteSurveyApplication.getRegulatoryDomainSelection(),
                siteSurveyApplication.getTimeSource(),
                siteSurveyApplication.getSystemSettings(),
                planningUiController);
        return actionsMenuUI.getMenu();
    }

    /**
     * Called twice: with true for the menubar and false for the heatmap options toolbar, which
     * gets no map selection submenu. Each call builds new action instances and registers another
     * crop tool callback.
     */
    private Menu createMapMenu(boolean includeMapSelector) {

        Menu mapMenu = new Menu(Messages.getString("SiteSurveyUI.MapMenuName"));
        mapMenu.getItems().add(ActionUtils.createMenuItem(mapAddAction));
        // The crop tool may not exist yet; the callback sets its parent window when it becomes
        // available.
        siteSurveyApplication.getPluginManager().getToolWhenAvailable(
                CropPlugin.ID,
                tool -> ((CropTool)tool).setParentWindow(mainWindow));
        // The combo box is read through a supplier because it is assigned only later in
        // createVisualizationOptionsToolbarController.
        mapMenu.getItems().add(ActionUtils.createMenuItem(
                new MapRenameAction(disableableActionHelper, () -> mapSelectionComboBox)));
        mapMenu.getItems().add(ActionUtils.createMenuItem(
                new MapCropAction(disableableActionHelper,
                        siteSurveyApplication.getActiveMapSelection(),
                        siteSurveyApplication.getAnalyticsService(),
                        siteSurveyApplication.getToolSystem())));
        mapMenu.getItems().add(ActionUtils.createMenuItem(
                new MapDuplicateAction(
                        siteSurveyApplication.getMapService(),
                        siteSurveyApplication.getWallSystem(),
                        siteSurveyApplication.getAttenuationAreaService(),
                        siteSurveyApplication.getActiveMapSelection(),
                        siteSurveyApplication.getCommandExecutor(),
                        siteSurveyApplication.getDomain().getAlignmentAxisRepository(),
                        siteSurveyApplication.getDomain().getHoleInFloorRepository(),
                        disableableActionHelper,
                        siteSurveyApplication.getCapacityRelatedAreaService())));

        mapMenu.getItems().add(ActionUtils.createMenuItem(
                new MapChangeImageAction(
                        mainWindow,
                        siteSurveyApplication.getMapService(),
                        siteSurveyApplication.getRecentlyUsedFilesManager().getList("Map Image Directories"),
                        disableableActionHelper)));

        mapMenu.getItems().add(ActionUtils.createMenuItem(
                new MapRemoveAction(
                        mainWindow,
                        siteSurveyApplication.getMapService(),
                        siteSurveyApplication.getActiveMapSelection(),
                        siteSurveyApplication.getCommandExecutor(),
                        disableableActionHelper)));

        if (includeMapSelector) {
            mapMenu.getItems().add(new SeparatorMenuItem());
            final MapSelectionMenuUI menuUI = new MapSelectionMenuUI(
                    siteSurveyApplication.getDomain().getMapRepository(),
                    siteSurveyApplication.getActiveMapSelection(),
                    disableableActionHelper);
            Menu menu = menuUI.getMenu();
            mapMenu.getItems().add(menu);
        }
        return mapMenu;
    }

    /**
     * Measurement menu holds only the scanner configuration item looked up from the registry.
     */
    private Menu createMeasurementMenu(ActionRegistry actionRegistry) {
        Menu measurementMenu = new Menu(Messages.getString("SiteSurveyUI.DeviceMenuName"));
        measurementMenu.getItems().add(ActionUtils.createMenuItem(actionRegistry.getAction(ShowScannersConfigurationViewAction.class)));
        return measurementMenu;
    }

    /**
     * Reporting menu reads its actions from the registry, so the report actions must be registered
     * first.
     */
    private Menu createReportingMenu(ActionRegistry actionRegistry) {
        final ReportMenuUI reportMenuUI = new ReportMenuUI(
                disableableActionHelper,
                actionRegistry,
                siteSurveyApplication.getActiveMapSelection());
        return reportMenuUI.getMenu();
    }

    /**
     * Needs exitRequest, projectSystemUI and advertBannerView, which start() sets before
     * initMenuBar.
     */
    private FileMenuUI createFileMenu(ActionRegistry actionRegistry) {
        return new FileMenuUI(mainWindow,
                exitRequest,
                projectSystemUI,
                actionRegistry,
                disableableActionHelper,
                siteSurveyApplication,
                activationService,
                advertBannerView);

    }

    /**
     * Edit menu built from command executors, services, tool context and the disabling helper.
     */
    private Menu createEditMenu() {

        final EditMenuUI editMenuUI = new EditMenuUI(
                siteSurveyApplication.getCommandExecutor(),
                siteSurveyApplication.getActiveMapSelection(),
                siteSurveyApplication.getHandleSystemProxy(),
                siteSurveyApplication.getAccessPointService(),
                siteSurveyApplication.getWallService(),
                siteSurveyApplication.getCableService(),
                siteSurveyApplication.getDomain(),
                siteSurveyApplication.getDomainExecutor(),
                mainWindow,
                siteSurveyApplication.getToolSystem().getToolContext(),
                disableableActionHelper);
        return editMenuUI.getMenu();
    }

    /**
     * View menu reads toggles such as zoom and distance actions from the registry.
     */
    private Menu createViewMenu(ActionRegistry actionRegistry) {
        final ViewMenuUI viewMenuUI = new ViewMenuUI(
                siteSurveyApplication.getMapViewModel().getLayersSelectionModel(),
                actionRegistry,
                disableableActionHelper,
                siteSurveyApplication.getCurrentDisplaySettings());
        return viewMenuUI.getMenu();
    }

    /**
     * Help menu uses the registry and the renew support contract action built in start().
     */
    private Menu createHelpMenu(RenewSupportContractAction renewSupportContractAction, ActionRegistry actionRegistry) {
        final HelpMenuUI helpMenuUI = new HelpMenuUI(
                mainWindow,
                activationService,
                actionRegistry,
                siteSurveyApplication.getUserSettings(),
                siteSurveyApplication.getSystemFlags(),
                renewSupportContractAction,
                disableableActionHelper);
        return helpMenuUI.getMenu();
    }

    /**
     * Rebuilt each time the dock menu is cleared, giving fresh items.
     */
    private PopupMenu createDockFileMenu() {
        final OsxDockFileMenuUI fileMenuUI = new OsxDockFileMenuUI(mainWindow, projectSystemUI);
        return fileMenuUI.getMenu();
    }

    /**
     * Order matters: the layout controller must exist before createMapPane, which uses it for the
     * expand button and popups, and createMapPane sets visualizationOptionsToolbarController,
     * which the inspector component needs.
     */
    private void initLayoutAndComponents(ActionRegistry actionRegistry) {

        mainLayoutController = new SiteSurveyLayoutController(
                siteSurveyApplication.getWorkSpaceController().getWorkspaceModel(),
                actionRegistry,
                mainLayout,
                siteSurveyApplication.getInspectorMarkerModel(),
                siteSurveyApplication.getHeatmapSystem());
        planningUiController.addApplicationLayoutController(mainLayoutController);
        DesignListView designListView = new DesignListView(siteSurveyApplication, mainWindow);
        SettingsPanelController.INSTANCE.setup(mainLayoutController, siteSurveyApplication);

        StackPane mapPane = createMapPane(actionRegistry);
        InspectorViewController inspectorViewController = createInspectorComponent(actionRegistry);
        // Started only after the inspector component exists, and before the side panel and
        // containers use its views.
        inspectorController.start();

        SettingsPanelController.INSTANCE.setupContainers(designListView.getTabbedView(), inspectorViewController.getInspectListView().getTabbedView());
        mainLayoutController.setupSidePanel(designListView.getTabbedView(), inspectorViewController.getSurveyViewsGrid());
        mainLayoutController.setupMapPane(mapPane);
        mainLayoutController.setupBottomToolbar(visualizationOptionsToolbarController);
        // Started last, after the side panel, map pane and bottom toolbar are set up.
        mainLayoutController.start();
    }

    public void dispose(){
        mainWindow.dispose();
    }

    /**
     * Reads visualizationOptionsToolbarController, so it must run after createMapPane.
     */
    private InspectorViewController createInspectorComponent(ActionRegistry actionRegistry) {
        return
                new InspectorViewController(
                        mainWindow,
                        mainLayout,
                        mainLayoutController,
                        inspectorController,
                        visualizationOptionsToolbarController,
                        visualizationStatisticsController.getInspectStatisticsView(),
                        actionRegistry,
                        siteSurveyApplication);
    }

    /**
     * Builds the layered map view and sets jfxLayeredView, which createLayeredMapPane needs next.
     */
    private void createMapComponent() {
        HeatmapTooltipModel heatmapTooltipModel = new HeatmapTooltipModel(
                siteSurveyApplication.getHeatmapSystem().getHeatmapState(),
                siteSurveyApplication.getMapModel());
        heatmapTooltipModel.setMapPresentationModel(siteSurveyApplication.getMapCoordinateModel().getMapPresentationModel());
        heatmapTooltipModel.setCompactTooltips(true);

        RadioTooltipModel accessPointTooltipModel = new RadioTooltipModel(
                siteSurveyApplication.getMapCoordinateModel().getMapPresentationModel(),
                siteSurveyApplication.getAccessPointService().getFilteredAccessPoints(),
                siteSurveyApplication.getMapViewModel().getlayerController(AccessPointPlugin.ID),
                siteSurveyApplication.getMapViewModel().getlayerController(AccessPointPlugin.BLUETOOTH_LAYER_ID),
                siteSurveyApplication.getMapViewModel().getlayerController(AccessPointPlugin.RADIOS_LAYER_ID));
        MapNoteTooltipModel noteTooltipModel = new MapNoteTooltipModel(
                siteSurveyApplication.getMapCoordinateModel().getMapPresentationModel(),
                siteSurveyApplication.getPictureNoteService(),
                siteSurveyApplication.getMapViewModel().getlayerController(NoteContainerPluginHelper.ID_LAYER_ID));
        CableTooltipModel cableTooltipModel = new CableTooltipModel(
                siteSurveyApplication.getMapCoordinateModel().getMapPresentationModel(),
                siteSurveyApplication.getCableService(),
                siteSurveyApplication.getMapViewModel().getlayerController(NoteContainerPluginHelper.ID_LAYER_ID));
        // Tooltips from heatmap, radios, notes, cables and throughput merge into one model that
        // also sees recording state and the active tool.
        CompositeTooltipModel compositeTooltipModel = new CompositeTooltipModel(
                siteSurveyApplication.getSurveyRecorder().getActiveSurveyRecordingState(),
                getToolSystem().getToolContext(),
                heatmapTooltipModel,
                accessPointTooltipModel,
                noteTooltipModel,
                cableTooltipModel,
                createThroughputTooltipModel());
        // Tooltips show only while the main window has focus.
        mainWindow.focused()
                .addListener((observable, oldValue, newValue) -> compositeTooltipModel.setVisible(newValue));

        jfxLayeredView = new JfxLayeredView(siteSurveyApplication.getMapModel());
        siteSurveyApplication.getMapViewModel().addLayersToView(jfxLayeredView);
        // Planning controllers get the JFX layer map so planning results can be drawn on the map.
        planningUiController.linkToJfxLayers(siteSurveyApplication.getMapViewModel().getJfxLayersMap());
        siteSurveyApplication.getChannelPlanningController().linkToMapLayers(siteSurveyApplication.getMapViewModel().getJfxLayersMap());
        HoverManager hoverManager = new HoverManager(
                siteSurveyApplication.getMapCoordinateModel(),
                siteSurveyApplication.getSurveyRepository(),
                siteSurveyApplication.getMapCoordinateModel().getMapPresentationModel(),
                siteSurveyApplication.getSurveyVisibilityModel(),
                siteSurveyApplication.getActiveThroughputSelection(),
                siteSurveyApplication.getSurveyRecorder().getActiveSurveyRecordingState());
        hoverManager.bind(jfxLayeredView);
        // Constructed for its wiring to the view; no reference is kept.
        new LayeredMapTooltipHandler(
                jfxLayeredView,
                siteSurveyApplication.getToolSystem().getToolContext(),
                compositeTooltipModel,
                siteSurveyApplication.getCurrentDisplaySettings(),
                siteSurveyApplication.getWorkSpaceController().getWorkspaceModel());
    }

    /**
     * Stacks the layered map under a transparent overlay of toolbars, the expand button, the
     * add-map hint and crop options.
     */
    private StackPane createMapPane(ActionRegistry actionRegistry) {
        createMapComponent();
        StackPane mapPane = new StackPane();
        AnchorPane layeredMapPane = createLayeredMapPane(mapPane);
        mapPane.getChildren().add(layeredMapPane);

        StackPane mapToolBars = new StackPane();
        mapToolBars.setPickOnBounds(false);
        mapToolBars.prefWidthProperty().bind(mapPane.widthProperty());
        mapToolBars.prefHeightProperty().bind(mapPane.heightProperty());

        Region toolBar = createMapToolBar();
        toolBar.prefWidthProperty().bind(mapToolBars.widthProperty());
        mapToolBars.getChildren().add(toolBar);
        StackPane.setAlignment(toolBar, Pos.TOP_LEFT);
        HBox infoBox = createInfoAndOverlayControls(mapToolBars);
        mapToolBars.getChildren().add(infoBox);
        StackPane.setAlignment(infoBox, Pos.TOP_LEFT);

        VBox addMapPanel = createAddMapHint();
        mapToolBars.getChildren().add(addMapPanel);

        // Also sets visualizationOptionsToolbarController and the map combo box used by the bottom
        // toolbar, inspector and rename action.
        createVisualizationOptionsToolbarController(actionRegistry);

        mapPane.getChildren().add(mapToolBars);
        return mapPane;
    }

    /**
     * Wraps the map's root node in a SubScene anchored inside an AnchorPane, and switches map
     * scrolling on or off as the tool or scroll setting changes.
     */
    private AnchorPane createLayeredMapPane(StackPane mapPane) {
        final double topAnchor = 1;
        final double rightAnchor = 0;
        final double bottomAnchor = 1;
        final double leftAnchor = 1;
        // Size starts at zero because width and height are bound below; antialiasing is balanced
        // only where 3D scenes are supported.
        SubScene subScene = new SubScene(
                jfxLayeredView.getRoot(),
                0,
                0,
                false,
                Platform.isSupported(ConditionalFeature.SCENE3D)?
                        SceneAntialiasing.BALANCED:
                        SceneAntialiasing.DISABLED);
        subScene.setId("SiteSurveyUI");
        // For example, an 800 by 600 map pane gives a SubScene 799 wide and 598 high, inset 1
        // pixel from top, bottom and left and 0 from right.
        subScene.heightProperty().bind(mapPane.heightProperty().subtract(topAnchor + bottomAnchor));
        subScene.widthProperty().bind(mapPane.widthProperty().subtract(leftAnchor + rightAnchor));
        AnchorPane.setTopAnchor(subScene, topAnchor);
        AnchorPane.setBottomAnchor(subScene, bottomAnchor);
        AnchorPane.setLeftAnchor(subScene, leftAnchor);
        AnchorPane.setRightAnchor(subScene, rightAnchor);

        AnchorPane mapContainer = new AnchorPane();
        mapContainer.getChildren().add(subScene);
        mapContainer.prefHeightProperty().bind(mapPane.heightProperty());
        mapContainer.prefWidthProperty().bind(mapPane.widthProperty());

        // The tool system gets the layered view and the map pane so tools can receive input from
        // them.
        ToolSystem toolSystem = getToolSystem();
        toolSystem.bind(jfxLayeredView, mapPane);
        final SurveyMapScrollingSelection scrollingSelection = siteSurveyApplication.getSurveyMapScrollingSelection();
        // Scrolling is recomputed both when the scroll setting changes and when the active tool
        // changes.
        scrollingSelection.addUpdateListener(() -> {
            jfxLayeredView.enableScrolling(isScrollingEnabled(toolSystem, scrollingSelection));
        });
        toolSystem.getToolContext().addActiveToolUpdateListener(() -> {
            jfxLayeredView.enableScrolling(isScrollingEnabled(toolSystem, scrollingSelection));
        });
        return mapContainer;
    }

    /**
     * Adds crop options to the overlay and returns a row that pushes the expand controls to the
     * right; padding is 53 top, 20 right and 10 left.
     */
    private HBox createInfoAndOverlayControls(StackPane mapToolBars) {
        setupCropToolOptions(mapToolBars);
        Region region2 = new Region();
        region2.setPickOnBounds(false);
        HBox.setHgrow(region2, Priority.ALWAYS);

        HBox expandMapBox = new HBox(10);
        expandMapBox.setAlignment(Pos.TOP_RIGHT);
        expandMapBox.setPickOnBounds(false);

        createExpandMapButton(expandMapBox);

        HBox infoBox = new HBox();
        infoBox.setPickOnBounds(false);
        infoBox.setPadding(new Insets(53, 20, 0, 10));
        infoBox.getChildren().add(region2);
        infoBox.getChildren().add(expandMapBox);
        return infoBox;
    }

    /**
     * Centered hint with an add-map button, shown when no map is selected.
     */
    private VBox createAddMapHint() {
        final VBox addMapPanel = new VBox(20);
        addMapPanel.setAlignment(Pos.CENTER);
        addMapPanel.setPickOnBounds(false);
        Label addMapPanelTitle = new Label(Messages.getString("SiteSurveyUI.AddMapHint"));
        JavaFXStyle.styleLabel(addMapPanelTitle);
        Button addMapPanelBtn = new Button(Messages.getString("SiteSurveyUI.AddButtonLabel"));
        JavaFXStyle.styleButton(addMapPanelBtn, "button-primary", "dialog-button");
        // The button runs the shared add-map action with a null event.
        addMapPanelBtn.setOnAction(event -> mapAddAction.handle(null));

        addMapPanel.getChildren().addAll(addMapPanelTitle, addMapPanelBtn);
        siteSurveyApplication.getActiveMapSelection().addSelectionUpdateListener(() -> {
            // Visible when the active map is the null map placeholder.
            boolean isVisible = siteSurveyApplication.getActiveMapSelection().getSelectedObject().equals(NullMap.INSTANCE);
            addMapPanel.setVisible(isVisible);
        });
        disableableActionHelper.applicationLockedProperty().addListener((observable, oldValue, newValue) -> {
            // On each lock change the panel is shown when unlocked and hidden when locked.
            addMapPanel.setVisible(!observable.getValue());
        });

        return addMapPanel;
    }

    /**
     * The expand box holds the exit fullscreen button only while the map is expanded, and is empty
     * otherwise.
     */
    private void createExpandMapButton(HBox expandMapBox) {
        Button exitFullscreenButton = new Button();
        JavaFXStyle.styleButton(exitFullscreenButton, false);
        exitFullscreenButton.setText(Messages.getString("ExpandMapAction.ExitFullscreen"));
        exitFullscreenButton.setOnAction(event -> mainLayoutController.setMapExpanded(false));
        mainLayoutController.addMapExpandedListener((observable, oldValue, newValue) -> {
            if (newValue) {
                expandMapBox.getChildren().setAll(exitFullscreenButton);
            } else {
                expandMapBox.getChildren().clear();
            }
        });
        exitFullscreenButton.setPickOnBounds(false);
    }

    /**
     * Map scrolling is on only when the scroll setting is enabled and a survey route tool is
     * active.
     */
    private boolean isScrollingEnabled(ToolSystem toolSystem, SurveyMapScrollingSelection scrollingSelection) {
        return (scrollingSelection.isScrollingEnabled() && isSurveyToolSelected(toolSystem));
    }

    /**
     * True for the automatic or sampling survey route tool, matched by name.
     */
    private boolean isSurveyToolSelected(ToolSystem toolSystem) {
        return toolSystem.getToolContext().getTool().getName().equals(SurveyRouteToolAuto.NAME) ||
                toolSystem.getToolContext().getTool().getName().equals(SurveyRouteToolSampling.NAME);
    }

    /**
     * Map toolbar gets the design statistics view; switching project closes that view.
     */
    private HBox createMapToolBar() {
        mapToolbarController = new MapToolbarController(
                getToolSystem(),
                siteSurveyApplication.getWorkSpaceController().getWorkspaceModel(),
                visualizationStatisticsController.getDesignStatisticsView());
        HBox mapToolBar = mapToolbarController.getToolBar();
        siteSurveyApplication.getProjectService().addProjectSwitchListener(
                () -> mapToolbarController.closeStatisticsView());
        siteSurveyApplication.getToolSystem().registerMainWindow(mainWindow);
        return mapToolBar;
    }

    /**
     * Crop options start transparent and are added to the overlay only while the crop tool is
     * active.
     */
    private void setupCropToolOptions(StackPane mapToolBars) {
        HBox cropToolOptions = new HBox();
        cropToolOptions.setAlignment(Pos.CENTER);
        cropToolOptions.prefWidthProperty().bind(mapToolBars.widthProperty());
        cropToolOptions.getStyleClass().add("toolbar-color");
        cropToolOptions.setMaxHeight(38);
        cropToolOptions.setPickOnBounds(false);

        StackPane.setMargin(cropToolOptions, new Insets(0, 0, 0, 0));
        StackPane.setAlignment(cropToolOptions, Pos.TOP_CENTER);
        cropToolOptions.setOpacity(0);

            getToolSystem().getToolContext().addActiveToolUpdateListener(() -> {
                final Tool activeTool = getToolSystem().getToolContext().getTool();
                boolean isCropTool = activeTool instanceof CropTool;
                if (isCropTool) {
                    final Node optionsNode = ((CropTool)activeTool).getCompactOptionsNode();
                    // Checks before adding avoid putting the same node in the children list twice,
                    // which JavaFX rejects.
                    if (!cropToolOptions.getChildren().contains(optionsNode)) {
                        cropToolOptions.getChildren().add(optionsNode);
                    }
                    if (!mapToolBars.getChildren().contains(cropToolOptions)) {
                        mapToolBars.getChildren().add(cropToolOptions);
                    }
                }
                // Animates showing or hiding; when the tool is not the crop tool, the box is then
                // removed from the overlay.
                AnimationUtil.hideShowAnimate(cropToolOptions, isCropTool);
                if (!isCropTool) {
                    mapToolBars.getChildren().remove(cropToolOptions);
                }
            });
    }

    /**
     * Builds the heatmap options popup, legend, quick band model and bottom toolbar controller.
     */
    private void createVisualizationOptionsToolbarController(ActionRegistry actionRegistry) {
        final AssociationModeController associationModeController =
                new AssociationModeController(
                        siteSurveyApplication.getSurveyRepository(),
                        siteSurveyApplication.getMeasurementSelectionModel(),
                        siteSurveyApplication.getHeatmapSystem().getTypeSelection());
        final HeatmapSystem heatmapSystem = siteSurveyApplication.getHeatmapSystem();
        CurrentDisplaySettings currentDisplaySettings = siteSurveyApplication.getCurrentDisplaySettings();
        final ReportingHooks analyticsService = siteSurveyApplication.getAnalyticsService();
        final AccessPointEditor accessPointEditor = siteSurveyApplication.getAccessPointService();
        HeatmapOptionsPopupController optionsPopupController =
                new HeatmapOptionsPopupController(
                        mainLayoutController.getPopupInvokerPane(),
                        heatmapSystem,
                        currentDisplaySettings,
                        analyticsService,
                        siteSurveyApplication.getLengthUnitSelection(),
                        siteSurveyApplication.getGranularityPolicy(),
                        domainNoiseType,
                        associationModeController,
                        siteSurveyApplication.getWorkSpaceController()
                );
        heatmapSystem.getVisualizationOptionsModel().getVisualizationOptionsView()
                .getViewAsMobileDeviceOption().setupToggle(analyticsService,siteSurveyApplication.getViewOffsetManager());
        heatmapSystem.getVisualizationOptionsModel().getVisualizationOptionsView().getRefreshVisualizationOption()
                .setupToggle(heatmapSystem, currentDisplaySettings);

        // Constructed for its wiring; no reference is kept.
        new LegendView(siteSurveyApplication, actionRegistry, domainNoiseType, optionsPopupController);
        final QuickBandSelectionModel quickBandSelectionModel = new QuickBandSelectionModel(
                siteSurveyApplication.getMeasurementSelectionModel(),
                currentDisplaySettings,
                heatmapSystem.getVisualizationOptionsModel().getFrequencyBandSelection(),
                JavaFXUtil.getJavaFxInvokeLaterExecutor(),
                analyticsService);
        visualizationOptionsToolbarController = new HeatmapOptionsToolbarController(
                createMapMenu(false),
                siteSurveyApplication,
                optionsPopupController,
                heatmapSystem,
                siteSurveyApplication.getStartWithEmptyVisualizationSelection(),
                accessPointEditor,
                siteSurveyApplication.getWorkSpaceController().getWorkspaceModel(),
                siteSurveyApplication.getSurveyInspector(),
                miniViewsManager,
                siteSurveyApplication.getSystemSettings(),
                quickBandSelectionModel,
                siteSurveyApplication.getLiveDataInspectorModel(),
                siteSurveyApplication.getToolSystem().getToolContext());
        // From here the map rename action's supplier returns this combo box.
        mapSelectionComboBox = visualizationOptionsToolbarController.getMapSelectionComboBox();
    }

    /**
     * Shortcut to the application's tool system, used by toolbar, crop and scrolling code.
     */
    private ToolSystem getToolSystem() {
        return siteSurveyApplication.getToolSystem();
    }

    private TooltipModel createThroughputTooltipModel() {
        return new ThroughputTooltipModel(
                siteSurveyApplication.getActiveThroughputSelection());
    }

    /**
     * Closes the landing screen before opening so it does not stay above the opened project.
     */
    public void openFile(String absolutePath) {
        landingScreenView.close();
        projectSystemUI.openFile(absolutePath);
    }

    public void createNewProject() {
        projectSystemUI.createNewProject();
    }


    /**
     * Builds an HTML message with a link to the updates folder and shows it as a 500 by 150
     * window-modal warning.
     */
    private void showDllWarning(String path) {
        String message = "<p>" +
                Messages.getString("SiteSurveyUI.DllLoadFail1") +
                "</br></br>" +
                MessageFormat.format(Messages.getString("SiteSurveyUI.DllLoadFail2"),
                        "<a href=\""+path+"\">"+Messages.getString("SiteSurveyUI.Here")+"</a>")+
                "</p>";
        Alert alert = AlertUtil.createAlertWithWebView(
                Alert.AlertType.WARNING,
                Optional.of(Messages.getString("SiteSurveyUI.DllLoadWarningTitle")),
                message, 500, 150);
        alert.initModality(Modality.WINDOW_MODAL);
        mainWindow.showAlert(alert);
    }

    private void fetchAntennas() {
        // Setting the system property sellenia.updates.forceBundledAntennas to "true"
        // (case-insensitive) skips every remote antenna check and notification.
        if (Boolean.getBoolean("sellenia.updates.forceBundledAntennas")) {
            return;
        }
        // Checks only if the user setting allows antenna updates and the updater reports a remote
        // update.
        boolean isAppUpdate = siteSurveyApplication.getUserSettings().isCheckForAntennaUpdates();
        final AntennaUpdater updater = new AntennaUpdater();

        if (isAppUpdate && updater.isRemoteUpdateAvailable()) {
            final EssNotificationService notificationService = siteSurveyApplication.getEssNotificationService();
            // With active support the data is downloaded on a new thread and a notification is
            // posted on the FX thread; an IOException is logged and no notification appears.
            if (activationService.isSupportActive()) {
                new Thread(() -> {
                    try {
                        updater.downloadAntennaData();
                        Platform.runLater(() -> {
                            notificationService.addNotification(new EssNotification(
                                    Messages.getString("EssNotifications.AntennasUpdatedTitle"),
                                    Messages.getString("EssNotifications.AntennasUpdatedMessage"),
                                    NotificationType.INFO, false));
                        });
                    } catch (IOException e) {
                        LOGGER.error("Error fetching antennas", e);
                    }
                }).start();
            } else {
                // Without active support nothing is downloaded and a warning notification is shown
                // instead.
                notificationService.addNotification(new EssNotification(
                        Messages.getString("EssNotifications.AntennasSupportExpiredTitle"),
                        Messages.getString("EssNotifications.AntennasSupportExpiredMessage"),
                        NotificationType.WARNING, false));
            }
        }
    }

}
