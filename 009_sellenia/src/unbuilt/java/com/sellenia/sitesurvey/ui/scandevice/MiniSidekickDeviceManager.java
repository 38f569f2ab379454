/*
 * Shows one compact panel per connected Sidekick device inside a right-aligned HBox, keeping a
 * model and a view for each device in two maps keyed by that device. The constructor registers a
 * listener on the Sidekick singleton. On each change in connection state, the listener moves to
 * the JavaFX thread and either adds the device's model and view, or removes them. It also reports
 * the connect or disconnect to analytics and, on connect, checks whether a firmware update
 * recorded in system flags has taken effect. Scans pushed into this sink go to every device model,
 * and the getters expose the application services taken from the constructor.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.commons.string.MessageFormatter;
import com.sellenia.esp2.packet.control.CtrlStorageInfoRespObject;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.brand.SoundPlayer;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.SidekickState;
import com.sellenia.sitesurvey.cloud.event.param.SidekickTaskParams;
import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scandevice.SidekickDevice;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.device.DeviceConfigurationPresenter;
import com.sellenia.sitesurvey.ui.miniview.MiniPendingScannersView;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.SidekickProtocolException;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.apache.commons.codec.digest.DigestUtils;

public class MiniSidekickDeviceManager implements ScanningSink {

    /**
     * Delay passed to the scheduler between analytics retries while battery level or storage usage
     * is still missing.
     */
    private static final int ANALYTICS_RETRY_INTERVAL = 5000;
    /**
     * Maximum number of reschedules, so a connect event is collected at most 13 times (the first
     * run plus 12 retries) before it is reported anyway.
     */
    private static final int ANALYTICS_RETRY_AMOUNT = 12;
    /**
     * Window after the recorded update timestamp in which a firmware version mismatch is still
     * treated as "update not applied yet" rather than as a failure.
     */
    private static final long MAX_DELAY_SECONDS = 60;

    /**
     * Both maps are HashMaps keyed by SidekickDevice, so they rely on its equals and hashCode.
     * They are written only from the constructor and from the listener's runLater block, both on
     * the JavaFX thread.
     */
    private final Map<SidekickDevice, MiniSidekickDeviceModel> modelsMap = new HashMap<>();
    private final Map<SidekickDevice, MiniSidekickDeviceView> viewsMap = new HashMap<>();
    private final Pane pane;
    private final WindowContext parent;
    private final ScanningService scanningService;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final ScanningSystem scanningSystem;
    private final SurveyRecorder surveyRecorder;
    private final ScannerConfigurationController scannerConfigurationController;
    private final TimeSource timeSource;
    private final UserSettings userSettings;
    private final SystemFlags systemFlags;
    private final DeviceConfigurationPresenter deviceConfiguration;
    private final ReportingHooks analyticsService;
    private final ViewOffsetManager viewOffsetManager;
    private final MiniPendingScannersView pendingScannersView;
    private final Consumer<MouseEvent> configurationInvokerClickedConsumer;

    /**
     * Tool name passed to every analytics call made in logSidekickEvent.
     */
    final String tool = AnalyticsToolUsage.ANALYZER_EVENT.getTypeAsString();

    public MiniSidekickDeviceManager(
            WindowContext parent,
            SiteSurveyApplication application,
            ScanningSystem scanningSystem,
            DeviceConfigurationPresenter deviceConfiguration,
            MiniPendingScannersView pendingScannersView,
            Consumer<MouseEvent> configurationInvokerClickedConsumer) {
        this.parent = parent;
        this.scanningService = application.getScanningService();
        this.regulatoryDomainSelection = application.getRegulatoryDomainSelection();
        this.scanningSystem = scanningSystem;
        this.surveyRecorder = application.getSurveyRecorder();
        this.scannerConfigurationController = scanningSystem.getScannerConfigurationController();
        this.timeSource = application.getTimeSource();
        this.userSettings = application.getUserSettings();
        this.systemFlags = application.getSystemFlags();
        this.deviceConfiguration = deviceConfiguration;
        this.analyticsService = application.getAnalyticsService();
        this.viewOffsetManager = application.getViewOffsetManager();
        this.pendingScannersView = pendingScannersView;
        this.configurationInvokerClickedConsumer = configurationInvokerClickedConsumer;

        HBox box = new HBox();
        box.setPadding(new Insets(0));
        box.setAlignment(Pos.CENTER_RIGHT);
        pane = box;
        // handle initially connected device
        SidekickDevice initialDevice = Sidekick.SIDEKICK.getDevice();
        if (initialDevice != null && Sidekick.SIDEKICK.isConnected()) {
            ensureHasModelAndView(initialDevice);
        }
        // handle connects and disconnects
        Sidekick.SIDEKICK.addStateChangeListener((oldState, newState) -> {
            // Only a flip of the connected flag matters; other state changes pass through without
            // effect.
            if (oldState.connected() != newState.connected()) {
                // The device is read on the listener's thread at the time of the change and
                // captured, so the later UI work uses that device even if the singleton has
                // changed by then.
                SidekickDevice changedDevice = Sidekick.SIDEKICK.getDevice();
                Platform.runLater(() -> {
                    if (newState.connected()) {
                        ensureHasModelAndView(changedDevice);
                        logSidekickEvent(analyticsService, SidekickState.CONNECTED, changedDevice);
                        ensureHasNoFailedFirmwareUpdates();
                    } else {
                        // The disconnect event is logged before the model and view are removed,
                        // while the device's information is still at hand.
                        logSidekickEvent(analyticsService, SidekickState.DISCONNECTED, changedDevice);
                        ensureHasNoMiniView(changedDevice);
                        SoundPlayer.playWarningSound(2);
                    }
                });
            }
        });
    }

    /**
     * Returns the first model whose device reports isAnySidekickDevice, or null if there is none.
     * With several matches, HashMap iteration order decides which one is returned.
     */
    public MiniSidekickDeviceModel getSidekickModel() {
        return modelsMap.entrySet().stream()
                .filter(deviceModelMap -> deviceModelMap.getKey().getInformation().isAnySidekickDevice())
                .map(Map.Entry::getValue).findFirst().orElse(null);
    }

    /**
     * Asks the device for its storage info and returns the used amount. It returns null when no
     * response comes back, when the response carries an error code, or when an IOException or
     * SidekickProtocolException is thrown (its stack trace is printed). The device argument is not
     * used; the query always goes to the Sidekick singleton.
     */
    Long getSidekickStorageUsed(SidekickDevice device) {
        Long storageUsed = null;
        try {
            CtrlStorageInfoRespObject storageInfoObject = Sidekick.SIDEKICK.sendStorageInfo();
            if (storageInfoObject != null && storageInfoObject.getErrorCode().isEmpty()) {
                storageUsed = storageInfoObject.getUsed().get();
            }
        } catch (IOException | SidekickProtocolException e) {
            e.printStackTrace();
        }
        return storageUsed;
    }

    /**
     * Builds one "sidekickState" analytics record and sends it through onWarning, onTask and
     * onInfo. For CONNECTED, it first tries to add battery level and storage usage, rescheduling
     * itself on the JavaFX scheduler until both are found or the retries run out. For
     * DISCONNECTED, it sends at once.
     */
    private void logSidekickEvent(ReportingHooks analyticsService, SidekickState state, SidekickDevice device) {

        final SidekickTaskParams.Builder builder = new SidekickTaskParams.Builder()
                .firmwareVersion(device.getInformation().getFirmware())
                .timeStamp(Calendar.getInstance().getTimeInMillis())
                .sidekickId(DigestUtils.sha1Hex(device.getInformation().getSerial()))
                .sidekickModel(device.getInformation().getModel())
                .value(state.toString())
                .type("sidekickState");

        // These flags and the counter live outside the anonymous Runnable so that their state
        // carries over between rescheduled runs. Each field is set on the builder only once.
        final AtomicBoolean batteryLevelSet = new AtomicBoolean(false);
        final AtomicBoolean deviceStorageSet = new AtomicBoolean(false);
        final AtomicInteger retries = new AtomicInteger(0);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (state.equals(SidekickState.CONNECTED)) {
                    if (!batteryLevelSet.get() && device.batteryPercentageProperty().get().isPresent()) {
                        builder.batteryLevel(device.batteryPercentageProperty().get());
                        batteryLevelSet.set(true);
                    }

                    if (!deviceStorageSet.get()) {
                        Long storageUsed = getSidekickStorageUsed(device);
                        if (storageUsed != null) {
                            builder.storageUsed(storageUsed);
                            deviceStorageSet.set(true);
                        }
                    }
                    // Example: the battery level is known but storage never answers. The counter
                    // then rises from 0 to 12 over 12 reschedules, and on the 13th run the check
                    // fails and the record is sent without storage usage.
                    if (retries.get() < ANALYTICS_RETRY_AMOUNT &&
                            (!batteryLevelSet.get() || !deviceStorageSet.get())) {

                        retries.set(retries.get() + 1);
                        DefaultUiScheduler.getJfxInstance().schedule(this, ANALYTICS_RETRY_INTERVAL);
                        return;
                    }
                }

                analyticsService.onWarning(tool);
                SidekickTaskParams taskParams = builder.build();
                analyticsService.onTask(tool, null, taskParams);
                analyticsService.onInfo(tool);
            }
        };
        // The first attempt runs synchronously on the caller's thread, which is the JavaFX thread
        // when called from the listener.
        runnable.run();
    }

    @Override
    public void push(Scanning scanning) {
        for (MiniSidekickDeviceModel model : modelsMap.values()) {
            model.forwardScanning(scanning);
        }
    }

    /**
     * Creates the model and view only if the device has no view yet, so a repeated connect for the
     * same device adds no second panel. The model is given this manager, and the view's pane is
     * appended to the HBox.
     */
    private void ensureHasModelAndView(SidekickDevice device) {
        if (!viewsMap.containsKey(device)) {
            MiniSidekickDeviceModel model = new MiniSidekickDeviceModel(this, device);
            modelsMap.put(device, model);
            MiniSidekickDeviceView view = new MiniSidekickDeviceView(
                    parent,
                    modelsMap.get(device),
                    pendingScannersView,
                    configurationInvokerClickedConsumer,
                    viewOffsetManager);
            viewsMap.put(device, view);
            pane.getChildren().add(view.getPane());

            SidekickDeviceInformation info = device.getInformation();
            // For Sidekick devices, the serial is sent through onAction and the firmware string
            // through onError, on every first creation of a panel for that device.
            if (info.isAnySidekickDevice()) {
                analyticsService.onAction(info.getSerial());
                analyticsService.onError(info.getFirmware());
            }
        }
    }

    /**
     * Removes the model and view independently, so the method also works if only one of the two
     * exists. The model is destroyed before its view's pane leaves the HBox.
     */
    private void ensureHasNoMiniView(SidekickDevice device) {
        MiniSidekickDeviceModel model = modelsMap.remove(device);
        if (model != null) {
            model.destroy();
        }
        MiniSidekickDeviceView view = viewsMap.remove(device);
        if (view != null) {
            pane.getChildren().remove(view.getPane());
        }
    }

    /**
     * Checks a firmware update recorded for this serial in system flags. If the running firmware
     * equals the pending version, it shows a success alert and clears both flags. Otherwise it
     * waits out the rest of the 60-second window by rescheduling itself, and when the window has
     * passed it shows a failure alert and clears both flags. Nothing happens when no update is
     * pending or no device is connected.
     */
    private void ensureHasNoFailedFirmwareUpdates() {
        if (Sidekick.SIDEKICK.isConnected()) {
            SidekickDevice sidekick = Sidekick.SIDEKICK.getDevice();
            String serialNumber = sidekick.getInformation().getSerial();
            String firmwareVersion = sidekick.getInformation().getFirmware();
            String model = sidekick.getInformation().getModel();
            Optional<Version> pendingVersion = systemFlags.getPendingFirmwareUpdateVersion(serialNumber);
            if (pendingVersion.isPresent()) {
                if (pendingVersion.get().getVersionNumber().equals(sidekick.getInformation().getFirmware())) {
                    JavaFXUtil.runLaterInJfxThread(() ->
                    {
                        ContextAlert alert = AlertUtil.createAlert(
                                Alert.AlertType.INFORMATION,
                                Optional.of(Messages.getString("MiniScanDeviceManager.FirmwareUpdateTitle")),
                                MessageFormatter.format(Messages.getString("MiniScanDeviceManager.FirmwareUpdateSuccess"), firmwareVersion)
                        );
                        parent.showAlert(alert);
                    });
                    systemFlags.removePendingFirmwareUpdateVersion(serialNumber);
                    systemFlags.removeFWVersionUpdateTimestamp(serialNumber);
                } else {
                    long timeSinceUpdateTimestamp = systemFlags.getFWVersionUpdateTimestamp(serialNumber);
                    // The stored timestamp is compared with epoch seconds. Example: it was
                    // recorded 20 s ago, so delaySeconds = 60 − 20 = 40 and delay = 40000, and the
                    // check runs again later. At 75 s, delaySeconds = −15, so the failure alert is
                    // shown.
                    long delaySeconds = MAX_DELAY_SECONDS - (Instant.now().getEpochSecond() - timeSinceUpdateTimestamp);
                    long delay = delaySeconds * 1000;
                    if (delay > 0) {
                        // Each rerun re-reads the singleton, so if the device has disconnected in
                        // the meantime, the check stops without alerting and the flags stay set.
                        DefaultUiScheduler.getInstance().schedule(() -> ensureHasNoFailedFirmwareUpdates(), delay);
                    } else {
                        JavaFXUtil.runLaterInJfxThread(() ->
                        {
                            ContextAlert alert = AlertUtil.createAlert(
                                    Alert.AlertType.WARNING,
                                    Optional.of(Messages.getString("MiniScanDeviceManager.FirmwareUpdateTitle")),
                                    MessageFormatter.format(Messages.getString("MiniScanDeviceManager.FirmwareUpdateError"), model, serialNumber));
                            parent.showAlert(alert);
                        });
                        // The flags are cleared right after the alert is queued, not after it is
                        // shown, so the same pending update cannot trigger a second alert.
                        systemFlags.removePendingFirmwareUpdateVersion(serialNumber);
                        systemFlags.removeFWVersionUpdateTimestamp(serialNumber);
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
     * Stops the recorder only when it is recording, so calling this while idle does nothing.
     */
    public void stopSurveyRecording() {
        if (surveyRecorder.isRecording()) {
            surveyRecorder.stop();
        }
    }

    /**
     * Recording is stopped before the export begins, and the boolean returned is the result of the
     * Sidekick's exportLog for the given path.
     */
    public boolean getScanDeviceLog(Path path) {
        stopSurveyRecording();
        return Sidekick.SIDEKICK.exportLog(path);
    }

    public WindowContext getParentFrame() {
        return parent;
    }
}
