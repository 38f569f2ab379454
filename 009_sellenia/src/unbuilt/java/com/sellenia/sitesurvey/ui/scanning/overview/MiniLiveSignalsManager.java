/*
 * Maintains a horizontal strip of per-adapter signal indicators that is fed by incoming scannings,
 * and reacts when adapters connect or disconnect. push takes each Scanning and creates a
 * MiniLiveSignalsModel for an adapter the first time it is seen, or marks the adapter as ignored
 * when its card scanner carries scan-device information. It then places the model's indication
 * into orderedIndicators and the HBox, sorted by lowest scanned channel. orderedIndicators is
 * changed on the calling thread, while changes to the pane's children are posted to the JavaFX
 * thread. Listeners registered in the constructor stop recording, post notifications, flag dead
 * adapters and later drop the views of adapters that are no longer active.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

import com.sellenia.client.esp.Sidekick;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.SoundPlayer;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.scandevice.SidekickDevice;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.device.DeviceConfigurationPresenter;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.util.essNotifications.NotificationType;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannelSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.slf4j.LoggerFactory;

public class MiniLiveSignalsManager implements ScanningSink {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(MiniLiveSignalsManager.class);

    /**
     * Delay in milliseconds (15 * 1000 = 15000) between a card scanner being removed and
     * removeDisconnectedDevicesViews running.
     */
    private static final int DEVICE_DISCONNECTED_WARNING = 15 * 1000;

    private final ScanningService scanningService;
    private final ScanningSystem scanningSystem;
    private final SurveyRecorder surveyRecorder;

    private final ScannerConfigurationController scannerConfigurationController;
    private final DeviceConfigurationPresenter deviceConfiguration;
    /**
     * One model per adapter MAC, created lazily in push; entries are removed together with the
     * adapter's indicator.
     */
    private final Map<MACAddress, MiniLiveSignalsModel> modelMap =
            new HashMap<>();
    /**
     * Indicators in display order, ascending by lowest scanned channel number; position i here is
     * meant to match child i of pane once the posted JavaFX updates have run.
     */
    private final List<MiniLiveSignalsIndication> orderedIndicators =
            new LinkedList<>();
    private final RegulatoryDomainSelection regulatoryDomainSelection;

    /**
     * Wall-clock time of the last scanning pushed for each MAC, written from push through a
     * synchronized wrapper.
     */
    private final Map<MACAddress, Long> latestScanningTimestamps =
            Collections.synchronizedMap(new HashMap<>());
    /**
     * MACs whose card scanner had scan-device information when first matched in push; entries are
     * only ever added, so such an adapter's scannings keep being dropped.
     */
    private final Set<MACAddress> ignoredScanners = new HashSet<>();

    private final HBox pane;

    public MiniLiveSignalsManager(ScanningService scanningService,
                                  RegulatoryDomainSelection regulatoryDomainSelection,
                                  ScanningSystem scanningSystem,
                                  SurveyRecorder surveyRecorder,
                                  ScannerConfigurationController scannerConfigurationController,
                                  EssNotificationService essNotificationService,
                                  DeviceConfigurationPresenter deviceConfiguration) {
        this.scanningService = scanningService;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.scanningSystem = scanningSystem;
        this.surveyRecorder = surveyRecorder;

        this.scannerConfigurationController = scannerConfigurationController;
        this.deviceConfiguration = deviceConfiguration;

        this.pane = new HBox();
        this.pane.setPadding(new Insets(0));
        this.pane.setAlignment(Pos.CENTER_RIGHT);
        this.pane.setSpacing(5);

        // Acts only when the connected flag actually flips. Recording is stopped first; on
        // disconnect the notification is SURVEY_STOPPED with an extra line if a recording was
        // running, otherwise ERROR; on connect a plain "added" notification is posted.
        Sidekick.SIDEKICK.addStateChangeListener((oldState, newState) -> {
            if (oldState.connected() != newState.connected()) {
                boolean needToShowSurveyStoppedMessage = false;
                if (surveyRecorder.isRecording()) {
                    needToShowSurveyStoppedMessage = true;
                    // The flag is set before the stop is queued, because the stop itself runs
                    // later on the JavaFX thread inside an atomic operation.
                    JavaFXUtil.runLaterInJfxThread(() -> AtomicOperation.execute(surveyRecorder::stop));
                }
                SidekickDevice sidekickDevice = Sidekick.SIDEKICK.getDevice();
                if (!newState.connected()) {
                    if (needToShowSurveyStoppedMessage) {
                        essNotificationService.addNotification(new EssNotificationBuilder(
                                Messages.getString("EssNotifications.AdapterDisconnectedTitle"),
                                sidekickDevice.getDisplayName() + "\n" + Messages.getString("EssNotifications.SurveyHasBeenStopped"))
                                .setNotificationType(NotificationType.SURVEY_STOPPED)
                                .createEssNotification());
                    } else {
                        essNotificationService.addNotification(new EssNotificationBuilder(
                                Messages.getString("EssNotifications.AdapterDisconnectedTitle"),
                                sidekickDevice.getDisplayName())
                                .setNotificationType(NotificationType.ERROR)
                                .createEssNotification());
                    }
                } else {
                    essNotificationService.addNotification(new EssNotificationBuilder(
                            Messages.getString("EssNotifications.AdapterAddedTitle"),
                            sidekickDevice.getDisplayName())
                            .createEssNotification());
                }
            }
        });

        // Only card scanners without scan-device information are handled here, the same ones push
        // builds models for.
        scanningSystem.addAnyCardScannersRemovedListener(scanner -> {
            if (scanner.getScanDeviceInformation().isPresent()) {
                return;
            }
            if (surveyRecorder.isRecording()) {
                JavaFXUtil.runLaterInJfxThread(() -> AtomicOperation.execute(surveyRecorder::stop));
                essNotificationService.addNotification(new EssNotificationBuilder(
                        Messages.getString("EssNotifications.AdapterDisconnectedTitle"),
                        scanner.getScanningUnit().getFormattedDeviceName() + "\n" +
                                Messages.getString("EssNotifications.SurveyHasBeenStopped"))
                        .setNotificationType(NotificationType.SURVEY_STOPPED)
                        .createEssNotification());
                LoggerFactory.getLogger(MiniLiveSignalsManager.class).error(
                        Messages.getString("MiniLiveSignalsManager.DeviceDisconnectedMessage"));
            } else {
                essNotificationService.addNotification(new EssNotificationBuilder(
                        Messages.getString("EssNotifications.AdapterDisconnectedTitle"),
                        scanner.getScanningUnit().getFormattedDeviceName())
                        .setNotificationType(NotificationType.ERROR)
                        .createEssNotification());
            }

            // The warning sound is played only when FeatureManager does not report itself
            // disabled.
            if (!FeatureManager.getInstance().isDisabled()) {
                SoundPlayer.playWarningSound(2);
            }
            // Marks dead indicators right away, so the user sees the disconnected state during the
            // delay before the views are removed.
            showWarningForInactiveDevices();
            // After DEVICE_DISCONNECTED_WARNING, every indicator whose adapter is still not an
            // active USB adapter is removed; an adapter that reconnects within that window keeps
            // its view.
            DefaultUiScheduler.getInstance().schedule("MiniScanningOverviewManager.DevicesUpdated",
                    this::removeDisconnectedDevicesViews, DEVICE_DISCONNECTED_WARNING);
        });

        // A newly added card scanner without scan-device information triggers an "added"
        // notification and stops any running recording.
        scanningSystem.addAnyCardScannersAddedListener(scanner -> {
            if (scanner.getScanDeviceInformation().isPresent()) {
                return;
            }
            essNotificationService.addNotification(new EssNotificationBuilder(
                    Messages.getString("EssNotifications.AdapterAddedTitle"),
                    scanner.getScanningUnit().getFormattedDeviceName())
                    .createEssNotification());
            if (surveyRecorder.isRecording()) {
                surveyRecorder.stop();
            }
        });

        // On every change to the available scanners, views are dropped for adapters that are
        // inactive but still listed by a client gateway.
        scanningSystem.getAvailableScanners().addUpdateListener(
                this::removeInactiveDevicesViews);
    }

    /**
     * Removes indicators whose adapter is not an active USB adapter yet is still presented by some
     * client gateway; an adapter that no gateway presents keeps its view here.
     */
    private void removeInactiveDevicesViews() {
        boolean layoutNeedsUpdate = false;
        for (int idx = 0; idx < orderedIndicators.size(); ++idx) {
            MiniLiveSignalsIndication indicator = orderedIndicators.get(idx);
            MACAddress indicatorMAC = indicator.getModel().getScanningUnit().getMacAddress();
            boolean indicatorIsActive = scanningSystem.getAvailableScanners().isActiveUsbAdapter(indicatorMAC);
            boolean presented = isDevicePresented(indicatorMAC);
            if (!indicatorIsActive && presented) {
                // The list entry goes at once, while the pane child is removed later on the JavaFX
                // thread.
                orderedIndicators.remove(idx);
                removeFromPanelWithIndex(idx, indicator);
                modelMap.remove(indicatorMAC);
                // Stepping back keeps the element that shifted into idx from being skipped.
                --idx;
                layoutNeedsUpdate = true;
            }
        }
        if (layoutNeedsUpdate) {
            updateLayout();
        }
    }

    /**
     * Unlike removeInactiveDevicesViews, this drops every inactive adapter's indicator whether or
     * not a gateway still presents it.
     */
    private void removeDisconnectedDevicesViews() {
        boolean layoutNeedsUpdate = false;
        for (int idx = 0; idx < orderedIndicators.size(); ++idx) {
            MiniLiveSignalsIndication indicator = orderedIndicators.get(idx);
            MACAddress indicatorMAC = indicator.getModel().getScanningUnit().getMacAddress();
            //remove view if device is disconnected for more than 15 seconds
            boolean indicatorIsActive = scanningSystem.getAvailableScanners().isActiveUsbAdapter(indicatorMAC);
            if (!indicatorIsActive) {
                orderedIndicators.remove(idx);
                removeFromPanelWithIndex(idx, indicator);
                modelMap.remove(indicatorMAC);
                --idx;
                layoutNeedsUpdate = true;
            }
        }
        if (layoutNeedsUpdate) {
            updateLayout();
        }
    }

    /**
     * Asks the parent to lay out again; does nothing while the pane is not attached to a scene
     * graph.
     */
    private void updateLayout() {
        Parent parent = pane.getParent();
        if (null != parent) {
            parent.layout();
        }
    }

    /**
     * Detaches the first indicator for mac from both the list and the pane and returns it so push
     * can reuse it; returns null when the adapter has no indicator.
     */
    private MiniLiveSignalsIndication removeViewFor(MACAddress mac) {
        for (int idx = 0; idx < orderedIndicators.size(); ++idx) {
            MiniLiveSignalsIndication indicator = orderedIndicators.get(idx);
            if (indicator.getModel().getScanningUnit().getMacAddress().equals(mac)) {
                removeFromPanelWithIndex(idx, indicator);
                return orderedIndicators.remove(idx);
            }
        }
        return null;
    }

    /**
     * Removal matches the indicator's box node itself rather than a child position, and runs on
     * the JavaFX thread.
     */
    private void removeFromPanelWithIndex(int idx, MiniLiveSignalsIndication indicator) {
        JavaFXUtil.runLaterInJfxThread(() -> pane.getChildren()
                .remove(indicator.getIndicationBox()));
    }


    @Override
    public void push(Scanning scanning) {
        // Entry point for each scanning: it skips ignored adapters, builds a model on first sight,
        // repositions the view when the channel set changes and then hands the scanning to the
        // model.
        final ScanningUnit scanningUnit = scanning.getScanningUnit();
        final MACAddress scanningUnitMAC = scanningUnit.getMacAddress();

        if (ignoredScanners.contains(scanningUnitMAC)) {
            return;
        }
        LOGGER.debug("Device " + scanningUnitMAC.toString() + " Received a scanning");
        MiniLiveSignalsModel model = modelMap.get(scanningUnitMAC);
        // The timestamp is recorded even when no model ends up being created for this scanning.
        latestScanningTimestamps.put(scanningUnitMAC, System.currentTimeMillis());

        // With no recent configuration for this unit, the channel set falls back to
        // UnknownChannelSet.
        ScanningConfiguration scanningConfiguration =
                scanningService.getRecentScanningConfigurations().get(scanningUnit);
        ChannelSet scanningChannels = (scanningConfiguration == null)
                ? UnknownChannelSet.getInstance()
                : scanningConfiguration.getChannels();
        boolean newModelNeeded = (model == null);
        // The available card scanners are searched for one with an equal scanning unit; if none
        // matches, model stays null and the scanning is dropped, and the next scanning tries
        // again.
        if (newModelNeeded) {
            for (CardScanner scanner : scanningSystem.getAvailableScanners().getCardScanners()) {
                if (scanningUnit.equals(scanner.getScanningUnit())) {
                    CardScanner matchingScanner = scanner;
                    if (scanner.getScanDeviceInformation().isPresent()) {
                        // An adapter with scan-device information is ignored permanently and never
                        // gets a model.
                        ignoredScanners.add(scanningUnitMAC);
                    } else {
                        model = new MiniLiveSignalsModel(scanningSystem,
                                regulatoryDomainSelection,
                                surveyRecorder,
                                scanningUnit,
                                matchingScanner,
                                scannerConfigurationController,
                                deviceConfiguration);
                        modelMap.put(scanningUnitMAC, model);
                    }
                    break;
                }
            }
        }
        if (model != null) {
            // The view is repositioned only for a new model or when the channel set differs from
            // the one stored by the previous push.
            if (!newModelNeeded && model.channelSetProperty()
                    .get()
                    .equals(scanningChannels)) {
                // Scanning for same channels as last time, no
                // need to change the view location.
            } else {
                MiniLiveSignalsIndication miniLiveSignalsIndication =
                        removeViewFor(scanningUnitMAC);
                if (null == miniLiveSignalsIndication) {
                    miniLiveSignalsIndication = model.createView();
                }
                // New channel set, better get new view location.
                int newIndex = 0;
                while (newIndex < orderedIndicators.size()) {
                    ObjectProperty<ChannelSet> rowProperty =
                            orderedIndicators.get(newIndex).getModel().channelSetProperty();
                    // The adapter's own indicator was removed above, so it is never compared
                    // against itself.
                    ChannelSet rowChannels = rowProperty.get();
                    int rowLowest = (rowChannels.size() > 0)
                            ? rowChannels.lowest().getPrimaryNumber()
                            : 1000;
                    int newLowest = (scanningChannels.size() > 0)
                            ? scanningChannels.lowest().getPrimaryNumber()
                            : 1000;
                    if (newLowest < rowLowest) {
                        break;
                    }
                    ++newIndex;
                }
                // Effectively final copies so the values can be captured by the posted lambda.
                final MiniLiveSignalsIndication miniLiveSignalsIndication2 = miniLiveSignalsIndication;
                final int newIndex2 = newIndex;
                JavaFXUtil.runLaterInJfxThread(() -> pane.getChildren()
                        .add(newIndex2, miniLiveSignalsIndication2.getIndicationBox()));
                // The list is updated immediately and the pane child is added later at the same
                // index.
                orderedIndicators.add(newIndex, miniLiveSignalsIndication);
                updateLayout();
            }
            // Stored after positioning so the next push compares against this channel set.
            model.channelSetProperty()
                    .set(scanningChannels);
            model.newScanning(scanning);
        }
    }

    public Pane getPane() {
        return pane;
    }

    /**
     * Flags indicators whose adapter is neither an active USB adapter nor presented by any client
     * gateway; these are the ones removeInactiveDevicesViews leaves in place.
     */
    private void showWarningForInactiveDevices() {
        for (int idx = 0; idx < orderedIndicators.size(); ++idx) {
            MiniLiveSignalsIndication indicator = orderedIndicators.get(idx);
            MACAddress indicatorMAC = indicator.getModel().getScanningUnit().getMacAddress();
            boolean indicatorIsActive = scanningSystem.getAvailableScanners().isActiveUsbAdapter(indicatorMAC);
            boolean presented = isDevicePresented(indicatorMAC);
            if (!indicatorIsActive && !presented) {
                indicator.setDisconnectedState();
            }
        }
    }

    /**
     * Collects the scanner lists of all client gateways and takes the first scanner with this MAC,
     * then checks again that some gateway list contains that scanner; the result is true only when
     * a matching scanner is found in both passes.
     */
    private boolean isDevicePresented(MACAddress indicatorMAC) {
        List<CardScanner> scanners = new ArrayList<>();
        scanningSystem.getClientGateways().forEach(clientGateway -> {
            scanners.addAll(clientGateway.getScannerList());
        });

        CardScanner presentedScanner = scanners.stream()
                .filter(s -> s.getScanningUnit().getMacAddress().equals(indicatorMAC))
                .findFirst()
                .orElse(null);

        if (presentedScanner == null) {
            return false;
        } else {
            AtomicBoolean availableGlobally = new AtomicBoolean(false);
            scanningSystem.getClientGateways().forEach(clientGateway -> {
                        if (clientGateway.getScannerList().contains(presentedScanner)) {
                            availableGlobally.set(true);
                        }
                    }
            );
            return availableGlobally.get();
        }
    }
}
