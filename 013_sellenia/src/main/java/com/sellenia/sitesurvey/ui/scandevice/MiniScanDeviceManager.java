/*
 * Keeps a horizontal strip of mini views, with one model and view pair per active scan device, in
 * step with the observable ActiveScanDevices list. The constructor builds pairs for devices
 * already present. It also registers a listener that queues pair creation and removal onto the
 * JavaFX thread, reports sidekick devices' serial and firmware to the analytics handler, and plays
 * a warning sound on removals. Each scanning pushed in as a ScanningSink reaches every model.
 * After additions, pending firmware updates stored in SystemFlags are confirmed or reported
 * failed, and the getters give models, which receive this manager, shared services.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.domainlanguage.time.TimeSource;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.client.ClientGateway;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.SoundPlayer;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scandevice.ActiveScanDevices;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.device.DeviceConfiguration;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfigurationManager;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.apache.log4j.Logger;

import static com.sellenia.commons.string.MessageFormatter.format;
import static com.sellenia.executors.SelleniaExecutors.SCAN_DEVICE_EXECUTOR;

public class MiniScanDeviceManager implements ScanningSink {

    public static final long SHOW_HISTORY_IN_MILLIS = 30_000;

    @SuppressWarnings("unused")
    private static final Logger LOGGER = Logger.getLogger(MiniScanDeviceManager.class);
    /**
     * Both maps are keyed by the same devices and updated together in ensureHasMiniView and
     * ensureHasNoMiniView. Only viewsMap decides whether a device already has a pair.
     */
    private final Map<ScanDevice, MiniScanDeviceModel> modelsMap = new HashMap<>();
    private final Map<ScanDevice, MiniScanDeviceView> viewsMap = new HashMap<>();
    /**
     * Seconds allowed after a firmware update's stored timestamp before the update counts as
     * failed.
     */
    private final long MAX_DELAY_SECONDS = 60;

    private final Pane pane;
    private final WindowContext parent;
    private final ScanningService scanningService;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final ScanningSystem scanningSystem;
    private final SurveyRecorder surveyRecorder;
    private final ScannerConfigurationController scannerConfigurationController;
    private final GenericDeviceManager spectrumAnalyzerManager;
    private final SpectrumAnalyzerConfigurationManager spectrumAnalyzerConfigurationManager;
    private final TimeSource timeSource;
    private final UserSettings userSettings;
    private final SystemFlags systemFlags;
    private final ActiveScanDevices scanDevices;
    private final DeviceConfiguration deviceConfiguration;
    private final ViewOffsetManager viewOffsetManager;

    public MiniScanDeviceManager(WindowContext parent,
            ActiveScanDevices scanDevices,
            ScanningService scanningService,
            RegulatoryDomainSelection regulatoryDomainSelection,
            ScanningSystem scanningSystem,
            SurveyRecorder surveyRecorder,
            ScannerConfigurationController scannerConfigurationController,
            GenericDeviceManager spectrumAnalyzerManager,
            SpectrumAnalyzerConfigurationManager spectrumAnalyzerConfigurationManager,
            TimeSource timeSource,
            UserSettings userSettings, SystemFlags systemFlags,
            DeviceConfiguration deviceConfiguration,
            AnalyticsHandler analyticsHandler,
                                 ViewOffsetManager viewOffsetManager) {
        this.parent = parent;
        this.scanningService = scanningService;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.scanningSystem = scanningSystem;
        this.surveyRecorder = surveyRecorder;
        this.scannerConfigurationController = scannerConfigurationController;
        this.spectrumAnalyzerManager = spectrumAnalyzerManager;
        this.spectrumAnalyzerConfigurationManager = spectrumAnalyzerConfigurationManager;
        this.timeSource = timeSource;
        this.userSettings = userSettings;
        this.systemFlags = systemFlags;
        this.deviceConfiguration = deviceConfiguration;
        this.scanDevices = scanDevices;
        this.viewOffsetManager = viewOffsetManager;

        // Zero spacing and padding, so the mini views sit edge to edge in the order they are
        // added.
        final HBox hBox = new HBox(0);
        hBox.setPadding(new Insets(0,0,0,0));
        pane = hBox;

        // Pairs for devices present at construction are built directly on the constructing thread,
        // while later additions are queued to the JavaFX thread.
        for (final ScanDevice scanDevice : scanDevices.getScanDevices()) {
            ensureHasMiniView(scanDevice);
            if (scanDevice.getInformation().isSidekickDevice()) {
                analyticsHandler.onMessage(scanDevice.getInformation().getSerial());
                analyticsHandler.onWarning(scanDevice.getInformation().getFirmware());
            }
        }
        // A single change can hold several added and removed ranges, hence the loop over c.next().
        // The warning sound plays at most once per change, however many devices were removed.
        this.scanDevices.getScanDevices().addListener(new ListChangeListener<>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends ScanDevice> c) {
                boolean hasRemovedDevice = false;
                while (c.next()) {
                    if (c.wasAdded()) {
                        for (final ScanDevice device : c.getAddedSubList()) {
                            if (device.getInformation().isSidekickDevice()) {
                                analyticsHandler.onMessage(device.getInformation().getSerial());
                                analyticsHandler.onWarning(device.getInformation().getFirmware());
                            }
                            JavaFXUtil.runLaterInJfxThread(() -> ensureHasMiniView(device));
                            // The check walks the whole device list, so it runs once for each
                            // device added in this change. It is not ordered after the queued view
                            // creation.
                            ensureHasNoFailedFirmwareUpdates();
                        }
                    }
                    if (c.wasRemoved()) {
                        for (final ScanDevice device : c.getRemoved()) {
                            hasRemovedDevice = true;
                            JavaFXUtil.runLaterInJfxThread(() -> ensureHasNoMiniView(device));
                        }
                    }
                }
                if (hasRemovedDevice) {
                    SoundPlayer.playWarningSound(2);
                }
            }
        });
    }

    @Override
    public void push(Scanning scanning) {
        // Forwards every scanning to each current model, so a device without a model receives
        // nothing.
        for (final MiniScanDeviceModel model : modelsMap.values()) {
            model.push(scanning);
        }
    }

    /**
     * Returns at once for a device that already has a view, so repeated add events create no
     * duplicate pair. The model is given this manager, and the view is appended to the end of the
     * strip.
     */
    void ensureHasMiniView(ScanDevice scanDevice) {
        if (viewsMap.containsKey(scanDevice)) {
            return;
        }
        final MiniScanDeviceModel model = new MiniScanDeviceModel(this, scanDevice);
        modelsMap.put(scanDevice, model);

        final MiniScanDeviceView view = new MiniScanDeviceView(parent, model, viewOffsetManager);
        viewsMap.put(scanDevice, view);
        pane.getChildren().add(view.getPane());
    }

    /**
     * A device with no pair leaves both maps and the pane unchanged. The model is destroyed
     * immediately, while detaching the view's pane is posted to the JavaFX thread.
     */
    void ensureHasNoMiniView(ScanDevice scanDevice) {
        final MiniScanDeviceModel model = modelsMap.remove(scanDevice);
        if (model != null) {
            model.destroy();
        }
        final MiniScanDeviceView view = viewsMap.remove(scanDevice);
        if (view != null) {
            JavaFXUtil.runLaterInJfxThread(() -> pane.getChildren().remove(view.getPane()));
        }
    }

    /**
     * Handles each device with a pending firmware version stored under its serial. If the device
     * now reports that version, a success alert is queued; otherwise the check is retried until
     * MAX_DELAY_SECONDS after the stored timestamp, and then a failure alert is queued. Devices
     * without a pending version are skipped.
     */
    void ensureHasNoFailedFirmwareUpdates() {
        final List<ScanDevice> devices = scanDevices.getScanDevices();
        for (int i = 0; i < devices.size(); i++) {
            ScanDevice device = devices.get(i);
            final String deviceSerial = device.getInformation().getSerial();
            final String deviceFW = device.getInformation().getFirmware();
            final String deviceModel = device.getInformation().getModel();
            final Optional<Version> pendingVersion = systemFlags.getPendingFirmwareUpdateVersion(deviceSerial);
            if (pendingVersion.isPresent()) {
                final Version version = pendingVersion.get();
                // Compares the pending version number with the firmware string the device reports.
                if (version.getVersionNumber().equals(device.getInformation().getFirmware())) {
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        final Alert alert = UIUtil.createAlert(
                                Alert.AlertType.INFORMATION,
                                Optional.of(Messages.getString("MiniScanDeviceManager.FirmwareUpdateTitle")),
                                format(Messages.getString("MiniScanDeviceManager.FirmwareUpdateSuccess"), deviceFW)
                        );
                        parent.showAlert(alert);
                    });
                    // Both flags are cleared right away on this thread, not inside the queued
                    // alert, so a later run of the check does not report the same device again.
                    systemFlags.removePendingFirmwareUpdateVersion(deviceSerial);
                    systemFlags.removeFWVersionUpdateTimestamp(deviceSerial);
                } else {
                    // Keep waiting until MAX_DELAY_SECONDS have passed since the update started, then report failure
                    long timestamp = systemFlags.getFWVersionUpdateTimestamp(deviceSerial);
                    // The stored timestamp is compared against epoch seconds. For an update
                    // stamped 20 s ago, delaySeconds = 60 - 20 = 40 and the check is rescheduled
                    // in 40 000 ms. For one stamped 70 s ago the result is -10, and failure is
                    // reported now.
                    long delaySeconds = MAX_DELAY_SECONDS - (Instant.now().getEpochSecond() - timestamp);
                    long delayMillis = delaySeconds * 1000;
                    if (delayMillis > 0) {
                        // The UI scheduler only times the retry. The rerun itself goes to
                        // SCAN_DEVICE_EXECUTOR and rechecks every device, not just this one.
                        DefaultUiScheduler.getInstance().schedule(
                                () -> SCAN_DEVICE_EXECUTOR.execute(
                                        () -> ensureHasNoFailedFirmwareUpdates()
                                ), delayMillis);
                    } else {
                        // Exactly zero remaining time also counts as failure, since only a
                        // positive delay reschedules.
                        JavaFXUtil.runLaterInJfxThread(() -> {
                            final Alert alert = UIUtil.createAlert(
                                    Alert.AlertType.WARNING,
                                    Optional.of(Messages.getString("MiniScanDeviceManager.FirmwareUpdateTitle")),
                                    format(Messages.getString("MiniScanDeviceManager.FirmwareUpdateError"), deviceModel, deviceSerial)
                            );
                            parent.showAlert(alert);
                        });
                        systemFlags.removePendingFirmwareUpdateVersion(deviceSerial);
                        systemFlags.removeFWVersionUpdateTimestamp(deviceSerial);
                    }
                }
            }
        }
    }

    public ScanningService getScanningService() {
        return scanningService;
    }

    public RegulatoryDomainSelection getRegulatoryDomainSelection() {
        return regulatoryDomainSelection;
    }

    public ScanningSystem getScanningSystem() {
        return scanningSystem;
    }

    public SurveyRecorder getSurveyRecorder() {
        return surveyRecorder;
    }

    public ScannerConfigurationController getScannerConfigurationController() {
        return scannerConfigurationController;
    }

    public GenericDeviceManager getSpectrumAnalyzerManager() {
        return spectrumAnalyzerManager;
    }

    public SpectrumAnalyzerConfigurationManager getSpectrumAnalyzerConfigurationManager() {
        return spectrumAnalyzerConfigurationManager;
    }

    public TimeSource getTimeSource() {
        return timeSource;
    }

    public Pane getPane() {
        return pane;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public SystemFlags getSystemFlags() {
        return systemFlags;
    }

    /**
     * Guarded so stop is only called on a recorder that is recording, which makes this a no-op
     * when idle.
     */
    public void stopSurveyRecording() {
        if (surveyRecorder.isRecording()) {
            surveyRecorder.stop();
        }
    }

    public DeviceConfiguration getDeviceConfiguration() {
        return deviceConfiguration;
    }

    /**
     * Recording is stopped first, even when no gateway is found. The result is the gateway's
     * exportLog outcome, or false when no gateway lists the device as connected.
     */
    public boolean getScanDeviceLog(ScanDevice scanDeviceToDownload, Path exportFile) {
        this.stopSurveyRecording();
        Optional<ClientGateway> clientGatewayOpt = this.getClientGatewayForScanDevice(scanDeviceToDownload);
        if (clientGatewayOpt.isPresent()) {
            ClientGateway clientGateway = clientGatewayOpt.get();
            return clientGateway.exportLog(scanDeviceToDownload, exportFile);
        }
        return false;
    }

    /**
     * Matches by membership in each gateway's connected devices. If several gateways list the
     * device, findAny may return any of them.
     */
    public Optional<ClientGateway> getClientGatewayForScanDevice(ScanDevice scanDeviceToDownload) {
        return scanningSystem.getClientGateways()
                .stream()
                .filter(clientGateway -> clientGateway.connectedScanDevices().contains(scanDeviceToDownload))
                .findAny();
    }

    public WindowContext getParentFrame() {
        return parent;
    }

}
