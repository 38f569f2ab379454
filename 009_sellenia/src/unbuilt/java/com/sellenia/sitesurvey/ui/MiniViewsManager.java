/*
 * Builds the two mini-view strips of the survey window: a top row holding the active survey,
 * spectrum, live signals and Sidekick device panes, plus a legacy-adapter warning and the
 * pending-scanner controls, and a bottom row of association and live-requirement indications. The
 * constructor must create the device configuration button controller before the pending scanners
 * view, which is handed that controller. It must also create the Sidekick device manager before
 * building the top row, which reads its pane. Both strips slide in or fade out as the application
 * scanning state flips. Several panes open the scanners configuration dialog through
 * showScannersConfigurationView, and the last dialog opened is kept so a Sidekick state change can
 * close it.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.client.esp.Sidekick;
import com.sellenia.client.esp.Sidekick.State;
import com.sellenia.client.esp.Sidekick.StateListener;
import com.sellenia.commons.string.MessageFormatter;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.Feature;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.DelegatingScanningSource;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.survey.requirement.LiveRequirementsConfigurationView;
import com.sellenia.sitesurvey.ui.activesurvey.MiniActiveSurveyModel;
import com.sellenia.sitesurvey.ui.activesurvey.MiniActiveSurveyView;
import com.sellenia.sitesurvey.ui.device.DeviceConfigurationPresenter;
import com.sellenia.sitesurvey.ui.device.ScannerStatus;
import com.sellenia.sitesurvey.ui.device.activesurvey.ThroughputConfigurationModel;
import com.sellenia.sitesurvey.ui.device.activesurvey.ThroughputConfigurationView;
import com.sellenia.sitesurvey.ui.miniview.MiniPendingScannersController;
import com.sellenia.sitesurvey.ui.miniview.MiniPendingScannersModel;
import com.sellenia.sitesurvey.ui.miniview.MiniPendingScannersView;
import com.sellenia.sitesurvey.ui.requirements.AssociationIndication;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase;
import com.sellenia.sitesurvey.ui.requirements.MiniConstants;
import com.sellenia.sitesurvey.ui.requirements.MiniLiveRequirementsIndication;
import com.sellenia.sitesurvey.ui.requirements.MiniLiveRequirementsViewController;
import com.sellenia.sitesurvey.ui.scandevice.MiniSidekickDeviceManager;
import com.sellenia.sitesurvey.ui.scandevice.MiniSidekickDeviceModel;
import com.sellenia.sitesurvey.ui.scandevice.ScannersConfigurationView;
import com.sellenia.sitesurvey.ui.scanning.DeviceConfigurationButtonController;
import com.sellenia.sitesurvey.ui.scanning.overview.MiniLiveSignalsManager;
import com.sellenia.sitesurvey.ui.spectrum.MiniSpectrumManager;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.support.AssociationSource;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;

public class MiniViewsManager {
    /**
     * Spacing between the children of the top row's wrapper box, which holds the mini views, the
     * optional warning node and the adapters container.
     */
    public static final double MINI_VIEWS_GAP = 5;
    /**
     * Spacing between the association indication and the live requirements indication in the
     * bottom strip.
     */
    public static final double REQUIREMENTS_GAP = 1;
    /**
     * Only the top inset is non-zero, so the bottom strip sits 18 pixels below whatever is above
     * it.
     */
    public static final Insets BOTTOM_MINIVIEW_PANE_PADDING = new Insets(18, 0, 0, 0);
    private final SiteSurveyApplication application;
    private final AssociationSource associationMonitor;
    private final MiniSidekickDeviceManager miniSidekickDeviceManager;
    private final ScanningSystem scanningSystem;
    private final WindowContext parent;
    private final DeviceConfigurationPresenter deviceConfiguration;
    private final ApplicationScanningState applicationScanningState;
    private final DelegatingScanningSource scanningSource;
    private final HBox connectedAdaptersControlsBox;
    private final Pane miniViewsPane;
    /**
     * Assigned by setupConfigureDevicesButton during construction, before pendingScannersView is
     * built with it, which is why it cannot be final.
     */
    private DeviceConfigurationButtonController deviceConfigurationButtonController;
    private MiniPendingScannersView pendingScannersView;
    /**
     * Stays null until showScannersConfigurationView first runs; after that it holds only the most
     * recently opened dialog.
     */
    private ScannersConfigurationView scannersConfigurationView;

    MiniViewsManager(SiteSurveyApplication application, ScanningSystem scanningSystem, WindowContext parent,
                     DeviceConfigurationPresenter deviceConfiguration, ApplicationScanningState applicationScanningState,
                     DelegatingScanningSource scanningSource) {
        this.application = application;
        this.associationMonitor = application.getAssociationMonitor();
        this.scanningSystem = scanningSystem;
        this.parent = parent;
        this.deviceConfiguration = deviceConfiguration;
        this.applicationScanningState = applicationScanningState;
        this.scanningSource = scanningSource;

        // Must run before the pending scanners view is created, because that view is given
        // deviceConfigurationButtonController.
        setupConfigureDevicesButton();
        final MiniPendingScannersModel miniPendingScannersModel = new MiniPendingScannersModel();
        // The controller instance is not kept; only the model it is given is used below.
        new MiniPendingScannersController(miniPendingScannersModel, JavaFXUtil.getJavaFxInvokeLaterExecutor(), scanningSystem.getScannerService(), Sidekick.SIDEKICK);

        pendingScannersView = new MiniPendingScannersView(miniPendingScannersModel, deviceConfigurationButtonController);

        // Has to exist before createTopMiniviewsAndConnectedAdaptersControls runs, since
        // getSidekickDevicePane reads this field while the top row is built.
        miniSidekickDeviceManager = new MiniSidekickDeviceManager(parent, application, scanningSystem, deviceConfiguration,
                pendingScannersView, this::showScannersConfigurationView);
        // Registered as a sink so it receives the delegating scanning source's output, the same
        // way the live signals manager is registered.
        scanningSource.addSink(miniSidekickDeviceManager);
        connectedAdaptersControlsBox = createTopMiniviewsAndConnectedAdaptersControls();
        miniViewsPane = createBottomMiniViewsPane();
    }

    /**
     * The focus listener handles only the first time the button gains focus while it has a parent:
     * it moves focus to the parent and clears the flag, so later focus stays on the button. If the
     * parent is still null, the flag stays true and the redirect is tried again on the next focus
     * gain.
     */
    private void setupConfigureDevicesButton() {
        deviceConfigurationButtonController = new DeviceConfigurationButtonController(this::showScannersConfigurationView, application.getSurveyRecorder());
        SimpleBooleanProperty propertyToFocusOnce = new SimpleBooleanProperty(true); // must be true for 1 time invocation.
        Button configureDevices = deviceConfigurationButtonController.getButton();
        configureDevices.focusedProperty().addListener((arg, oldValue, newValue) -> {
            if (newValue && propertyToFocusOnce.get()) {
                Parent buttonParent = configureDevices.getParent();
                if (buttonParent != null) {
                    buttonParent.requestFocus();
                    propertyToFocusOnce.setValue(false);
                }
            }
        });
    }

    /**
     * Lays out the top mini views to the left of the pending scanners pane in a centred row with
     * 10 pixels between them.
     */
    private HBox createTopMiniviewsAndConnectedAdaptersControls() {
        HBox hbox = new HBox(10);
        hbox.setAlignment(Pos.CENTER);
        Pane topMiniViews = createTopMiniViewsPane();
        hbox.getChildren().add(topMiniViews);
        Pane connectedAdaptersPane = getMiniPendingScannersPane();
        hbox.getChildren().add(connectedAdaptersPane);
        return hbox;
    }

    private Pane getMiniPendingScannersPane() {
        return pendingScannersView.getRoot();
    }

    /**
     * Child order in the inner box is active survey, spectrum, live signals, Sidekick device. The
     * active survey pane is present only while the survey mode is not PING. The wrapper box adds
     * the legacy-adapter warning, when shown, and the adapters container after the inner box.
     */
    private Pane createTopMiniViewsPane() {
        MiniActiveSurveyModel model = new MiniActiveSurveyModel(associationMonitor, application.getActiveSurveyManager(),
                scanningSystem, application.getRequirementsService());
        Pane stackPane = new StackPane();
        stackPane.setPadding(new Insets(0, 10, 0, 0));
        HBox miniViewsWrapPane = new HBox(MINI_VIEWS_GAP);
        miniViewsWrapPane.setAlignment(Pos.CENTER_RIGHT);
        miniViewsWrapPane.setPadding(new Insets(6, 2, 6, 0));
        HBox miniViewsPane = new HBox(2);
        miniViewsPane.setAlignment(Pos.CENTER_RIGHT);

        miniViewsWrapPane.getChildren().add(miniViewsPane);

        Pane activeSurveyPane = createMiniActiveSurveyPane(model);
        miniViewsPane.getChildren().addAll(activeSurveyPane);
        miniViewsPane.getChildren().addAll(createMiniSpectrumPane(), createLiveSignalMonitorPane(), getSidekickDevicePane());
        // Applies the mode at build time; the listener below keeps the pane in step with later
        // mode changes.
        if (ActiveSurveyMode.PING.equals(application.getActiveSurveyManager().getSettings().getMode()))
            miniViewsPane.getChildren().remove(activeSurveyPane);
        // When the mode string changes from PING to any other mode, the pane is missing and is put
        // back at index 0, ahead of the spectrum pane. The contains check stops it being added
        // twice when the mode moves between two non-PING values.
        model.activeSurveyModeStringProperty().addListener((arg0, arg1, arg2) -> {
            if (ScannerStatus.PING.toString().equals(arg2))
                miniViewsPane.getChildren().remove(activeSurveyPane);
            else if (!miniViewsPane.getChildren().contains(activeSurveyPane))
                miniViewsPane.getChildren().add(0, activeSurveyPane); // add to beginning
        });

        FadeOutSlideInController fadeOutSlideInController = new FadeOutSlideInController(stackPane, miniViewsWrapPane);
        // Sets the starting visibility directly to the current scanning state; the listener below
        // animates the box in or out when that state changes.
        miniViewsWrapPane.setVisible(applicationScanningState.getState());
        applicationScanningState.addStateListener(() -> {
            if (applicationScanningState.getState()) {
                fadeOutSlideInController.slideIn(null);
            } else {
                fadeOutSlideInController.doFadeOut(null);
            }
        });
        // Left empty and used as a position marker: with children [miniViewsPane, container],
        // indexOf returns 1, so the warning node is inserted at 1 and lands between the mini views
        // and this container.
        StackPane connectedAdaptersControlsContainer = new StackPane();
        miniViewsWrapPane.getChildren().add(connectedAdaptersControlsContainer);
        Node legacyAdapterWarningNode = createLegacyAdapterWarningNode();

        Sidekick.SIDEKICK.addStateChangeListener(new StateListener() {
            @Override
            public void sidekickStateChanged(State oldstate, State newstate) {
                // Sidekick callbacks are not assumed to arrive on the JavaFX thread, so the scene
                // graph changes are posted with Platform.runLater. Each state change also closes
                // any open scanners configuration dialog.
                Platform.runLater(() -> {
                    updateLegacyAdapterWarningIconShownState(miniViewsWrapPane, legacyAdapterWarningNode,
                            connectedAdaptersControlsContainer);
                    closeScannersConfigurationView();
                });
            }
        });
        // Applies the current connection state once, since the listener only reacts to later
        // changes.
        updateLegacyAdapterWarningIconShownState(miniViewsWrapPane, legacyAdapterWarningNode, connectedAdaptersControlsContainer);

        stackPane.getChildren().addAll(miniViewsWrapPane);
        return stackPane;
    }

    /**
     * Association indication first, then live requirements, right-aligned. This strip has the same
     * slide-in and fade-out behaviour and starting visibility as the top mini views.
     */
    private Pane createBottomMiniViewsPane() {
        Pane stackPane = new StackPane();
        HBox miniViewsWrapPane = new HBox(REQUIREMENTS_GAP);
        miniViewsWrapPane.setAlignment(Pos.CENTER_RIGHT);
        miniViewsWrapPane.setPadding(BOTTOM_MINIVIEW_PANE_PADDING);
        miniViewsWrapPane.getChildren().addAll(createAssociationIndication());
        miniViewsWrapPane.getChildren().addAll(createMiniLiveRequirementsPane());

        stackPane.getChildren().addAll(miniViewsWrapPane);
        FadeOutSlideInController fadeOutSlideInController = new FadeOutSlideInController(stackPane, miniViewsWrapPane);
        miniViewsWrapPane.setVisible(applicationScanningState.getState());
        applicationScanningState.addStateListener(() -> {
            if (applicationScanningState.getState()) {
                fadeOutSlideInController.slideIn(null);
            } else {
                fadeOutSlideInController.doFadeOut(null);
            }
        });
        return stackPane;
    }

    /**
     * Connected: the warning is removed, which does nothing if it is absent. Disconnected: it is
     * inserted just before connectedAdaptersControlsContainer, which must already be a child of
     * hbox or indexOf gives -1. The contains check matters because JavaFX rejects a node added
     * twice to the same parent.
     */
    void updateLegacyAdapterWarningIconShownState(HBox hbox, Node legacyAdapterWarningNode,
                                                  StackPane connectedAdaptersControlsContainer) {
        if (Sidekick.SIDEKICK.isConnected())
            hbox.getChildren().remove(legacyAdapterWarningNode);
        else if (!hbox.getChildren().contains(legacyAdapterWarningNode))
            hbox.getChildren().add(hbox.getChildren().indexOf(connectedAdaptersControlsContainer),
                    legacyAdapterWarningNode);
    }

    private Node createLegacyAdapterWarningNode() {
        HBox indicationBoxWarning = new HBox();
        indicationBoxWarning.setPrefHeight(IndicationBase.INDICATION_TOTAL_HEIGHT);
        indicationBoxWarning.getStylesheets().add(IndicationBase.INDICATION_STYLE_SHEET);
        indicationBoxWarning.setAlignment(Pos.CENTER);
        indicationBoxWarning.getStyleClass().add("legacy-adapter-warning-container");

        // The icon is 10 pixels shorter than the indication height so it fits inside the box.
        ImageView warningIconView = ThemeIcon.WARNING_CIRCLE.getImageView(MiniConstants.INDICATION_TOTAL_HEIGHT - 10);
        Tooltip indicationBoxTooltip = new Tooltip(MessageFormatter.newLineCharacterFormat(Messages.getString("LegacyAdapterWarning.WarningIconTooltip")));
        Tooltip.install(indicationBoxWarning, indicationBoxTooltip);
        indicationBoxWarning.setCursor(Cursor.HAND);
        indicationBoxWarning.setOnMouseClicked((evt) -> {
            // Analytics counting and tracking run on the analytics executor, off the JavaFX
            // thread. The popup is shown right away without waiting for them.
            AnalyticsExecutor.getInstance().submit(() -> {
                final String legacyAdapterWarningType = AnalyticsToolUsage.LEGACY_ADAPTER_WARNING.getTypeAsString();
                application.getAnalyticsService().countToolUsage(legacyAdapterWarningType);
                application.getAnalyticsService().trackEvent(legacyAdapterWarningType, null);
            });
            application.getLegacyAdapterWarning().showPopup();
        });
        Label warningIconText = new Label(MessageFormatter.newLineCharacterFormat(Messages.getString("LegacyAdapterWarning.WarningIconText")));
        warningIconText.getStyleClass().setAll("legacy-adapter-warning-icon-label");
        warningIconText.setTextAlignment(TextAlignment.CENTER);

        indicationBoxWarning.getChildren().setAll(warningIconView, warningIconText);
        return indicationBoxWarning;
    }

    /**
     * Only a primary-button press opens the throughput dialog. Recording state and survey mode are
     * read at press time, so a press in PING mode or during recording does nothing.
     */
    private Pane createMiniActiveSurveyPane(MiniActiveSurveyModel model) {
        Pane activeSourceyPane = new MiniActiveSurveyView(model).getPane();
        activeSourceyPane.setCursor(Cursor.HAND);
        activeSourceyPane.setOnMousePressed((mouseEvent) -> {
            if (mouseEvent.isPrimaryButtonDown()) {
                if (!application.getSurveyRecorder().isRecording() // disallow throughput test change during recording
                        && !ActiveSurveyMode.PING.equals(application.getActiveSurveyManager().getSettings().getMode()))
                    new ThroughputConfigurationView(
                            new ThroughputConfigurationModel(application.getActiveSurveyManager())).show(parent);
            }
        });
        return activeSourceyPane;
    }

    private Pane getSidekickDevicePane() {
        return miniSidekickDeviceManager.getPane();
    }

    /**
     * Returns early when the external adapters feature is disabled. A click with a Sidekick model
     * goes through configurationInvokerClicked. Any other case, including a click while the model
     * is null, builds the view directly and shows it. The field is replaced each time without
     * closing the previous dialog, and a non-null event is consumed on both paths.
     */
    public void showScannersConfigurationView(MouseEvent evt) {
        if (FeatureManager.getInstance().isDisabledWithWarning(Feature.EXTERNAL_ADAPTERS))
            return;
        MiniSidekickDeviceModel sidekickModel = miniSidekickDeviceManager.getSidekickModel();
        if (null != evt && null != sidekickModel) { // click on device button
            scannersConfigurationView = ScannersConfigurationView.configurationInvokerClicked(evt, parent, sidekickModel,
                    deviceConfiguration);
        } else { // no mouse click
            scannersConfigurationView = new ScannersConfigurationView(parent, sidekickModel, deviceConfiguration, false,
                    false);
            scannersConfigurationView.show();
        }
        if (null != evt)
            evt.consume();
    }

    /**
     * Closes only the last dialog opened, and does nothing if none has been opened yet.
     */
    void closeScannersConfigurationView() {
        if (scannersConfigurationView != null) {
            scannersConfigurationView.closeDialog();
        }
    }

    /**
     * The manager is not kept; its pane gets the same callback for opening the scanners
     * configuration dialog.
     */
    private Pane createMiniSpectrumPane() {
        MiniSpectrumManager miniSpectrumManager = new MiniSpectrumManager(application.getSurveyRecorder(),
                application.getTimeSource(), application.getRegulatoryDomainSelection(), this::showScannersConfigurationView);
        return miniSpectrumManager.getPane();
    }

    private Pane createLiveSignalMonitorPane() {
        MiniLiveSignalsManager miniSignalMonitorManager =
                new MiniLiveSignalsManager(application.getScanningService(), application.getRegulatoryDomainSelection(),
                        scanningSystem, application.getSurveyRecorder(), scanningSystem.getScannerConfigurationController(),
                        application.getEssNotificationService(), this.deviceConfiguration);
        // Receives the delegating scanning source's output, like the Sidekick device manager.
        scanningSource.addSink(miniSignalMonitorManager);

        return miniSignalMonitorManager.getPane();
    }

    private Node createMiniLiveRequirementsPane() {
        MiniLiveRequirementsIndication miniRequirementView = new MiniLiveRequirementsIndication(application.getLiveRequirementsController(),
                application.getViewOffsetManager());
        // The view controller is wired to the indication here and not stored.
        new MiniLiveRequirementsViewController(application.getLiveRequirementsController()).connectToView(miniRequirementView);
        setOnClickAction(miniRequirementView);
        return miniRequirementView.getIndicationBox();
    }

    private Node createAssociationIndication() {
        AssociationIndication associationIndication = new AssociationIndication(application.getLiveRequirementsController());
        setOnClickAction(associationIndication);
        return associationIndication.getIndicationBox();
    }

    /**
     * Opens the live requirements dialog only on a primary-button press, while the box has at
     * least one child and no recording is running. The dialog's parent window is looked up from
     * the box at press time.
     */
    private void setOnClickAction(IndicationBase indicationBase) {
        Pane indicationBox = indicationBase.getIndicationBox();
        indicationBox.setCursor(Cursor.HAND);
        indicationBox.setOnMousePressed((mouseEvent) -> {
            if (mouseEvent.isPrimaryButtonDown() && indicationBox.getChildren().size() > 0) {
                if (!application.getSurveyRecorder().isRecording()) // disallow updates during recording
                    new LiveRequirementsConfigurationView(application.getLiveRequirementsController(),
                            application.getAssociationMonitor(), application.getCapacityRelatedAreaService(),
                            application.getRequirementsService(), application.getHeatmapSystem().getVisualizationState(),
                            application.getCommandExecutor()).show(WindowContext.getWindowParentForNode(indicationBox));
            }
        });
    }

    /**
     * Returns the top row built in the constructor: the mini views followed by the pending
     * scanners pane.
     */
    public HBox getConnectedAdapterControls() {
        return connectedAdaptersControlsBox;
    }

    /**
     * Returns the bottom strip of association and live requirement indications.
     */
    public Pane getMiniViewsPane() {
        return miniViewsPane;
    }
}
