/*
 * Builds and wires the main Swing window of the site survey application on top of an already
 * created SiteSurveyApplication, ScanningSystem and GpsReceiverSystem. The constructor sets up the
 * frame and creates the dialog controllers, executors and the separate planning window. start()
 * then builds the exit command chain and fills a shared ActionMap that the tool bar, the menus and
 * the split-pane contents all read, and only then shows the frame. Most widgets stay current
 * through update listeners registered on application models, such as the ping, scanner, GPS,
 * heatmap and dirtiness models. The static startApplication overloads and main are the entry
 * points; they delegate construction to SiteSurveyGUIApplication.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.client.ClientGatewayFactory;
import com.sellenia.client.ScanningInterface;
import com.sellenia.client.SnapshotListener;
import com.sellenia.client.constants.WlanScannerMode;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.NotSpecification;
import com.sellenia.image.ThumbnailService;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.color.Palette;
import com.sellenia.sitesurvey.exit.ApplicationExitCommand;
import com.sellenia.sitesurvey.exit.ApplicationExitRequest;
import com.sellenia.sitesurvey.exit.CompositeApplicationExitCommand;
import com.sellenia.sitesurvey.exit.RestoreCardConfigurationExitCommand;
import com.sellenia.sitesurvey.exit.StopGpsExitCommand;
import com.sellenia.sitesurvey.exit.SystemExitCommand;
import com.sellenia.sitesurvey.exit.T201DisablingExitCommand;
import com.sellenia.sitesurvey.exit.T301DisablingExitCommand;
import com.sellenia.sitesurvey.gps.GpsMapProjectionStatusController;
import com.sellenia.sitesurvey.gps.GpsReceiverStatusController;
import com.sellenia.sitesurvey.gps.GpsReceiverSystem;
import com.sellenia.sitesurvey.heatmap.HeatmapTooltipModel;
import com.sellenia.sitesurvey.heatmap.type.NetworkHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.initialization.DefaultClientGatewayFactory;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManagerListener;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.survey.recording.BaseRecordingBuilderListener;
import com.sellenia.sitesurvey.ping.SwingPingListenerProxy;
import com.sellenia.sitesurvey.prototypes.n.NRadioScanningDisplay;
import com.sellenia.sitesurvey.scanner.BaseScannerVisitor;
import com.sellenia.sitesurvey.scanner.EpeRssiScanner;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.tracking.TrackingSystem;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointView;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointsAutomaticPlacementAction;
import com.sellenia.sitesurvey.ui.accesspoint.ClearAccessPointLocationsAction;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.AccessPointReplacementAction;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.AccessPointReplacementController;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.GroupingOptionsAction;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.GroupingOptionsController;
import com.sellenia.sitesurvey.ui.accesspoint.list.RadioEditor;
import com.sellenia.sitesurvey.ui.accuracy.AccuracyStatisticsAction;
import com.sellenia.sitesurvey.ui.accuracy.AccuracyStatisticsController;
import com.sellenia.sitesurvey.ui.building.BuildingView;
import com.sellenia.sitesurvey.ui.device.DeviceConfiguration;
import com.sellenia.sitesurvey.ui.device.ShowDevicesAction;
import com.sellenia.sitesurvey.ui.edit.EditMenuUI;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapConfigurationController;
import com.sellenia.sitesurvey.ui.heatmap.LegendComponentController;
import com.sellenia.sitesurvey.ui.heatmap.SiteSurveyDomainNoiseType;
import com.sellenia.sitesurvey.ui.help.HelpMenuUI;
import com.sellenia.sitesurvey.ui.infrared.ChangeInfraredTransmitterIdView;
import com.sellenia.sitesurvey.ui.inspection.SpectrumInspector;
import com.sellenia.sitesurvey.ui.interferer.InterfererListView;
import com.sellenia.sitesurvey.ui.map.MapAddAction;
import com.sellenia.sitesurvey.ui.map.MapChangeImageAction;
import com.sellenia.sitesurvey.ui.map.MapDuplicateAction;
import com.sellenia.sitesurvey.ui.map.MapRemoveAction;
import com.sellenia.sitesurvey.ui.map.MapSelectionMenuUI;
import com.sellenia.sitesurvey.ui.map.MapTypeChangeMenuUI;
import com.sellenia.sitesurvey.ui.map.MapsSelectionComboBoxController;
import com.sellenia.sitesurvey.ui.map.ScaleEditingPresenter;
import com.sellenia.sitesurvey.ui.map.SwingMapView;
import com.sellenia.sitesurvey.ui.map.SwingMapViewTransferHandler;
import com.sellenia.sitesurvey.ui.map.ToolSystem;
import com.sellenia.sitesurvey.ui.map.scaleinfo.ScaleInfoComponentFactory;
import com.sellenia.sitesurvey.ui.note.EditProjectNotesAction;
import com.sellenia.sitesurvey.ui.ping.HostUpdateListener;
import com.sellenia.sitesurvey.ui.ping.MiniPingView;
import com.sellenia.sitesurvey.ui.planning.AutomaticAccessPointPlanningAction;
import com.sellenia.sitesurvey.ui.planning.DefaultPlanningView;
import com.sellenia.sitesurvey.ui.planning.PlanningView;
import com.sellenia.sitesurvey.ui.progress.ProgressDialogFactory;
import com.sellenia.sitesurvey.ui.project.FileExportImageAction;
import com.sellenia.sitesurvey.ui.project.FileExportWcsXmlAction;
import com.sellenia.sitesurvey.ui.project.FileExportXmlAction;
import com.sellenia.sitesurvey.ui.project.FileMenuUI;
import com.sellenia.sitesurvey.ui.project.FilePrintImageAction;
import com.sellenia.sitesurvey.ui.project.ProjectSystemUI;
import com.sellenia.sitesurvey.ui.referencepoint.DefaultAlignmentAxisRenameView;
import com.sellenia.sitesurvey.ui.requirements.RequirementsEditorDialogController;
import com.sellenia.sitesurvey.ui.requirements.TestApplicationRequirementsEditorDialogController;
import com.sellenia.sitesurvey.ui.scanning.ButtonLikeMouseListener;
import com.sellenia.sitesurvey.ui.scanning.LiveNetworkStatusAction;
import com.sellenia.sitesurvey.ui.scanning.LiveNetworkStatusDialogController;
import com.sellenia.sitesurvey.ui.scanning.ScannerSelectionViewController;
import com.sellenia.sitesurvey.ui.scanning.ScanningStatusViewController;
import com.sellenia.sitesurvey.ui.selection.SelectionComboBoxController;
import com.sellenia.sitesurvey.ui.settings.ModelSettingsAction;
import com.sellenia.sitesurvey.ui.splitpane.ComponentStatus;
import com.sellenia.sitesurvey.ui.splitpane.HideListViewAction;
import com.sellenia.sitesurvey.ui.splitpane.RevisedArrowButtonsBasicSplitPaneUI;
import com.sellenia.sitesurvey.ui.survey.DefaultGpsPointDialogFactory;
import com.sellenia.sitesurvey.ui.survey.SurveyView;
import com.sellenia.sitesurvey.ui.survey.inspection.SpectrumInspectorPresenter;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspectorPresenter;
import com.sellenia.sitesurvey.ui.tracking.DefaultTrackingPresenter;
import com.sellenia.sitesurvey.ui.tracking.TrackAction;
import com.sellenia.sitesurvey.ui.tracking.TrackingView;
import com.sellenia.sitesurvey.ui.view.QualityAttributeAction;
import com.sellenia.sitesurvey.ui.view.ViewMenuUI;
import com.sellenia.sitesurvey.ui.view.ViewZoomInAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomOutAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomToFitAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomToOneAction;
import com.sellenia.sitesurvey.util.Logging;
import com.sellenia.survey.application.ui.gps.GpsStatusView;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.ui.util.progress.ProgressDialogController;
import com.sellenia.ui.MultiView;
import com.sellenia.ui.TabbedMultiView;
import com.sellenia.ui.graphics.PaintCounter;
import com.sellenia.ui.scrollpane.TabbedSelectionListener;
import com.sellenia.ui.scrollpane.ViewportWidget;
import com.sellenia.ui.swing.AlternativeComponentView;
import com.sellenia.ui.tooltip.CompositeTooltipModel;
import com.sellenia.ui.tooltip.TooltipModel;
import com.sellenia.ui.transform.ZoomController;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.ui.util.FrameTitlePresenter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Main UI class for a SiteSurvey application.
 * 
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Dm", justification = "SiteSurveyUI really shuts the app down if init fails")
public class SiteSurveyUI {
    /**
     * Initial divider position, in pixels, of the horizontal split pane between the tabbed list
     * views on the left and the map view on the right.
     */
    private static final int SPLITPANE_DIVIDER_LOCATION = 400;

    /**
     * Logger with a category name rather than a class name; in this class only main writes to it,
     * when startup throws.
     */
    private static final Logger LOGGER = Logger.getLogger("User Interface");

    /**
     * Assigned by initFrame during construction and then used as the parent window for nearly
     * every dialog and controller created afterwards.
     */
    private JFrame frame;
    private final SiteSurveyApplication siteSurveyApplication;

    private LiveNetworkStatusDialogController liveNetworkStatusDialogController;
    private SwingMapView swingMapView;
    /**
     * Single-thread executor made in the constructor and handed to ProjectSystemUI, so any work
     * submitted to it runs one task at a time in submission order.
     */
    private ExecutorService heavyWorkExecutor;
    private DefaultTrackingPresenter trackingPresenter;
    private TrackAction trackAction;
    /**
     * Assigned only in start(); both the window-closing listener and the File menu use it, so
     * start() must run before either can act.
     */
    private ApplicationExitRequest exitRequest;
    private DeviceConfiguration deviceConfiguration;
    private ProjectSystemUI projectSystemUI;

    private final AccuracyStatisticsController accuracyStatisticsController;
    private final GroupingOptionsController groupingOptionsController;
    private final AccessPointReplacementController accessPointReplacementController;
    private final TrackingSystem trackingSystem;
    private final ScanningSystem scanningSystem;
    private final RequirementsEditorDialogController requirementsEditorDialogController;
    private final ImageExportService imageExportService;
    private final GpsReceiverSystem gpsReceiverSystem;
    private final GpsReceiverStatusController gpsReceiverStatusController;
    private final SiteSurveyDomainNoiseType domainNoiseType;
    /**
     * Stays null unless the enableMaxThroughput system property is set; createSiteMenu checks for
     * null before adding the matching menu item.
     */
    private TestApplicationRequirementsEditorDialogController testApplicationsDialogController;

    /**
     * Convenience constructor that builds the UI around a new JFrame, which is not shown until
     * start() runs.
     */
    public SiteSurveyUI(SiteSurveyApplication aSiteSurveyApplication,
            ScanningSystem aScanningSystem,
            GpsReceiverSystem aGpsReceiverSystem) {
        this(aSiteSurveyApplication, aScanningSystem, aGpsReceiverSystem,
                new JFrame());
    }

    /**
     * Creates the frame setup, controllers and planning window but shows nothing; start() must be
     * called afterwards to build the menus, tool bar and contents. The order matters because many
     * of the controllers below take getFrame(), which returns null until initFrame has run.
     */
    public SiteSurveyUI(SiteSurveyApplication aSiteSurveyApplication,
            ScanningSystem aScanningSystem,
            GpsReceiverSystem aGpsReceiverSystem, JFrame aFrame) {
        siteSurveyApplication = aSiteSurveyApplication;

        // The editor is stored on the application so that AccessPointView can fetch the same
        // instance later through getRadioEditor.
        final RadioEditor radioEditor = new RadioEditor(siteSurveyApplication
                .getCommandExecutor(), siteSurveyApplication
                .getAccessPointService(), siteSurveyApplication
                .getLengthUnitSelection());
        siteSurveyApplication.setRadioEditor(radioEditor);
        // On every access point update, whatever property changed, each radio of the updated
        // access point is pushed to the editor so that its displayed values stay current.
        siteSurveyApplication.getDomain().getCompositeAccessPointRepository()
                .addListener(new BaseRepositoryListener<CompositeAccessPoint>() {
                    @Override
                    public void elementUpdated(
                            CompositeAccessPoint anUpdatedElement,
                            String aPropertyName) {
                        for (Radio each : anUpdatedElement.getRadios()) {
                            radioEditor.update(each);
                        }
                    }
                });

        scanningSystem = aScanningSystem;
        // Must come before every getFrame() call below, because initFrame is what assigns the
        // frame field.
        initFrame(aFrame);
        // Progress dialog for the application's task service, parented to the main frame and
        // started right away so that tasks run during the rest of startup can already report
        // progress.
        ProgressDialogController progressDialogController = new ProgressDialogController(
                aFrame, siteSurveyApplication.getTaskService());
        progressDialogController.start();

        // One display instance is registered as a sink of the application and also passed to the
        // live network status dialog, so the dialog shows what that sink receives.
        NRadioScanningDisplay nScanningModelDisplay = new NRadioScanningDisplay();
        siteSurveyApplication.addSink(nScanningModelDisplay);
        liveNetworkStatusDialogController = new LiveNetworkStatusDialogController(
                getFrame(), siteSurveyApplication.getScanningDisplayModel(),
                siteSurveyApplication.getScanningModelMeasurementListFactory(),
                siteSurveyApplication.getLiveRequirementsController(),
                nScanningModelDisplay, siteSurveyApplication
                        .getPingController(), siteSurveyApplication
                        .getPingSystem(), NoiseComponent
                        .create(siteSurveyApplication));
        // No other thread is created here; the project UI built in start() receives this executor.
        heavyWorkExecutor = Executors.newSingleThreadExecutor();
        // The presenter is kept in a field because start() later registers it as a sink of the
        // position provider.
        trackingPresenter = new DefaultTrackingPresenter(
                new TrackingView(getFrame()));
        trackingSystem = new TrackingSystem(trackingPresenter,
                siteSurveyApplication.getScanningStatus(), siteSurveyApplication
                        .getTracker());
        // A single TrackAction is shared by the tool bar button, the ActionMap and the Positioning
        // menu.
        trackAction = new TrackAction(trackingSystem);

        // Local copy captured by the anonymous listener below; it refers to the same object as the
        // field.
        final ScanningSystem scanningSystem = aScanningSystem;
        // When a recording starts, the proxy scanner is visited. Only the EpeRssiScanner case is
        // overridden here, so only a scanner of that kind gets prepareForSurvey; other kinds get
        // whatever BaseScannerVisitor does.
        siteSurveyApplication.getSurveyRecorder().addListener(
                new BaseRecordingBuilderListener() {
                    public void recordingStarted() {
                        scanningSystem.getProxyScanner().accept(
                                new BaseScannerVisitor() {
                                    @Override
                                    public void visit(
                                            EpeRssiScanner anEpeRssiScanner) {
                                        anEpeRssiScanner.prepareForSurvey();
                                    }
                                });
                    }
                });

        deviceConfiguration = new DeviceConfiguration(getFrame(),
                scanningSystem);
        accuracyStatisticsController = createAccuracyStatisticsController(
                siteSurveyApplication, getFrame());
        groupingOptionsController = createGroupingOptionsController(
                siteSurveyApplication, getFrame());
        accessPointReplacementController = createAccessPointReplacementController(
                siteSurveyApplication, getFrame());
        // One noise type object is shared by the requirements editors, the legend and the heatmap
        // configuration, so all of them see the same noise setting.
        domainNoiseType = new SiteSurveyDomainNoiseType(siteSurveyApplication
                .getDomain(), siteSurveyApplication.getActiveMapSelection());
        requirementsEditorDialogController = new RequirementsEditorDialogController(
                getFrame(), siteSurveyApplication.getRequirementsService(),
                siteSurveyApplication.getCommandExecutor(),
                siteSurveyApplication.getWlanAdapterService(), domainNoiseType);
        // Boolean.getBoolean reads a system property and is true only when its value is "true",
        // ignoring case; for example, -DenableMaxThroughput=true enables the test applications
        // dialog, while any other value or no value leaves it off.
        boolean enableMaxThroughput = Boolean.getBoolean("enableMaxThroughput");
        if (enableMaxThroughput) {
            testApplicationsDialogController = new TestApplicationRequirementsEditorDialogController(
                    getFrame(), siteSurveyApplication.getCommandExecutor(),
                    siteSurveyApplication.getWlanAdapterService(),
                    domainNoiseType, siteSurveyApplication.getHeatmapSystem()
                            .getVisualizationUpdater(), siteSurveyApplication
                            .getHeatmapSystem());
        } else {
            testApplicationsDialogController = null;
        }

        // The export service reads heatmaps from the publisher; it only gets the map viewport
        // later, in createRightSideComponent, when the map view exists.
        imageExportService = new ImageExportService(siteSurveyApplication
                .getHeatmapSystem().getHeatmapPublisher());
        siteSurveyApplication
                .setGpsPointDialogFactory(new DefaultGpsPointDialogFactory(
                        getFrame()));

        gpsReceiverSystem = aGpsReceiverSystem;
        // Combines the map projection status with the receiver's data flow, simulation and run
        // status controllers; the GPS status view in the tool bar reads from this controller.
        gpsReceiverStatusController = new GpsReceiverStatusController(
                new GpsMapProjectionStatusController(siteSurveyApplication
                        .getMapService()), gpsReceiverSystem
                        .getDataFlowStatusController(), gpsReceiverSystem
                        .getGpsSimulationStatusController(), gpsReceiverSystem
                        .getGpsRunStatusController());

        // The planning view lives in its own frame derived from the main one. It gets a second
        // progress dialog bound to the planning controller's task service, so planning tasks show
        // progress over that window.
        JFrame planningViewFrame = DefaultPlanningView
                .createPlanningViewFrame(aFrame);
        ProgressDialogController progressDialogController2 = new ProgressDialogController(
                planningViewFrame, siteSurveyApplication
                        .getPlanningController().getTaskService());
        progressDialogController2.start();
        // A separate requirements editor controller parented to the planning frame, distinct from
        // the one kept in the field, so its dialogs open over the planning window.
        PlanningView planningView = new DefaultPlanningView(planningViewFrame,
                new RequirementsEditorDialogController(planningViewFrame,
                        siteSurveyApplication.getRequirementsService(),
                        siteSurveyApplication.getCommandExecutor(),
                        siteSurveyApplication.getWlanAdapterService(),
                        domainNoiseType));
        siteSurveyApplication.getPlanningController().connectToView(
                planningView);
    }

    /**
     * Finishes building the UI and shows the frame. The steps are ordered: the project UI first,
     * then the exit request, then actions in the map, then the tool bar, menus and contents that
     * read them.
     */
    public void start() {
        // Needed first: the unsaved-data check, the open, save and report tool bar actions and the
        // WCS export action all come from this object.
        this.projectSystemUI = createProjectSystemUI();

        // Exit steps are handed to the composite in this order: both configuration gateways are
        // disabled, the card configuration is restored from the interface snapshot, GPS is
        // stopped, and the system exit command comes last.
        List<ApplicationExitCommand> commands = new ArrayList<ApplicationExitCommand>();
        commands.add(new T201DisablingExitCommand(scanningSystem
                .getT201ConfigurationGateway()));
        commands.add(new T301DisablingExitCommand(scanningSystem
                .getT301ConfigurationGateway()));
        commands.add(new RestoreCardConfigurationExitCommand(scanningSystem
                .getScanningInterfaceSnapshot()));
        commands.add(new StopGpsExitCommand(gpsReceiverSystem));
        commands.add(new SystemExitCommand(getFrame(), siteSurveyApplication
                .getProjectService()));
        CompositeApplicationExitCommand exitCommand = new CompositeApplicationExitCommand(
                commands);
        // The exit request combines the command chain with the unsaved-data check from the project
        // UI.
        this.exitRequest = new ApplicationExitRequest(exitCommand,
                projectSystemUI.getUnsavedDataCheck());
        siteSurveyApplication.addProgressListener(new ProgressDialogFactory(
                getFrame()).create());
        // Used as a registry keyed by each action's Class, so the tool bar, menus and contents all
        // fetch the same Action instance and share its enabled state.
        ActionMap actionMap = new ActionMap();
        // Zoom and positioning actions must be in the map before initToolBar, which reads the zoom
        // actions and AccuracyStatisticsAction from it.
        putAllZoomActions(actionMap);
        putAllPositioningActions(actionMap);
        actionMap.put(FileExportImageAction.class,
                new FileExportImageAction(frame, siteSurveyApplication
                        .getActiveMapSelection(), imageExportService));
        actionMap.put(FilePrintImageAction.class,
                new FilePrintImageAction(imageExportService,
                        siteSurveyApplication.getActiveMapSelection()));
        actionMap.put(FileExportXmlAction.class, new FileExportXmlAction(frame,
                siteSurveyApplication.getProjectService()));
        actionMap.put(FileExportWcsXmlAction.class, projectSystemUI
                .getWcsExportAction());

        // Registered before any feature-gated UI is built, so invocations of disabled features can
        // be reported from then on.
        initFeatureUseReporter();
        initToolBar(actionMap);
        // Put after the tool bar but before initContents, which casts this entry and registers the
        // left-pane status on it.
        actionMap.put(HideListViewAction.class, new HideListViewAction());
        initMenuBar(actionMap);
        initContents(actionMap);
        // Both inspectors take the finished frame as their parent, so they are started after the
        // contents exist.
        initSurveyInspectorPresenter();
        initSpectrumInspectorPresenter();
        siteSurveyApplication.getAlignmentAxisRenameController().setView(
                new DefaultAlignmentAxisRenameView(frame));
        siteSurveyApplication.getChangeInfraredTransmitterIdController()
                .setView(new ChangeInfraredTransmitterIdView(frame));
        // The tracking presenter starts receiving positions here, once the tracking view's parent
        // frame is fully built.
        siteSurveyApplication.getPositionProvider().addSink(trackingPresenter);
        // The frame becomes visible only after every part of the UI has been added.
        getFrame().setVisible(true);

    }

    /**
     * Registers the positioning actions. The two inspector-style actions reuse the controllers
     * made in the constructor, while the quality and model settings actions are created fresh
     * here.
     */
    private void putAllPositioningActions(ActionMap anActionMap) {
        anActionMap.put(TrackAction.class, trackAction);
        anActionMap.put(AccuracyStatisticsAction.class,
                new AccuracyStatisticsAction(accuracyStatisticsController));

        anActionMap.put(QualityAttributeAction.class,
                new QualityAttributeAction(getFrame(),
                        siteSurveyApplication.getPositioningRequirementsModel(),
                        siteSurveyApplication.getHeatmapSystem()
                                .getErrorVectorPublisher()));
        anActionMap.put(ModelSettingsAction.class, new ModelSettingsAction(
                getFrame(), siteSurveyApplication.getDomain().getSettings(),
                siteSurveyApplication.getLengthUnitSelection()));
    }

    /**
     * All four zoom actions drive one ZoomController from the map coordinate model;
     * ProjectSystemUI receives the same controller.
     */
    private void putAllZoomActions(ActionMap anActionMap) {
        ZoomController zoomController = siteSurveyApplication
                .getMapCoordinateModel().getZoomController();
        anActionMap.put(ViewZoomInAction.class, new ViewZoomInAction(
                zoomController));
        anActionMap.put(ViewZoomOutAction.class, new ViewZoomOutAction(
                zoomController));
        anActionMap.put(ViewZoomToFitAction.class, new ViewZoomToFitAction(
                zoomController));
        anActionMap.put(ViewZoomToOneAction.class, new ViewZoomToOneAction(
                zoomController));
    }

    /**
     * Passes the heavy work executor, the scanning-free executor and two recently used file lists,
     * the ESX files and the list named "WCS export", into the project UI.
     */
    private ProjectSystemUI createProjectSystemUI() {
        return new ProjectSystemUI(getFrame(), siteSurveyApplication
                .getProjectService(), siteSurveyApplication.getDomain(),
                heavyWorkExecutor, siteSurveyApplication
                        .getProjectProblemDetector(), scanningSystem
                        .getScanningFreeExecutor(), siteSurveyApplication
                        .getMapCoordinateModel().getZoomController(),
                siteSurveyApplication.getActiveMapSelection(),
                siteSurveyApplication.getReportService(), siteSurveyApplication
                        .getTaskService(), siteSurveyApplication
                        .getRecentlyUsedFilesManager().getEsxFiles(),
                siteSurveyApplication.getRecentlyUsedFilesManager().getList(
                        "WCS export"));
    }

    /**
     * Builds and starts the survey inspector presenter with the adapter service's conversion
     * functions, the map coordinate model and the survey repository.
     */
    private void initSurveyInspectorPresenter() {
        SurveyInspector surveyInspector = siteSurveyApplication
                .getSurveyInspector();
        SurveyInspectorPresenter presenter = new SurveyInspectorPresenter(
                getFrame(), surveyInspector,
                siteSurveyApplication.getWlanAdapterService()
                        .getConversionFunctionProvider(), siteSurveyApplication
                        .getMapCoordinateModel(), siteSurveyApplication
                        .getSurveyRepository());
        presenter.start();
    }

    /**
     * Starts the spectrum inspector presenter through a static helper bound to the main frame.
     */
    private void initSpectrumInspectorPresenter() {
        SpectrumInspector spectrumInspector = siteSurveyApplication
                .getSpectrumInspector();
        SpectrumInspectorPresenter.start(getFrame(), spectrumInspector);
    }

    /**
     * A 1024x768 size is set before maximizing, so there is a normal size when the window is
     * restored. DO_NOTHING_ON_CLOSE means the window closes only through exitRequest, which
     * start() assigns; a close event before start() would reach a null field.
     */
    private void initFrame(JFrame aFrame) {
        setFrame(aFrame);
        getFrame().setIconImages(Brand.getDefaultBrand().getApplicationIcons());
        getFrame().setSize(new Dimension(1024, 768));
        getFrame().setExtendedState(Frame.MAXIMIZED_BOTH);
        getFrame().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        getFrame().addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exitRequest.perform();
            }
        });
        // Lets ErrorReporter use this frame as the parent for error dialogs.
        ErrorReporter.INSTANCE.registerFrame(getFrame());
        initFrameTitleUpdater();
    }

    /**
     * Keeps the frame title in sync with the current project file and its dirty flag through a
     * FrameTitlePresenter.
     */
    private void initFrameTitleUpdater() {
        String applicationName = Brand.getDefaultBrand().getApplicationName();
        final FrameTitlePresenter presenter = new FrameTitlePresenter(
                applicationName, getFrame());
        UpdateListener updateListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                presenter.setDocumentFile(siteSurveyApplication
                        .getProjectService().getCurrentFile());
            }
        };

        // Called once right away so the title shows the current file before any file change event
        // arrives.
        updateListener.stateUpdated();
        siteSurveyApplication.getProjectService()
                .addCurrentFileUpdateListener(updateListener);
        // The dirtiness listener is not called now, so the dirty marker first updates on the next
        // dirtiness change.
        siteSurveyApplication.getDomain().addDirtynessListener(
                new UpdateListener() {
                    public void stateUpdated() {
                        presenter.setDirty(siteSurveyApplication.getDomain()
                                .isDirty());
                    }
                });
    }

    /**
     * The text is cleared after construction because a button built from an Action takes its text
     * from the action; clearing it leaves only the icon, while the action still controls the
     * enabled state.
     */
    private JComponent createTrackButton() {
        JButton button = new JButton(trackAction);
        button.setMargin(new Insets(3, 3, 2, 2));
        button.setText(null);
        button.setIcon(IconManager.getIcon("track_16x16.png"));
        return button;
    }

    /**
     * Builds the scanning status area. Each change reported by the scanner selection view starts
     * the device configuration, so choosing a scanner leads straight into configuring it.
     */
    private JComponent createScanningStatusComponent() {
        ScannerSelectionViewController scannerSelectionViewComponent = new ScannerSelectionViewController(
                scanningSystem.getProxyScanner());
        ScanningStatusViewController statusComponent = new ScanningStatusViewController(
                liveNetworkStatusDialogController, siteSurveyApplication,
                scanningSystem.getScannerService(),
                scannerSelectionViewComponent);
        scannerSelectionViewComponent.addUpdateListener(new UpdateListener() {
            public void stateUpdated() {
                deviceConfiguration.start();
            }
        });
        return statusComponent.createComponent();
    }

    private void initToolBar(ActionMap anActionMap) {
        Component toolBar = this.createToolBar(anActionMap);
        getFrame().add(toolBar, BorderLayout.NORTH);
    }

    /**
     * The left part holds the tool bar actions; the right part holds the ping mini view, the
     * scanning status and, if the GPS feature is enabled, the GPS status. Open is always present,
     * while Save, Reporting and Accuracy Statistics depend on license features.
     */
    private Component createToolBar(ActionMap anActionMap) {
        FeatureManager featureManager = FeatureManager.getInstance();

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);

        toolBar.add(projectSystemUI.getOpenAction());

        addFeatureAction(toolBar, projectSystemUI.getSaveAction(),
                featureManager, "Save");
        
        toolBar.addSeparator();
        addFeatureAction(toolBar, projectSystemUI.getReportAction(),
                featureManager, "Reporting");

        toolBar.addSeparator();
        toolBar.add(anActionMap.get(ViewZoomInAction.class));
        toolBar.add(anActionMap.get(ViewZoomOutAction.class));
        toolBar.add(anActionMap.get(ViewZoomToFitAction.class));
        toolBar.add(anActionMap.get(ViewZoomToOneAction.class));

        toolBar.addSeparator();
        addFeatureAction(toolBar, anActionMap.get(AccuracyStatisticsAction.class), 
                featureManager, "Accuracy Statistics");

        // The tool bar sits in the centre of a BorderLayout panel so the right-side status panel
        // can be placed EAST of it.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolBar);

        // The GPS listener is registered even when the GPS feature is off; the view then updates
        // but is never added to the panel.
        final GpsStatusView gpsStatusView = new GpsStatusView(
                gpsReceiverStatusController, gpsReceiverSystem);
        siteSurveyApplication.getGpsService().addUpdateListener(
                new UpdateListener() {
                    public void stateUpdated() {
                        gpsStatusView.displayGpsPoint(siteSurveyApplication
                                .getGpsService().getLatestGpsObservation()
                                .getGpsPoint());
                    }
                });

        // Clicking the mini ping view opens the live network status dialog on its ping tab.
        MiniPingView miniPingView = new MiniPingView();
        ButtonLikeMouseListener.attachTo(miniPingView).addUpdateListener(
                new UpdateListener() {
                    @Override
                    public void stateUpdated() {
                        liveNetworkStatusDialogController
                                .show(LiveNetworkStatusDialogController.Tab.PING);
                    }
                });
        miniPingView.setPreferredSize(new Dimension(160, 28));

        // The host flag is derived from the host string: an empty host means no host is set.
        siteSurveyApplication.getPingController().addHostUpdateListener(
                new HostUpdateListener() {
                    @Override
                    public void hostUpdated(String aHost) {
                        boolean hostPresent = !aHost.isEmpty();

                        miniPingView.setHostSpecified(hostPresent);
                    }

                });

        // The ping-interface flag is recomputed from three sources: snapshot changes, proxy
        // scanner changes and the initial state below. These three places must stay consistent
        // with one another.
        scanningSystem.getScanningInterfaceSnapshot().addSnapshotListener(
                new SnapshotListener() {
                    @Override
                    public void snapshotUpdated(
                            List<ScanningInterface> aCurrentList,
                            List<ScanningInterface> anOldList) {
                        boolean pingUnitPresent = !findValidPingScanningInterfaces(
                                aCurrentList).isEmpty();

                        miniPingView.setPingInterfacePrensent(pingUnitPresent);
                    }

                });

        // Needed besides the snapshot listener because the filter excludes the interface the proxy
        // scanner is using, so switching scanners can change the result without any snapshot
        // change.
        scanningSystem.getProxyScanner().addUpdateListener(
                new UpdateListener() {
                    @Override
                    public void stateUpdated() {
                        boolean pingUnitPresent = !findValidPingScanningInterfaces(
                                scanningSystem.getScanningInterfaceSnapshot()
                                        .getInterfaceList()).isEmpty();
                        miniPingView.setPingInterfacePrensent(pingUnitPresent);

                    }
                });

        // The initial state is set directly because none of the listeners above fires for the
        // current values.
        miniPingView
                .setPingInterfacePrensent(!findValidPingScanningInterfaces(
                        scanningSystem.getScanningInterfaceSnapshot()
                                .getInterfaceList()).isEmpty());
        miniPingView.setHostSpecified(!siteSurveyApplication
                .getPingController().getCurrentHost().isEmpty());

        // Ping results reach the mini view through SwingPingListenerProxy.
        siteSurveyApplication.getPingSystem().addPingListener(
                new SwingPingListenerProxy(miniPingView));

        JPanel rightSidePanel = new JPanel();
        rightSidePanel.add(miniPingView);
        rightSidePanel.add(createScanningStatusComponent());

        if (FeatureManager.getInstance().isEnabled("GPS")) {
            rightSidePanel.add(gpsStatusView.getComponent());
        }

        panel.add(rightSidePanel, BorderLayout.EAST);
        return panel;
    }

    /**
     * Adds the action only when the named license feature is enabled; otherwise the tool bar has
     * no entry for it at all.
     */
    private void addFeatureAction(JToolBar toolBar, Action action, FeatureManager featureManager, String feature) {
        if (featureManager.isEnabled(feature)) {
            toolBar.add(action);
        }
    }

    private void initMenuBar(ActionMap actionMap) {
        JMenuBar menuBar = createMenuBar(actionMap);
        getFrame().setJMenuBar(menuBar);
    }

    /**
     * Menu order is File, Edit, View, Site, an optional Positioning menu gated by a feature, then
     * Device and Help.
     */
    private JMenuBar createMenuBar(ActionMap actionMap) {
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(createFileMenu(actionMap));
        menuBar.add(createEditMenu());
        menuBar.add(createViewMenu(actionMap));
        menuBar.add(createSiteMenu());
        if (FeatureManager.getInstance().isEnabled("Positioning Menu")) {
            menuBar.add(createPositioningMenu(actionMap));
        }

        menuBar.add(createDeviceMenu());
        menuBar.add(createHelpMenu());
        return menuBar;
    }

    /**
     * Builds the menu titled by the Site message key. It has map management items first, then
     * sections for visualization, planning, access points and project notes. Map Types and
     * AutomaticPlanning items depend on license features, and the test applications item depends
     * on the system property checked in the constructor.
     */
    private JMenu createSiteMenu() {
        JMenu mapMenu = new JMenu(Messages.getString("SiteSurveyUI.SiteMenuName"));
        // This MapAddAction is a separate instance from the one used by the map overlay button,
        // though both use the "Map Image Directories" recently used list.
        mapMenu.add(new JMenuItem(new MapAddAction(frame, siteSurveyApplication
                .getMapService(), siteSurveyApplication
                .getRecentlyUsedFilesManager().getList(
                        "Map Image Directories"))));
        mapMenu.add(new JMenuItem(new MapDuplicateAction(siteSurveyApplication
                .getMapService(), siteSurveyApplication.getWallSystem(),
                siteSurveyApplication.getActiveMapSelection(),
                siteSurveyApplication.getCommandExecutor(),
                siteSurveyApplication.getDomain().getCoverageAreaRepository())));
        mapMenu.add(new JMenuItem(new MapChangeImageAction(frame,
                siteSurveyApplication.getMapService(), siteSurveyApplication
                        .getRecentlyUsedFilesManager().getList(
                                "Map Image Directories"))));

        if (FeatureManager.getInstance().isEnabled("Map Types")) {
            mapMenu.add(new MapTypeChangeMenuUI(siteSurveyApplication
                    .getActiveMapSelection(), siteSurveyApplication
                    .getDomain().getMapRepository(),
                    siteSurveyApplication.getCommandExecutor()).getMenu());
        }

        mapMenu.add(new JMenuItem(new MapRemoveAction(frame,
                siteSurveyApplication.getMapService(), siteSurveyApplication
                        .getActiveMapSelection(), siteSurveyApplication
                        .getCommandExecutor())));
        mapMenu.add(new MapSelectionMenuUI(siteSurveyApplication.getDomain()
                .getMapRepository(),
                siteSurveyApplication.getActiveMapSelection()).getMenu());

        // Visualization:
        mapMenu.addSeparator();
        mapMenu.add(new JMenuItem(requirementsEditorDialogController.getAction()));
        if (testApplicationsDialogController != null) {
            mapMenu.add(new JMenuItem(testApplicationsDialogController.getAction()));
        }

        // Planning:
        mapMenu.addSeparator();
        if (FeatureManager.getInstance().isEnabled("AutomaticPlanning")) {
            mapMenu.add(new JMenuItem(
                    new AutomaticAccessPointPlanningAction(siteSurveyApplication.getPlanningController())));
        }
        mapMenu.add(new JMenuItem(new AccessPointsAutomaticPlacementAction(
                siteSurveyApplication.getAccessPointPositionEstimator(),
                siteSurveyApplication.getCommandExecutor())));
        mapMenu.add(new JMenuItem(new ClearAccessPointLocationsAction(
                siteSurveyApplication.getAccessPointService(),
                siteSurveyApplication.getCommandExecutor())));

        // Access points:
        mapMenu.addSeparator();
        mapMenu
                .add(new JMenuItem(
                        new GroupingOptionsAction(groupingOptionsController)));
        mapMenu.add(new JMenuItem(new AccessPointReplacementAction(
                accessPointReplacementController)));

        mapMenu.addSeparator();
        mapMenu.add(new JMenuItem(new EditProjectNotesAction(siteSurveyApplication
                .getDomain().getProjectNotes(), this.frame, siteSurveyApplication
                .getCommandExecutor())));
        

        return mapMenu;
    }

    /**
     * Reuses the Action instances from the ActionMap, so these items share enabled state and
     * behaviour with the tool bar button for the same action.
     */
    private JMenu createPositioningMenu(ActionMap actionMap) {
        JMenu positioningMenu = new JMenu(Messages.getString("SiteSurveyUI.PositioningMenuName"));

        positioningMenu.add(new JMenuItem(actionMap.get(TrackAction.class)));
        positioningMenu.add(new JMenuItem(actionMap
                .get(AccuracyStatisticsAction.class)));
        positioningMenu.addSeparator();
        positioningMenu.add(new JMenuItem(actionMap
                .get(QualityAttributeAction.class)));
        positioningMenu.add(new JMenuItem(actionMap
                .get(ModelSettingsAction.class)));
        return positioningMenu;
    }

    /**
     * Both items open dialogs owned by controllers made in the constructor, so the dialogs keep
     * their state between openings.
     */
    private JMenu createDeviceMenu() {
        JMenu deviceMenu = new JMenu(Messages.getString("SiteSurveyUI.DeviceMenuName"));
        deviceMenu
                .add(new JMenuItem(new LiveNetworkStatusAction(
                        liveNetworkStatusDialogController)));
        deviceMenu.addSeparator();
        deviceMenu.add(new JMenuItem(new ShowDevicesAction(deviceConfiguration)));
        return deviceMenu;
    }

    /**
     * FileMenuUI receives exitRequest, which is why start() creates the exit request before
     * initMenuBar.
     */
    private JMenu createFileMenu(ActionMap anActionMap) {
        FileMenuUI menuUI = new FileMenuUI(getFrame(),
                siteSurveyApplication.getRegulatoryDomainSelection(),
                siteSurveyApplication.getLengthUnitSelection(), exitRequest,
                projectSystemUI, anActionMap, siteSurveyApplication
                        .getSurveyMapScrollingSelection());
        return menuUI.getMenu();
    }

    private Component createEditMenu() {
        EditMenuUI menuUI = new EditMenuUI(siteSurveyApplication
                .getCommandExecutor());
        return menuUI.getMenu();
    }

    private JMenu createViewMenu(ActionMap anActionMap) {
        return new ViewMenuUI(siteSurveyApplication.getMapViewModel()
                .getLayersSelectionModel(), anActionMap).getMenu();
    }

    private JMenu createHelpMenu() {
        return new HelpMenuUI(getFrame(), Brand.getDefaultBrand()
                .createPreferencesLicenseStore()).getMenu();
    }

    private void initContents(ActionMap actionMap) {
        Component contentsComponent = createContentsComponent(actionMap);
        getFrame().getContentPane().add(contentsComponent);
    }

    public void dispose() {
        getFrame().dispose();
    }

    /**
     * When the split pane's one-touch arrows collapse the left pane to zero width, the resize
     * listener tells HideListViewAction to update, and its status callback reports the pane as
     * hidden.
     */
    private JComponent createContentsComponent(ActionMap anActionMap) {
        final JComponent left = createLeftSideComponent();
        JComponent right = createRightSideComponent();
        JSplitPane result = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left,
                right);
        result.setDividerLocation(SPLITPANE_DIVIDER_LOCATION);
        result.setOneTouchExpandable(true);
        result.setDividerSize(12);
        // The cast depends on start() having put a HideListViewAction under this key; any other
        // value there would throw ClassCastException.
        final HideListViewAction action = (HideListViewAction) anActionMap
                .get(HideListViewAction.class);
        action.addLeftComponentStatus(new ComponentStatus() {
            public boolean isHidden() {
                return left.getWidth() == 0;
            }
        });
        left.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                action.update();
            }
        });
        // The custom split-pane UI receives the same action, so its arrow buttons and the action
        // stay in step.
        result.setUI(new RevisedArrowButtonsBasicSplitPaneUI(action));
        return result;
    }

    /**
     * Creates the map view with its overlay widgets, tooltip, drag-and-drop handler and scale
     * editor, and assigns swingMapView. addMapViewPaintListener depends on that field, so it only
     * works after start().
     */
    private JComponent createRightSideComponent() {
        // Tooltips on the map combine heatmap values with interferer information.
        TooltipModel compositeTooltipModel = new CompositeTooltipModel(
                createHeatmapTooltipModel(), siteSurveyApplication
                        .getInterfererTooltipModel());

        List<ViewportWidget> widgets = new ArrayList<ViewportWidget>();

        MapAddAction mapAddAction = new MapAddAction(frame,
                siteSurveyApplication.getMapService(),
                siteSurveyApplication.getRecentlyUsedFilesManager().getList(
                        "Map Image Directories"));
        widgets.add(new ViewportWidget(
                createMapSelectionComponent(mapAddAction), 2, 2));

        JComponent legendComponent = createLegendComponent();
        widgets.add(new ViewportWidget(legendComponent, -10, -10));
        widgets.add(new ViewportWidget(creteScaleInfo(mapAddAction), 10, -10));

        // Adds the requirement selection combo as a further overlay widget after the map selector,
        // legend and scale info.
        addRequirementPanel(widgets);

        SwingMapViewTransferHandler transferHandler = new SwingMapViewTransferHandler(
                siteSurveyApplication.getMapViewModel()
                        .getAccessPointToLocationAssociation(),
                siteSurveyApplication.getCommandExecutor());
        swingMapView = new SwingMapView(
                siteSurveyApplication.getMapViewModel(),
                siteSurveyApplication.getMapCoordinateModel(),
                compositeTooltipModel, widgets, transferHandler, getFrame());

        // For example, a click at (500, 300) gives a zero-size rectangle at that point; grow(200,
        // 175) widens it to x=300, y=125, width 400 and height 350, so that area around the click
        // is scrolled into view.
        siteSurveyApplication.getSurveyViewProxy().setDelegate(new SurveyView() {
            public void maintainVisible(Point aClickPoint) {
                Rectangle rect = new Rectangle(aClickPoint);
                rect.grow(200, 175);
                swingMapView.getJGraphics().scrollRectToVisible(rect);
            }
        });

        // The export and print actions created in start() share this service; from here on it can
        // read the live viewport and graphics.
        imageExportService.registerViewportAndJGraphics(swingMapView
                .getViewPort(), swingMapView.getJGraphics());

        // When the scanning status changes, the map cursor is reset to the one the tool system
        // reports for the current state.
        final ToolSystem toolSystem = getToolSystem();
        siteSurveyApplication.getScanningStatus().addUpdateListener(
                new UpdateListener() {
                    @Override
                    public void stateUpdated() {
                        swingMapView.setCursor(toolSystem.getCursor());
                    }
                });

        toolSystem.bind(swingMapView.getJGraphics());

        // The scale editor is driven by the map repository, the command executor, the length unit
        // and the scale meter, and it is started at once.
        ScaleEditingPresenter scaleEditingPresenter = new ScaleEditingPresenter(
                swingMapView.getScaleEditorComponentController(),
                siteSurveyApplication.getLengthUnitSelection(),
                siteSurveyApplication.getDomain().getMapRepository(),
                siteSurveyApplication.getCommandExecutor(),
                siteSurveyApplication.getMapCoordinateModel()
                        .getMapPresentationModel(),
                siteSurveyApplication.getScaleMeter());

        scaleEditingPresenter.start();

        // The map component and an empty, opaque white, centred label are handed to an
        // AlternativeComponentView. The binding started below receives the active map selection
        // together with that view.
        JComponent mainComponent = swingMapView.getComponent();
        JLabel alternativeComponent =  new JLabel("");
        alternativeComponent.setOpaque(true);
        alternativeComponent.setBackground(Color.WHITE);
        alternativeComponent.setHorizontalAlignment(JLabel.CENTER);
        AlternativeComponentView view = new AlternativeComponentView(mainComponent, alternativeComponent);
        new ActiveMapAlternativeComponentViewBinding(
                view, siteSurveyApplication.getActiveMapSelection()).start();
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createMapViewToolBar(), BorderLayout.NORTH);
        panel.add(view.getComponent(), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Clicking the scale info runs the given listener, here the map add action.
     */
    private JComponent creteScaleInfo(ActionListener anOnClickListener) {
        return ScaleInfoComponentFactory.createComponent(
                anOnClickListener, siteSurveyApplication
                        .getActiveMapSelection(), siteSurveyApplication
                        .getMapRepository());
    }

    /**
     * The combo starts hidden. It becomes visible only after a heatmap type change selects the
     * network issues or network health type, so if one of them is already selected at startup it
     * stays hidden until the next change.
     */
    private void addRequirementPanel(List<ViewportWidget> someWidgets) {
        final JComboBox comboBox = new SelectionComboBoxController(
                (ObjectSelection<? extends Object>) siteSurveyApplication
                        .getRequirementsService().getRequirementSelection())
                .getComponent();
        comboBox.setToolTipText(Messages.getString("SiteSurveyUI.RequirementToolTipText"));

        comboBox.setOpaque(false);
        comboBox.setVisible(false);

        siteSurveyApplication.getHeatmapSystem().getTypeSelection()
                .addUpdateListener(new UpdateListener() {
                    @Override
                    public void stateUpdated() {
                        String nameOfSelectedHeatmapType = siteSurveyApplication
                                .getHeatmapSystem().getTypeSelection()
                                .getSelectedObject().getName();
                        if (!NetworkIssuesHeatmapType.NAME
                                .equals(nameOfSelectedHeatmapType)
                                && !NetworkHealthHeatmapType.NAME
                                        .equals(nameOfSelectedHeatmapType)) {
                            comboBox.setVisible(false);
                        } else {
                            comboBox.setVisible(true);
                        }
                    }
                });
        someWidgets.add(new ViewportWidget(comboBox, -10, -31));
    }

    private JComponent createLegendComponent() {
        LegendComponentController result = new LegendComponentController(
                frame, siteSurveyApplication.getHeatmapSystem(),
                siteSurveyApplication.getCommandExecutor(),
                siteSurveyApplication.getRequirementsService(),
                domainNoiseType);
        JComponent component = result.getComponent();
        return component;
    }

    private JComponent createMapSelectionComponent(
            MapAddAction anOnClickListener) {
        SiteSurveyDomain domain = siteSurveyApplication.getDomain();
        MapsSelectionComboBoxController result = new MapsSelectionComboBoxController(
                domain.getMapRepository(), siteSurveyApplication
                        .getActiveMapSelection(), siteSurveyApplication
                        .getCommandExecutor());
        JComboBox component = result.getComponent();
        component
                .setBorder(BorderFactory.createLineBorder(Palette.LIGHT_BLUE, 1));

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.setOpaque(false);
        panel.add(component);

        Component rigidArea = Box.createRigidArea(new Dimension(5, 0));
        panel.add(rigidArea);

        JButton button = new JButton();
        button.setOpaque(false);
        button.setText(Messages.getString("SiteSurveyUI.mapAddButtonLabel")); 
        button.setToolTipText(Messages.getString("SiteSurveyUI.mapAddButtonTooltipText"));
        // MapAddAction is attached as a plain ActionListener, not as the button's Action, so the
        // button's text and tooltip come from the message bundle rather than from the action.
        button.addActionListener(anOnClickListener);
        panel.add(button);

        return panel;
    }

    /**
     * Heatmap configuration goes in the NORTH of the panel and the tool buttons plus the track
     * button go in the SOUTH.
     */
    private JComponent createMapViewToolBar() {
        ToolCompositeController toolController = new ToolCompositeController(
                getToolSystem(), createTrackButton());
        HeatmapConfigurationController heatmapConfigurationController = new HeatmapConfigurationController(
                siteSurveyApplication.getHeatmapSystem(),
                siteSurveyApplication.getMeasurementSelectionModel(),
                siteSurveyApplication.getLengthUnitSelection(),
                siteSurveyApplication.getGranularityPolicy(),
                domainNoiseType);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(heatmapConfigurationController.createComponent(),
                BorderLayout.NORTH);
        panel.add(toolController.getComponent(), BorderLayout.SOUTH);
        return panel;
    }

    private ToolSystem getToolSystem() {
        return siteSurveyApplication.getToolSystem();
    }

    /**
     * Tooltip model that reads heatmap values through the map presentation model.
     */
    private HeatmapTooltipModel createHeatmapTooltipModel() {
        HeatmapTooltipModel result = new HeatmapTooltipModel(
                siteSurveyApplication.getHeatmapSystem().getHeatmapPublisher(),
                siteSurveyApplication.getMapCoordinateModel()
                        .getMapPresentationModel());
        return result;
    }

    /**
     * Access points and surveys tabs are always present; zones, interferers and buildings depend
     * on license features. One ThumbnailService is shared by the access point and building views,
     * and the interferer tab gets no icon.
     */
    private JComponent createLeftSideComponent() {
        final TabbedMultiView tabbedMultiView = new TabbedMultiView();

        final JTabbedPane tabbedPane = tabbedMultiView.getTabbedPane();
        MultiView multiView = tabbedMultiView;
        ThumbnailService thumbnailService = new ThumbnailService();
        multiView.add(
                Messages.getString("SiteSurveyUI.accessPointsViewTitle"), createAccessPointsView(thumbnailService),
                IconManager.getIcon("access_point_16x16px.png"));

        TabbedTableFactory factory = new TabbedTableFactory(frame,
                siteSurveyApplication.getDomain(), siteSurveyApplication
                        .getCommandExecutor(), accessPointReplacementController,
                siteSurveyApplication.getSurveyInspector(),
                siteSurveyApplication.getSurveyTableSelection());

        FeatureManager featureManager = FeatureManager.getInstance();

        multiView.add(
                Messages.getString("SiteSurveyUI.surveysViewTitle"), factory
                .createSurveysUI(), IconManager.getIcon("surveys_16x16.png"));
        if (featureManager.isEnabled("Zone List")) {
            multiView.add(
                    Messages.getString("SiteSurveyUI.zonesViewTitle"), factory
                    .createZonesUI(siteSurveyApplication
                            .getZoneTableSelection()), IconManager.getIcon("zones_16x16.png"));
        }
        if (featureManager.isEnabled("Cognio Spectrum")) {
            multiView.add(Messages.getString("SiteSurveyUI.interferersViewTitle"),
                    createInterfererView());
        }

        if (featureManager.isEnabled("Building Floor List")) {
            multiView.add(
                    Messages.getString("SiteSurveyUI.buildingViewTitle"), createBuildingViewComponent(thumbnailService),
                    IconManager.getIcon("buildings_16x16.png"));
        }

        // Every tab change broadcasts the new selection to all tab components and their
        // descendants.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                announceSelectionChangeToTabbedComponents(tabbedPane);
            }

        });

        return multiView.getComponent();
    }

    /**
     * Compares by identity with the selected tab component. For example, with three tabs and the
     * second selected, the second tab's subtree is told true and the other two subtrees are told
     * false.
     */
    protected void announceSelectionChangeToTabbedComponents(
            JTabbedPane aTabbedPane) {
        Component selectedComponent = aTabbedPane.getSelectedComponent();
        for (Component c : aTabbedPane.getComponents()) {
            boolean isSelected = selectedComponent == c;
            announceIsSelected(c, isSelected);
        }

    }

    /**
     * Walks the whole component tree depth first and gives every TabbedSelectionListener found the
     * same flag as its tab, so nested listeners learn whether their tab is showing.
     */
    private void announceIsSelected(Component aComponent, boolean isSelected) {
        if (aComponent instanceof TabbedSelectionListener) {
            TabbedSelectionListener tsl = (TabbedSelectionListener) aComponent;
            tsl.setSelected(isSelected);
        }
        if (aComponent instanceof Container) {
            Container c = (Container) aComponent;
            for (Component child : c.getComponents()) {
                announceIsSelected(child, isSelected);
            }
        }
    }

    private JComponent createInterfererView() {
        InterfererListView interfererListView = new InterfererListView(
                siteSurveyApplication.getDomain().getSurveyRepository(),
                siteSurveyApplication.getInterfererTypeSelection());
        return interfererListView.getComponent();
    }

    /**
     * Passes the application's shared RadioEditor, the one set in the constructor, to the access
     * point view.
     */
    private JComponent createAccessPointsView(ThumbnailService thumbnailService) {
        AccessPointView accessPointView = new AccessPointView(
                siteSurveyApplication, thumbnailService,
                accessPointReplacementController, frame, siteSurveyApplication.getRadioEditor());
        return accessPointView.createViewComponent();
    }

    private JComponent createBuildingViewComponent(ThumbnailService thumbnailService) {
        BuildingView buildingView = new BuildingView(
                thumbnailService, siteSurveyApplication.getBuildingService(),
                siteSurveyApplication.getCommandExecutor(),
                siteSurveyApplication.getThreeDeeMode(),
                siteSurveyApplication.getLengthUnitSelection(),
                siteSurveyApplication.getMapCoordinateModel()
                        .getActiveMapSelection());
        return buildingView.getComponent();
    }

    /**
     * Starts with no command line arguments and the default gateway factory.
     */
    public static SiteSurveyApplication startApplication()
            throws StartInterruptedException {
        return startApplication(new String[0]);
    }

    public static SiteSurveyApplication startApplication(String[] aCommand)
            throws StartInterruptedException {
        return startApplication(new DefaultClientGatewayFactory(), aCommand);
    }

    public static SiteSurveyApplication startApplication(
            ClientGatewayFactory aClientGatewayFactory)
            throws StartInterruptedException {
        return startApplication(aClientGatewayFactory, new String[0]);
    }

    /**
     * All overloads end here. SiteSurveyGUIApplication does the construction and startup, and the
     * created application object is returned.
     */
    public static SiteSurveyApplication startApplication(
            ClientGatewayFactory aClientGatewayFactory, String[] aCommand)
            throws StartInterruptedException {
        SiteSurveyGUIApplication guiApplication = new SiteSurveyGUIApplication(
                aCommand, aClientGatewayFactory);
        guiApplication.start();
        return guiApplication.getApplication();

    }

    /**
     * Requires start() to have run, since swingMapView is assigned only while the contents are
     * built.
     */
    public void addMapViewPaintListener(PaintCounter aPaintListener) {
        swingMapView.getJGraphics().addPaintListener(aPaintListener);
    }

    /**
     * A feature invocation may be reported on any thread; invokeLater moves the disabled-feature
     * dialog onto the Swing event thread.
     */
    private void initFeatureUseReporter() {
        final FeatureManagerListener listener = new FeatureManagerListener() {
            public void featureInvoked(final String aName) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        EvaluationMode.openDisabledFeatureDialog(getFrame(), aName);
                    }
                });
            }
        };
        FeatureManager.getInstance().addFeatureManagerListener(listener);
    }

    public void setFrame(JFrame aFrame) {
        frame = aFrame;
    }

    public JFrame getFrame() {
        return frame;
    }

    /**
     * Requires start() to have run, because projectSystemUI is assigned there.
     */
    public void createNewProject() {
        projectSystemUI.createNewProject();

    }

    public void openFile(String aFileName) {
        projectSystemUI.openFile(aFileName);
    }

    /**
     * Works right after construction, since trackingSystem is created in the constructor.
     */
    public void startTracking() {
        trackingSystem.startTracking();
    }
    
    /**
     * Keeps interfaces that pass the ping-validity check and are in normal WLAN mode, then drops
     * the one the proxy scanner is currently using. For example, with three valid normal-mode
     * interfaces, one of them active, two are returned; an empty input gives an empty list.
     */
    private List<ScanningInterface> findValidPingScanningInterfaces(
            List<ScanningInterface> current) {
        AndSpecification<ScanningInterface> spec = new AndSpecification<ScanningInterface>(
                new ValidPingInterfaceSpecification(),
                new WlanModeSpecification(WlanScannerMode.NORMAL_WLAN_MODE))
                .and(
                        new NotSpecification<ScanningInterface>(
                                new ActiveScanningInterfaceSpecification(
                                        scanningSystem.getProxyScanner())));
        return CollectionUtils.listFrom(CollectionUtils.findBy(current
                .iterator(), spec));
    }
    
    /**
     * The static helpers below take the frame explicitly and are called from the constructor to
     * fill final fields.
     */
    private static AccessPointReplacementController createAccessPointReplacementController(
            SiteSurveyApplication aSiteSurveyApplication,
            JFrame aFrame) {
        return new AccessPointReplacementController(aFrame,
                aSiteSurveyApplication
                        .getDomain().getAccessPointReplacementInfos(),
                aSiteSurveyApplication.getSurveyRepository());
    }

    private static GroupingOptionsController createGroupingOptionsController(
            SiteSurveyApplication aSiteSurveydApplication, JFrame aFrame) {
        AccessPointService accessPointService = aSiteSurveydApplication
                .getAccessPointService();
        return new GroupingOptionsController(aFrame, accessPointService
                .getGroupingLogicFactory(), accessPointService,
                aSiteSurveydApplication.getCommandExecutor());
    }

    /**
     * The statistics controller receives the heatmap system and its visualization updater, the
     * survey and map repositories, the length unit and the shared visualization executor.
     */
    private static AccuracyStatisticsController createAccuracyStatisticsController(
            SiteSurveyApplication aSiteSurveyApplication, JFrame aFrame) {
        return new AccuracyStatisticsController(aFrame, aSiteSurveyApplication
                .getHeatmapSystem(), aSiteSurveyApplication
                .getHeatmapSystem().getVisualizationUpdater(),
                aSiteSurveyApplication.getDomain().getSurveyRepository(),
                aSiteSurveyApplication.getDomain().getMapRepository(),
                aSiteSurveyApplication.getLengthUnitSelection(),
                SiteSurveyApplication.getVisualizationExecutor());
    }

    /**
     * Logging is set up before startup so failures can be logged; any Throwable during startup is
     * logged and the JVM exits with status 0.
     */
    public static void main(String[] args) {
        Logging.initialize(SiteSurveyApplication.APPLICATION_DESCRIPTION);
        try {
            startApplication(args);
        } catch (Throwable t) {
            LOGGER.error("Exception during start up", t);
            System.exit(0);
        }
    }
}
