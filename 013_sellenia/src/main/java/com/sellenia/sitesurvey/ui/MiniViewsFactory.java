/*
 * Builds the strip of small status views for the main window and ties each view to the shared
 * scanning state. All services come from the application object. makeMiniViewsPane stacks two
 * layers in one StackPane. One layer holds the association and requirements indications, a row of
 * mini monitors and a configure-devices button. The other is a pending-scanners panel. The
 * scanning state decides which layer is visible and triggers a fade-out/slide-in swap when it
 * changes. UI changes from state listeners go through runLaterInJfxThread. Clicks on indications
 * and on the active-survey monitor open configuration dialogs only when no survey is recording.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.survey.requirement.LiveRequirementsConfigurationView;
import com.sellenia.sitesurvey.ui.activesurvey.MiniActiveSurveyModel;
import com.sellenia.sitesurvey.ui.activesurvey.MiniActiveSurveyView;
import com.sellenia.sitesurvey.ui.device.DeviceConfiguration;
import com.sellenia.sitesurvey.ui.device.ScannerStatus;
import com.sellenia.sitesurvey.ui.device.activesurvey.ThroughputConfigurationModel;
import com.sellenia.sitesurvey.ui.device.activesurvey.ThroughputConfigurationView;
import com.sellenia.sitesurvey.ui.miniview.MiniPendingScannersController;
import com.sellenia.sitesurvey.ui.miniview.MiniPendingScannersModel;
import com.sellenia.sitesurvey.ui.miniview.MiniPendingScannersView;
import com.sellenia.sitesurvey.ui.requirements.AssociationIndication;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase;
import com.sellenia.sitesurvey.ui.requirements.MiniLiveRequirementsIndication;
import com.sellenia.sitesurvey.ui.requirements.MiniLiveRequirementsViewController;
import com.sellenia.sitesurvey.ui.scandevice.MiniScanDeviceManager;
import com.sellenia.sitesurvey.ui.scanning.DeviceConfigurationButtonController;
import com.sellenia.sitesurvey.ui.scanning.overview.MiniLiveSignalsManager;
import com.sellenia.sitesurvey.ui.spectrum.MiniSpectrumManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.accesspoint.AssociationSource;
import com.sellenia.accesspoint.JavaFXExecutor;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * Each call to makeMiniViewsPane builds new views and adds new listeners to
 * applicationScanningState. The fields hold only the services and window context that all views
 * reuse.
 */
class MiniViewsFactory {

    private final SiteSurveyApplication application;
    private final AssociationSource associationMonitor;
    private final ScanningSystem scanningSystem;
    private final WindowContext mainWindow;
    private final DeviceConfiguration deviceConfiguration;
    private final ApplicationScanningState applicationScanningState;

    MiniViewsFactory(SiteSurveyApplication application, ScanningSystem scanningSystem, WindowContext mainWindow,
                     DeviceConfiguration deviceConfiguration, ApplicationScanningState applicationScanningState) {
        this.application = application;
        // The association monitor is read once here, while setOnClickAction asks the application
        // for it again each time a dialog opens.
        this.associationMonitor = application.getAssociationMonitor();
        this.scanningSystem = scanningSystem;
        this.mainWindow = mainWindow;
        this.deviceConfiguration = deviceConfiguration;
        this.applicationScanningState = applicationScanningState;
    }

    /**
     * Builds the configure-devices button through DeviceConfigurationButtonController and keeps
     * its disabled flag equal to the negated scanning state.
     */
    private Button makeConfigureDevicesButton() {
        DeviceConfigurationButtonController controller = new DeviceConfigurationButtonController(
            deviceConfiguration,
            application.getSurveyRecorder());
        // The flag belongs to this one button. It is cleared only after focus was actually passed
        // to a parent, so if the button gains focus before it has a parent, the hand-over is tried
        // again on the next focus gain.
        SimpleBooleanProperty isFirstFocusShift = new SimpleBooleanProperty(true);
        Button button = controller.getButton();
        // The first time the button gains focus, hand the focus over to its parent instead.
        button.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue && isFirstFocusShift.get()) {
                Parent parent = button.getParent();
                if (parent != null) {
                    parent.requestFocus();
                    isFirstFocusShift.setValue(false);
                }
            }
        });
        // The state is read on the listener's own thread, and only the setDisable call is posted
        // to the JavaFX thread.
        applicationScanningState.addStateListener(() -> {
            final boolean newState = applicationScanningState.getState();
            JavaFXUtil.runLaterInJfxThread(() -> button.setDisable(!newState));
        });
        // Applies the current state now rather than waiting for the first state notification.
        button.setDisable(!applicationScanningState.getState());
        return button;
    }

    /**
     * Children are added in a fixed left-to-right order: association indication, requirements
     * indication, monitor row, then the button, all right-aligned inside miniViews.
     */
    Pane makeMiniViewsPane() {
        //active survey
        MiniActiveSurveyModel miniActiveSurveyModel = new MiniActiveSurveyModel(
            associationMonitor,
            application.getActiveSurveyManager(),
            scanningSystem,
            application.getRequirementsService(),
            scanningSystem.getConnectedScanningInterfaces(),
            application.getEssNotificationService());
        // Outer container. Both layers are added to it at the end and overlap, with only one of
        // them visible at a time.
        Pane miniView = new StackPane();
        miniView.setPadding(new Insets(0, 10, 0, 0));
        final HBox miniViews = new HBox(5);
        miniViews.setAlignment(Pos.TOP_RIGHT);
        miniViews.setPadding(new Insets(6, 2, 6, 0));
        miniViews.getChildren().add(createAssociationIndication());
        miniViews.getChildren().add(createMiniLiveRequirementsPane());
        final HBox miniMonitorsRow = new HBox(2);
        // Kept in a local so the mode listener below can remove and re-insert this same node
        // instance.
        final Pane miniActiveSurveyPane = createMiniActiveSurveyPane(miniActiveSurveyModel);
        miniMonitorsRow.getChildren().addAll(
            miniActiveSurveyPane,
            createMiniSpectrumPane(),
            createLiveSignalMonitorPane(), createMiniScanDevicePane());
        miniViews.getChildren().add(miniMonitorsRow);
        // Initial mode check: in PING mode the active-survey monitor is taken out of the row
        // before it is first shown.
        if (ActiveSurveyMode.PING.equals(application.getActiveSurveyManager().getConfiguration().getSurveyMode())) {
            miniMonitorsRow.getChildren().remove(miniActiveSurveyPane);
        }
        // Later mode changes arrive as the model's mode string. A value equal to
        // ScannerStatus.PING's text removes the pane. Any other value puts it back at index 0, so
        // it stays leftmost ahead of spectrum, live signals and scan device. The contains check
        // matters because JavaFX rejects a node that is already a child; removing an absent node
        // does nothing.
        miniActiveSurveyModel.activeSurveyModeStringProperty().addListener((observableValue, oldValue, newValue) -> {
            JavaFXUtil.runLaterInJfxThread(() -> {
                if (ScannerStatus.PING.toString().equals(newValue)){
                    miniMonitorsRow.getChildren().remove(miniActiveSurveyPane);
                } else  if (!miniMonitorsRow.getChildren().contains(miniActiveSurveyPane)){
                    miniMonitorsRow.getChildren().add(0,miniActiveSurveyPane);
                }
            });
        });

        // add pending scanner
        Pane pendingScannersPane = createMiniPendingScannersPane();

        // Both controllers animate inside the same miniView container, one controller per layer.
        FadeOutSlideInController monitorViewController = new FadeOutSlideInController(miniView, miniViews);
        FadeOutSlideInController pendingScannersController = new FadeOutSlideInController(miniView, pendingScannersPane);

        // Initial visibility follows the state: true shows the monitors, false shows the
        // pending-scanners panel.
        miniViews.setVisible(applicationScanningState.getState());
        pendingScannersPane.setVisible(!applicationScanningState.getState());
        // On each change the visible layer fades out and the other layer's slideIn is passed as
        // the fade-out's callback. Example: when the state turns true, pendingScannersController
        // fades out, then monitorViewController slides in.
        applicationScanningState.addStateListener(() -> JavaFXUtil.runLaterInJfxThread(() -> {
            if (applicationScanningState.getState()) {
                pendingScannersController.doFadeOut(() -> monitorViewController.slideIn(null));
            } else {
                monitorViewController.doFadeOut(() -> pendingScannersController.slideIn(null));
            }
        }));

        // The button gets its own StackPane so it is centred in that cell instead of following the
        // HBox's top-right alignment.
        StackPane showDevicesButtonPane = new StackPane();
        showDevicesButtonPane.getChildren().addAll(makeConfigureDevicesButton());
        Node configureDevicesButton = showDevicesButtonPane.getChildren().get(0);
        StackPane.setAlignment(configureDevicesButton, Pos.CENTER);
        miniViews.getChildren().add(showDevicesButtonPane);

        // pendingScannersPane is added last, so it is drawn above miniViews in the stack.
        miniView.getChildren().addAll(miniViews, pendingScannersPane);
        return miniView;
    }

    /**
     * The controller is not stored. Model, controller and view share one MiniPendingScannersModel,
     * and only the view's root is returned.
     */
    private Pane createMiniPendingScannersPane() {
        MiniPendingScannersModel miniPendingScannersModel = new MiniPendingScannersModel();
        new MiniPendingScannersController(
            miniPendingScannersModel,
            new JavaFXExecutor(),
            scanningSystem.getScannerService(),
            application.getSpectrumAnalyzerManager());
        MiniPendingScannersView miniPendingScannersView = new MiniPendingScannersView(miniPendingScannersModel);
        return miniPendingScannersView.getRoot();
    }

    private Pane createMiniActiveSurveyPane(MiniActiveSurveyModel miniActiveSurveyModel) {
        MiniActiveSurveyView miniActiveSurveyView = new MiniActiveSurveyView(miniActiveSurveyModel);
        Pane miniActiveSurveyPane = miniActiveSurveyView.getPane();
        miniActiveSurveyPane.setCursor(Cursor.HAND);
        // A primary-button press opens the throughput configuration dialog only when no survey is
        // recording and the configured mode is not PING; otherwise the press is ignored. The
        // dialog is shown against mainWindow.
        miniActiveSurveyPane.setOnMousePressed(event -> {
            if (event.isPrimaryButtonDown()) {
                if (!application.getSurveyRecorder().isRecording()
                                && !ActiveSurveyMode.PING.equals(application.getActiveSurveyManager().getConfiguration().getSurveyMode()) ) {
                    ThroughputConfigurationModel throughputConfigurationModel = new ThroughputConfigurationModel(application.getActiveSurveyManager());
                    ThroughputConfigurationView throughputConfigurationView = new ThroughputConfigurationView(throughputConfigurationModel);
                    throughputConfigurationView.show(mainWindow);
                }
            }
        });

        return miniActiveSurveyPane;
    }

    private Pane createMiniScanDevicePane() {

        // The manager is built from application and scanning-system services and is registered
        // with the application through addSink before its pane is returned.
        MiniScanDeviceManager miniScanDeviceManager = new MiniScanDeviceManager(
            mainWindow,
            application.getActiveScanDevices(),
            application.getScanningService(),
            application.getRegulatoryDomainSelection(),
            scanningSystem,
            application.getSurveyRecorder(),
            scanningSystem.getScannerConfigurationController(),
            application.getSpectrumAnalyzerManager(),
            application.getSpectrumAnalyzerConfigurationManager(),
            application.getTimeSource(),
            application.getUserSettings(),
            application.getSystemFlags(),
            deviceConfiguration,
            application.getAnalyticsService(),
            application.getViewOffsetManager());
        application.addSink(miniScanDeviceManager);
        return miniScanDeviceManager.getPane();
    }

    private Pane createMiniSpectrumPane() {
        MiniSpectrumManager miniSpectrumManager = new MiniSpectrumManager(
            application.getSpectrumAnalyzerManager(),
            application.getSpectrumAnalyzerConfigurationManager(),
            application.getSurveyRecorder(),
            application.getTimeSource(),
            application.getEssNotificationService(),
            application.getRegulatoryDomainSelection());
        return miniSpectrumManager.getPane();
    }

    private Pane createLiveSignalMonitorPane() {
        // Like the scan-device manager, this one is also handed to application.addSink.
        MiniLiveSignalsManager miniLiveSignalsManager = new MiniLiveSignalsManager(application.getScanningService(),
                                                                                   application.getRegulatoryDomainSelection(),
                                                                                   scanningSystem.getActiveScanners(),
                                                                                   scanningSystem,
                                                                                   application.getSurveyRecorder(),
                                                                                   scanningSystem.getScannerConfigurationController(),
                                                                                   application.getEssNotificationService(),
                                                                                   application.getActiveScanDevices()
        );
        application.addSink(miniLiveSignalsManager);
        return miniLiveSignalsManager.getPane();
    }

    /**
     * The indication and the view controller both use the live requirements controller.
     * connectToView links them before the click handler is attached and the pane is returned.
     */
    private Node createMiniLiveRequirementsPane() {
        final MiniLiveRequirementsIndication liveRequirementsIndication = new MiniLiveRequirementsIndication(
            application.getLiveRequirementsController(),
            application.getViewOffsetManager());
        final MiniLiveRequirementsViewController liveRequirementsViewController
            = new MiniLiveRequirementsViewController(application.getLiveRequirementsController());
        liveRequirementsViewController.connectToView(liveRequirementsIndication);
        setOnClickAction(liveRequirementsIndication);
        return liveRequirementsIndication.getIndicationPane();
    }

    private Node createAssociationIndication() {
        // Uses setOnClickAction, so a click opens the same configuration dialog as the
        // requirements indication.
        final AssociationIndication associationIndication = new AssociationIndication(application.getLiveRequirementsController());
        setOnClickAction(associationIndication);
        return associationIndication.getIndicationPane();
    }

    /**
     * Makes an indication pane clickable. A primary press opens LiveRequirementsConfigurationView
     * only when the pane has at least one child and no survey is recording; otherwise the press is
     * ignored.
     */
    private void setOnClickAction(final IndicationBase indication) {
        Pane indicationPane = indication.getIndicationPane();
        indicationPane.setCursor(Cursor.HAND);
        indicationPane.setOnMousePressed(event -> {
            if (event.isPrimaryButtonDown()) {
                if (indicationPane.getChildren().size() > 0 && !application.getSurveyRecorder().isRecording()) {
                    // Opening is deferred with runLaterInJfxThread. The dialog's owner is the
                    // window containing the clicked pane, looked up at click time.
                    JavaFXUtil.runLaterInJfxThread(() -> new LiveRequirementsConfigurationView(
                        application.getLiveRequirementsController(),
                        application.getAssociationMonitor(),
                        application.getCapacityRelatedAreaService(),
                        application.getRequirementsService(),
                        application.getHeatmapSystem().getVisualizationState()).show(WindowContext.getWindowParentForNode(indicationPane)));
                }
            }
        });
    }
}
