/*
 * Keeps a horizontal row of live signal views, one for each scanning unit MAC, fed by the
 * scannings pushed to it as a ScanningSink. On the first scanning of a card scanner, push creates
 * a model and a view. It re-inserts the view whenever the unit's channel set changes, so views
 * stay sorted by their lowest primary channel. The listener and task classes registered in the
 * constructor call back into package-private methods. These grey out or remove the views of
 * adapters that have disconnected or, for ELP and unknown units, stopped scanning. A view dropped
 * for good is removed from modelMap and orderedIndicators, and its node is removed from the pane
 * on the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

import com.sellenia.client.ClientGateway;
import com.sellenia.client.ScanningInterface;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.scandevice.ActiveScanDevices;
import com.sellenia.sitesurvey.scanner.ActiveScanners;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.ScanningUnitClass;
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

import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.apache.log4j.Logger;

public class MiniLiveSignalsManager implements ScanningSink {

    private static final Logger LOGGER = Logger.getLogger(MiniLiveSignalsManager.class);

    /**
     * Scheduler delay before ELP views are checked for expiry. CardScannerRemovedListener uses the
     * same 15_000 figure for its own delayed removal.
     */
    private static final int DEVICE_DISCONNECTED_WARNING = 15_000;

    private final ScanningService scanningService;
    private final ScanningSystem scanningSystem;
    private final SurveyRecorder surveyRecorder;
    private final ScannerConfigurationController scannerConfigurationController;
    private final ActiveScanDevices activeScanDevices;
    /**
     * One model per MAC. push adds an entry together with its view, and the removal methods drop
     * both together.
     */
    private final Map<MACAddress, MiniLiveSignalsModel> modelMap = new HashMap<>();
    /**
     * Views in display order. Indexes into this list are also used as insertion indexes into the
     * pane's children, so both must hold the same sequence.
     */
    private final List<MiniLiveSignalsIndication> orderedIndicators = new LinkedList<>();
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    /**
     * Nanosecond time of the latest scanning for each MAC, written by push. removeElpExipredViews
     * removes each entry it checks, so every expiry check sees only scannings that arrived since
     * the previous check.
     */
    private final Map<MACAddress, Long> latestScanningTimestamps = Collections.synchronizedMap(new HashMap<>());
    /**
     * MACs of scanners that carry scan-device information. push returns at once for these, before
     * any timestamp is recorded.
     */
    private final Set<MACAddress> ignoredScanners = new HashSet<>();
    private final Pane pane;

    public MiniLiveSignalsManager(ScanningService scanningService,
                                  RegulatoryDomainSelection regulatoryDomainSelection, ActiveScanners activeScanners,
                                  ScanningSystem scanningSystem, SurveyRecorder surveyRecorder,
                                  ScannerConfigurationController scannerConfigurationController,
                                  EssNotificationService essNotificationService, ActiveScanDevices activeScanDevices) {
        this.scanningService = scanningService;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.scanningSystem = scanningSystem;
        this.surveyRecorder = surveyRecorder;
        this.scannerConfigurationController = scannerConfigurationController;
        this.activeScanDevices = activeScanDevices;
        // After this registration, each ELP device change calls elpScannersUpdated, which
        // schedules an expiry check.
        scanningSystem.getActiveScanners().getElpScanner().addDevicesChangedListener(new ElpScannersListener(this));

        HBox signals = new HBox();
        signals.setPadding(new Insets(0, 0, 0, 0));
        signals.setSpacing(1);
        pane = signals;

        // This listener only issues notifications and stops recording for scan device changes; it
        // does not touch the views.
        activeScanDevices.getScanDevices().addListener(new ScanDevicesListener(this, surveyRecorder, essNotificationService));

        scanningSystem.addCardScannerRemovedListener(new CardScannerRemovedListener(this, surveyRecorder, essNotificationService));
        scanningSystem.addCardScannerAddedListener(new CardScannerAddedListener(this, essNotificationService, surveyRecorder));
        // Updates from the active scanner set remove views of adapters that are no longer active
        // but are still listed by a gateway.
        scanningSystem.getActiveScanners().addUpdateListener(new ActiveScannersUpdateListener(this));

        // Schedules an initial expiry check even though no ELP change has happened yet.
        elpScannersUpdated();
    }

    /**
     * Queues ElpExpiredViewsTask under a fixed key to run after DEVICE_DISCONNECTED_WARNING. The
     * task then calls removeElpExipredViews.
     */
    void elpScannersUpdated() {
        DefaultUiScheduler.getInstance().schedule("MiniScanningOverviewManager.ScannersUpdated",
                new ElpExpiredViewsTask(this),
                DEVICE_DISCONNECTED_WARNING);
    }

    /**
     * Removes ELP and unknown-class views whose last scanning is missing or more than 10_000 ms
     * old. Example: a scanning 12 s ago gives timeElapsed 12_000, so the view goes. A scanning 4 s
     * ago keeps the view, but its timestamp is still removed. Unless another scanning arrives
     * before the next check, timeElapsed is then -1 and the view is removed.
     */
    void removeElpExipredViews() {
        boolean removed = false;
        for (int i = 0; i < orderedIndicators.size(); i++) {
            MiniLiveSignalsIndication miniLiveSignalsView = orderedIndicators.get(i);
            ScanningUnit scanningUnit = miniLiveSignalsView.getModel().getScanningUnit();
            if (scanningUnit.getScanningUnitClass().equals(ScanningUnitClass.ELP)
                    || scanningUnit.getScanningUnitClass().equals(ScanningUnitClass.UNKNOWN)) {
                final MACAddress macAddress = scanningUnit.getMacAddress();
                // remove rather than get, so the timestamp is used up by this check.
                Long timeStamp = latestScanningTimestamps.remove(macAddress);
                long timeElapsed = -1;
                if (timeStamp != null) {
                    timeElapsed = (System.nanoTime() - timeStamp) / 1_000_000;
                }
                LOGGER.debug("Device " + macAddress.toString() + " time since last scanning: " + timeElapsed + " ms");
                // -1 means no scanning was pushed for this MAC since the previous check, or ever.
                if (timeElapsed == -1 || timeElapsed > 10_000) {
                    orderedIndicators.remove(i);
                    JavaFXUtil.runLaterInJfxThread(() -> pane.getChildren().remove(miniLiveSignalsView.getIndicationPane()));
                    modelMap.remove(macAddress);
                    // Step back after a removal so the element that shifted into index i is not
                    // skipped. The other removal loops do the same.
                    i--;
                    removed = true;
                }
            }
        }
        if (removed) {
            updateLayout();
        }
    }

    /**
     * Removes views whose MAC is not an active USB adapter yet is still listed by some client
     * gateway. Views of adapters missing from every gateway are left for
     * showWarningForInactiveDevices and the delayed removeDisconnectedDevicesViews.
     */
    void removeInactiveDevicesViews() {
        boolean removed = false;
        for (int i = 0; i < orderedIndicators.size(); i++) {
            MiniLiveSignalsIndication miniLiveSignalsView = orderedIndicators.get(i);
            MACAddress macAddress = miniLiveSignalsView.getModel().getScanningUnit().getMacAddress();
            if (!scanningSystem.getActiveScanners().isActiveUsbAdapter(macAddress) && isDevicePresented(macAddress)) {
                orderedIndicators.remove(i);
                removeFromPanelWithIndex(i, miniLiveSignalsView);
                modelMap.remove(macAddress);
                i--;
                removed = true;
            }
        }
        if (removed) {
            updateLayout();
        }
    }

    /**
     * Runs after the delay following a card scanner removal. It drops every view whose MAC is not
     * an active USB adapter, whether or not a gateway lists it, including views greyed out by
     * showWarningForInactiveDevices.
     */
    void removeDisconnectedDevicesViews() {
        boolean removed = false;
        for (int i = 0; i < orderedIndicators.size(); i++) {
            MiniLiveSignalsIndication miniLiveSignalsView = orderedIndicators.get(i);
            MACAddress macAddress = miniLiveSignalsView.getModel().getScanningUnit().getMacAddress();
            if (!scanningSystem.getActiveScanners().isActiveUsbAdapter(macAddress)) {
                orderedIndicators.remove(i);
                removeFromPanelWithIndex(i, miniLiveSignalsView);
                modelMap.remove(macAddress);
                i--;
                removed = true;
            }
        }
        if (removed) {
            updateLayout();
        }
    }

    /**
     * Asks the pane's parent to lay out again at once. Does nothing while the pane has no parent.
     */
    private void updateLayout() {
        Parent parent = pane.getParent();
        if (null != parent) {
            parent.layout();
        }
    }

    /**
     * Takes the view for macAddress out of the list, queues removal of its node, and returns the
     * view for reuse. Returns null when no view has that MAC. modelMap is left unchanged because
     * push re-inserts the view.
     */
    private MiniLiveSignalsIndication removeViewFor(MACAddress macAddress) {
        for (int i = 0; i < orderedIndicators.size(); i++) {
            MiniLiveSignalsIndication miniLiveSignalsView = orderedIndicators.get(i);
            if (miniLiveSignalsView.getModel().getScanningUnit().getMacAddress().equals(macAddress)) {
                removeFromPanelWithIndex(i, miniLiveSignalsView);
                return orderedIndicators.remove(i);
            }
        }
        return null;
    }

    /**
     * Queues removal of the view's node from the pane's children on the JavaFX thread.
     */
    private void removeFromPanelWithIndex(final int i, final MiniLiveSignalsIndication miniLiveSignalsView) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            pane.getChildren().remove(miniLiveSignalsView.getIndicationPane());
        });
    }

    /**
     * Handles every scanning. It records the scanning's time and takes the channel set from the
     * scanning service's latest configuration for this unit. On a card scanner's first scanning it
     * creates a model and view, and it moves the view when the channel set changes. Finally it
     * hands the scanning to the model.
     */
    @Override
    public void push(Scanning scanning) {
        ScanningUnit scanningUnit = scanning.getScanningUnit();
        MACAddress macAddress = scanningUnit.getMacAddress();
        if (ignoredScanners.contains(macAddress)) {
            return;
        }
        LOGGER.debug("Device " + macAddress.toString() + " Received a scanning");
        MiniLiveSignalsModel model = modelMap.get(macAddress);
        // The timestamp is stored before the scanner checks, so a MAC with no matching card
        // scanner still refreshes its expiry time.
        latestScanningTimestamps.put(macAddress, System.nanoTime());
        Map<ScanningUnit, ScanningConfiguration> recentScanningConfigurations = scanningService.getRecentScanningConfigurations();
        ScanningConfiguration configuration = recentScanningConfigurations.get(scanningUnit);
        // With no known configuration for this unit, the model gets UnknownChannelSet, so it
        // always has a channel set.
        ChannelSet channels = (configuration == null) ? UnknownChannelSet.getInstance() : configuration.getChannels();
        boolean isNew = (model == null);
        if (isNew) {
            CardScanner correspondingScanner = null;
            for (CardScanner scanner : scanningSystem.getActiveScanners().getCardScanners()) {
                if (scanningUnit.equals(scanner.getScanningInterface().getScanningUnit())) {
                    correspondingScanner = scanner;
                    break;
                }
            }
            // A scanning from a unit that matches no active card scanner is dropped without
            // creating a model. A later scanning repeats the lookup.
            if (correspondingScanner == null) {
                return;
            }
            if (correspondingScanner.getScanDeviceInformation().isPresent()) {
                // Scanners backed by a scan device get no view here
                ignoredScanners.add(macAddress);
                return;
            }
            model = new MiniLiveSignalsModel(regulatoryDomainSelection, surveyRecorder, scanningUnit,
                    correspondingScanner, scannerConfigurationController);
            modelMap.put(macAddress, model);
        }

        if (model != null) {
            // This compares against the model's previous channel set; the new set is stored only
            // after the view is placed.
            if (isNew || !model.channelSetProperty().get().equals(channels)) {
                // An existing view is taken out first. The sort loop below then never compares it
                // with itself, and it is re-added rather than duplicated.
                MiniLiveSignalsIndication orderedView = removeViewFor(macAddress);
                if (orderedView == null) {
                    orderedView = model.createView();
                }
                // Views are ordered by lowest primary channel; empty channel sets sort last
                int i = 0;
                while (i < orderedIndicators.size()) {
                    ChannelSet indicatorChannels = orderedIndicators.get(i).getModel().channelSetProperty().get();
                    // Example: existing views have lowest channels 1 and 6, plus one with no
                    // channels (1000). A new set whose lowest channel is 3 stops the loop at i =
                    // 1, between 1 and 6. An empty set gives 1000, which is never lower, so it
                    // goes last. An equal value goes after the existing ones.
                    int indicatorLowest = indicatorChannels.size() > 0 ? indicatorChannels.lowest().getPrimaryNumber() : 1000;
                    int lowest = channels.size() > 0 ? channels.lowest().getPrimaryNumber() : 1000;
                    if (lowest < indicatorLowest) {
                        break;
                    }
                    i++;
                }
                final int index = i;
                final MiniLiveSignalsIndication viewInList = orderedView;
                // The add is queued on the JavaFX thread while orderedIndicators changes at once.
                // The index is computed against the list, so the pane's order depends on queued
                // changes running in the order they were posted.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    pane.getChildren().add(index, viewInList.getIndicationPane());
                });
                orderedIndicators.add(i, orderedView);
                updateLayout();
            }
            // Set on every scanning, after placement, so the next scanning compares against this
            // one.
            model.channelSetProperty().set(channels);
            model.newScanning(scanning);
        }
    }

    public Pane getPane() {
        return pane;
    }

    /**
     * Greys out views whose MAC is neither an active USB adapter nor listed by any client gateway.
     * These views stay in place until removeDisconnectedDevicesViews runs.
     */
    void showWarningForInactiveDevices() {
        for (int i = 0; i < orderedIndicators.size(); i++) {
            MiniLiveSignalsIndication miniLiveSignalsView = orderedIndicators.get(i);
            MACAddress macAddress = miniLiveSignalsView.getModel().getScanningUnit().getMacAddress();
            if (!scanningSystem.getActiveScanners().isActiveUsbAdapter(macAddress) && !isDevicePresented(macAddress)) {
                miniLiveSignalsView.setDisconnectedState();
            }
        }
    }

    /**
     * True when some client gateway lists a scanning interface whose unit has scannerMac. The
     * first pass finds that interface across all gateways; the second checks which gateway's list
     * contains it.
     */
    private boolean isDevicePresented(MACAddress scannerMac) {
        List<ScanningInterface> scanningInterfaces = new ArrayList<>();
        scanningSystem.getClientGateways().forEach(gateway -> scanningInterfaces.addAll(gateway.getScanningInterfaceList()));
        ScanningInterface scanningInterface = scanningInterfaces.stream().filter(s -> s.getScanningUnit().getMacAddress().equals(scannerMac)).findFirst().orElse(null);
        if (scanningInterface == null) {
            return false;
        }
        for (ClientGateway clientGateway : scanningSystem.getClientGateways()) {
            List<ScanningInterface> interfaceList = clientGateway.getScanningInterfaceList();
            if (interfaceList.contains(scanningInterface)) {
                return true;
            }
        }
        return false;
    }
}
