/*
 * Turns the scanning interfaces reported by the client gateways into active card scanners. It
 * picks a single kind of interface for that, and it keeps the regulatory domain, the channels and
 * the ELP scanner in line with the user's selections. The constructor wires one ActiveScanners
 * instance into the controller, the status and the service. start() then registers listeners on
 * the selections and the gateways, starts the controller and runs setupScanners once. Every
 * gateway event reruns the interface choice and notifies this class's listener lists. Scanner
 * changes are bracketed by startConfigurationChange/endConfigurationChange on the shared
 * ScannerConfigurationController, and this class touches the connected-interface map on the Swing
 * event thread.
 */
package com.sellenia.sitesurvey.scanning;

import com.domainlanguage.time.TimeSource;
import com.sellenia.accesspoint.DefaultClientGatewayFactory;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.ScanningInterface;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.scanner.ActiveScanners;
import com.sellenia.sitesurvey.scanner.BaseScannerVisitor;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.CardScannerUpdateListener;
import com.sellenia.sitesurvey.scanner.DefaultScannerService;
import com.sellenia.sitesurvey.scanner.ElpScanner;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerController;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.property.ReadOnlyIntegerProperty;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import static com.sellenia.client.constants.ChipSet.ATHEROS;
import static com.sellenia.client.constants.ChipSet.ESP2;
import static com.sellenia.client.constants.ChipSet.REALTEK;
import static com.sellenia.commons.collections.CollectionUtils.hashSetFrom;
import static com.sellenia.wifi.ScanningUnitClass.INTERNAL_SUPPORTED;
import static com.sellenia.wifi.WlanBand.A;
import static com.sellenia.wifi.WlanBand.B;
import static com.sellenia.wifi.WlanBand.G;
import static com.sellenia.wifi.channel.ChannelSet.EMPTY;
import static java.util.stream.Collectors.toMap;

public class DefaultScanningSystem implements ScanningSystem {

    private static final Logger LOGGER = Logger.getLogger(DefaultScanningSystem.class);

    private final ScannerController scannerController;
    private final List<ClientGateway> clientGateways;
    private final ScanningStatus scanningStatus;
    /**
     * Shared with scannerController, scanningStatus and scannerService, so activating or
     * deactivating here is seen by all three.
     */
    final ActiveScanners activeScanners;
    final DefaultConnectedScanningInterfaces connectedScanningInterfaces;
    private final DefaultScannerService scannerService;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    final AutomaticChannelConfigurationSelection automaticChannelConfigurationSelection;
    final StartElpScannerSelection startElpScannerSelection;
    final ElpScanner elpScanner;

    /**
     * Plain lists with no deduplication. They are notified by the gateway listener after its
     * configuration change has ended.
     */
    final List<UpdateListener> deviceConfigurationListeners;
    final List<CardScannerUpdateListener> cardScannerAddedListeners;
    final List<CardScannerUpdateListener> cardScannerRemovedListeners;
    /**
     * Every batch of scanner changes in this class runs between its startConfigurationChange and
     * endConfigurationChange, with the end call in a finally block.
     */
    final ScannerConfigurationController scannerConfigurationController;
    private final ApplicationScanningState applicationScanningState;

    public DefaultScanningSystem(TimeSource timeSource, ScanningSink scanningSink, List<ClientGateway> clientGateways,
            RegulatoryDomainSelection regulatoryDomainSelection,
            AutomaticChannelConfigurationSelection automaticChannelConfigurationSelection,
            StartElpScannerSelection startElpScannerSelection, ElpPortSelection elpPortSelection,
            ReadOnlyIntegerProperty elpPortDeviceNumberProperty,
            SystemSettings systemSettings, ApplicationScanningState applicationScanningState) {
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.automaticChannelConfigurationSelection = automaticChannelConfigurationSelection;
        this.startElpScannerSelection = startElpScannerSelection;
        this.clientGateways = clientGateways;
        this.applicationScanningState = applicationScanningState;
        // Created before activeScanners because ActiveScanners takes it as a constructor argument.
        scannerConfigurationController = new ScannerConfigurationController();
        activeScanners = new ActiveScanners(scannerConfigurationController,
                regulatoryDomainSelection,
                automaticChannelConfigurationSelection,
                applicationScanningState,
                elpPortSelection,
                elpPortDeviceNumberProperty,
                systemSettings.getMaxNumberOfUsbDevices(),
                systemSettings.getMaxNumberOfElpDevices(),
                systemSettings.isProbesWithMultipleAtherosAdaptersDisabled());
        connectedScanningInterfaces = new DefaultConnectedScanningInterfaces();
        scannerController = new ScannerController(scanningSink, activeScanners);
        scanningStatus = new DefaultScanningStatus(activeScanners);
        scannerService = new DefaultScannerService(clientGateways, timeSource, activeScanners,
                                                   connectedScanningInterfaces);
        // Not activated here; only start() and the ELP selection listener activate or deactivate
        // it.
        elpScanner = new ElpScanner(systemSettings.getMaxNumberOfElpDevices());
        deviceConfigurationListeners = new ArrayList<>();
        cardScannerAddedListeners = new ArrayList<>();
        cardScannerRemovedListeners = new ArrayList<>();
    }

    /**
     * Chooses which interfaces become card scanners and activates them, then posts an update of
     * the MAC-keyed connected-interface map. That map update covers every interface passed in, not
     * just the chosen ones.
     */
    void setupScanners(List<ScanningInterface> scanningInterfaces) {
        // only one kind of scanning interface is used. Preference: Integrated(ESP2) > Atheros > Realtek > first USB/ELP
        ChipSet chipsetToUse = null;
        // Only internally supported units count. Whatever order they arrive in, ESP2 beats ATHEROS
        // and ATHEROS beats REALTEK. For example, [REALTEK, ESP2, ATHEROS] gives REALTEK, then
        // ESP2, and ESP2 stays because the ATHEROS branch is guarded. Any other chipset leaves the
        // choice unchanged.
        for (ScanningInterface si : scanningInterfaces) {
            if (INTERNAL_SUPPORTED.equals(si.getScanningUnit().getScanningUnitClass())) {
                if (ESP2.equals(si.getChipset())) {
                    chipsetToUse = ESP2;
                } else if (ATHEROS.equals(si.getChipset()) && !(ESP2.equals(chipsetToUse))) {
                    chipsetToUse = ATHEROS;
                } else if (REALTEK.equals(si.getChipset())
                    && !(ATHEROS.equals(chipsetToUse))
                    && !(ESP2.equals(chipsetToUse))) {
                    chipsetToUse = REALTEK;
                }
            }
        }
        final List<ScanningInterface> newConnectedScanningInterfaces = new ArrayList<>();
        final Set<Long> newConnectedScanningInterfacesHandles = new HashSet<>();

        // With a chosen chipset, every internal interface of that chipset is taken and
        // non-internal ones are ignored. With no chosen chipset, only the first non-internal
        // interface is taken.
        for (ScanningInterface si : scanningInterfaces) {
            if (INTERNAL_SUPPORTED.equals(si.getScanningUnit().getScanningUnitClass())) {
                if (si.getChipset().equals(chipsetToUse)) {
                    newConnectedScanningInterfaces.add(si);
                    newConnectedScanningInterfacesHandles.add(si.getHandle());
                }
            } else if (chipsetToUse == null && newConnectedScanningInterfaces.isEmpty()) {
                newConnectedScanningInterfaces.add(si);
                newConnectedScanningInterfacesHandles.add(si.getHandle());
            }
        }
        scannerConfigurationController.startConfigurationChange();
        try {
            // This call also removes from the set each handle that already has a card scanner.
            // What remains are handles needing a new CardScanner. Example: wanted {1, 2}, existing
            // scanners 1 and 3 gives scanner 3 deactivated and the set reduced to {2}.
            disableAllScannersExcept(newConnectedScanningInterfacesHandles);
            for (final ScanningInterface si : newConnectedScanningInterfaces) {
                // Skips interfaces whose handle was removed above because they already have a
                // scanner. Without this check they would be activated a second time.
                if (!newConnectedScanningInterfacesHandles.contains(si.getHandle())) {
                    continue;
                }
                final CardScanner cardScanner = new CardScanner(si);
                activeScanners.activate(cardScanner);
            }
        } finally {
            // Ends the change even if deactivating or activating throws, so the controller is
            // never left inside a change.
            scannerConfigurationController.endConfigurationChange();
        }
        // Built from all interfaces, keyed by MAC address. When two share a MAC, the merge
        // function logs both and keeps the first, instead of toMap throwing IllegalStateException.
        final Map<MACAddress, ScanningInterface> newConnIfMap =
                scanningInterfaces.stream()
                        .collect(toMap(si -> si.getScanningUnit().getMacAddress(), si -> si, (si1, si2) -> {
                            LOGGER.error("Scanners with duplicate mac address found: <"
                                    + si1.getScanningUnit().toString() + "> and <"
                                    + si2.getScanningUnit().toString() + ">");
                            return si1;
                        }));
        // finally make sure the current state of the connected IF:s is updated
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // first remove disconnected ScanningInterfaces
                final Map<MACAddress, ScanningInterface> currentlyConnectedIfMap =
                        connectedScanningInterfaces.connectedScanningInterfacesProperty();
                // Removals are gathered first and applied after the loop, so the map is not
                // changed while its key set is being iterated.
                final Set<MACAddress> toRemoveFromConnectedScanningInterfaces = new HashSet<>();
                for (MACAddress macAddress : currentlyConnectedIfMap.keySet()) {
                    ScanningInterface connIf = currentlyConnectedIfMap.get(macAddress);
                    if (!newConnIfMap.containsKey(connIf.getScanningUnit().getMacAddress())) {
                        toRemoveFromConnectedScanningInterfaces.add(connIf.getScanningUnit().getMacAddress());
                    }
                }
                toRemoveFromConnectedScanningInterfaces
                        .forEach(connectedScanningInterfaces::removeConnectedScanningInterface);
                // then check if we need to add anything
                for (final ScanningInterface connectedInterface : newConnIfMap.values()) {
                    if (!currentlyConnectedIfMap.containsKey(connectedInterface.getScanningUnit().getMacAddress())) {
                        connectedScanningInterfaces.addConnectedScanningInterface(connectedInterface);
                    }
                }
            }
        });
    }

    /**
     * Deactivates every current card scanner whose handle is not in the set. It changes the
     * caller's set: handles already backed by a scanner are removed from it, and setupScanners
     * relies on this.
     */
    private void disableAllScannersExcept(final Set<Long> scannersToEnable) {
        final Collection<CardScanner> notBlocked = activeScanners.getCardScannersIgnoringScanningState();
        for (CardScanner cs : notBlocked) {
            if (!scannersToEnable.contains(cs.getScanningInterface().getHandle())) {
                activeScanners.deactivate(cs);
            } else {
                scannersToEnable.remove(cs.getScanningInterface().getHandle());
            }
        }
    }

    @Override
    public ScannerService getScannerService() {
        return scannerService;
    }

    @Override
    public void start() {
        // When the gateway is disabled, none of the listeners, the shutdown hook or the controller
        // start are set up, so start() does nothing.
        if (!DefaultClientGatewayFactory.GATEWAY_DISABLED) {
            scannerController.installRuntimeShutdownHook();
            // Any change in the active scanners reapplies the selected regulatory domain to the
            // card scanners.
            activeScanners.addUpdateListener(new UpdateListener() {
                @Override
                public void stateUpdated() {
                    ensureCorrectRegulatoryDomainForAllScanners();
                }
            });
            // A new domain selection reapplies the domain and resets default channels within one
            // configuration change. The start/end pair inside
            // ensureCorrectRegulatoryDomainForAllScanners runs nested inside this one.
            regulatoryDomainSelection.addListener(selection -> {
                scannerConfigurationController.startConfigurationChange();
                try {
                    ensureCorrectRegulatoryDomainForAllScanners();
                    activeScanners.setDefaultChannels();
                } finally {
                    scannerConfigurationController.endConfigurationChange();
                }
            });
            automaticChannelConfigurationSelection.addListener(new UpdateListener() {
                @Override
                public void stateUpdated() {
                    activeScanners.setAutomaticChannelConfigurationSelection(automaticChannelConfigurationSelection);
                }
            });
            // Follows the ELP selection, activating or deactivating the single ElpScanner
            // instance.
            startElpScannerSelection.addListener(new UpdateListener() {
                @Override
                public void stateUpdated() {
                    if (startElpScannerSelection.isStartElpScannerEnabled()) {
                        activeScanners.activate(elpScanner);
                    } else {
                        activeScanners.deactivate(elpScanner);
                    }
                }
            });

            for (ClientGateway clientGateway : clientGateways) {
                // Each gateway gets its own chooser listener, and each one scans the interfaces of
                // all gateways when it fires.
                clientGateway.addScannerEventListener(createScanningInterfaceChooserListener());
            }
            // The listener above only reacts to later changes, so the current ELP setting is
            // applied here once.
            if (startElpScannerSelection.isStartElpScannerEnabled()) {
                activeScanners.activate(elpScanner);
            }
            // The controller is started before the initial setupScanners, so scanners activated
            // there join a running controller.
            scannerController.start();
            List<ScanningInterface> allScanningInterfaces = new ArrayList<>();
            for (ClientGateway clientGateway : getClientGateways()) {
                allScanningInterfaces.addAll(clientGateway.getScanningInterfaceList());
            }
            setupScanners(allScanningInterfaces);
            // Logs the names of the populated scanners, each followed by a space.
            StringBuilder allPopulatedScanners = new StringBuilder();
            for (Scanner scanner : activeScanners.getScanners()) {
                allPopulatedScanners.append(scanner.getName()).append(" ");
            }
            LOGGER.info(String.format("Started scanning with %s", allPopulatedScanners.toString()));
        }
    }

    /**
     * Pushes the selected regulatory domain to every active card scanner whose interface allows
     * the change. Scanners that are not card scanners get no visit action here.
     */
    void ensureCorrectRegulatoryDomainForAllScanners() {
        final RegulatoryDomain selection = regulatoryDomainSelection.getSelection();
        // When the selection is "other", the method returns before any configuration change
        // starts, and the scanners keep their domain.
        if (selection.isOther()) {
            return;
        }
        scannerConfigurationController.startConfigurationChange();
        try {
            // This local name shadows the field, which is why the field is reached through
            // this.activeScanners.
            final Collection<? extends Scanner> activeScanners =
                    this.activeScanners.getActiveScannersWithRegulatoryDomainSupport();
            for (Scanner scanner : activeScanners) {
                scanner.accept(new BaseScannerVisitor() {
                    @Override
                    public void visit(CardScanner cardScanner) {
                        ScanningInterface si = cardScanner.getScanningInterface();
                        if (si.canChangeRegulatoryDomain()) {
                            scannerConfigurationController.setRegulatoryDomain(si, selection);
                        }
                    }
                });
            }
        } finally {
            scannerConfigurationController.endConfigurationChange();
        }
    }

    /**
     * Only acts when automatic channel configuration is off. It then restricts the interface to
     * channels of its B, G and A bands that the selected regulatory domain allows. Example: a unit
     * with B, G and one other band uses the B and G channels kept by getAllowedChannels.
     */
    void configureScanningMode(final ScanningInterface si) {
        if (!automaticChannelConfigurationSelection.isAutomaticChannelConfigurationEnabled()) {
            // Restrict to the supported B, G and A bands
            Set<WlanBand> supportedBands = new HashSet<>(si.getScanningUnit().getWlanBands());
            supportedBands.retainAll(hashSetFrom(B, G, A));

            // Restrict to the channels allowed by the selected regulatory domain
            ChannelSet channelsToScan = channelSetFrom(supportedBands)
                    .keep(regulatoryDomainSelection.getSelection().getAllowedChannels());

            // Interfaces that cannot change scan channels are left untouched, even though the
            // channel set was computed.
            if (si.canChangeScanChannels()) {
                scannerConfigurationController.setChannels(si, channelsToScan);
            }
        }
    }

    /**
     * Union of the channel sets of the given bands, starting from EMPTY, so an empty band set
     * yields EMPTY.
     */
    private ChannelSet channelSetFrom(Set<WlanBand> supportedBands) {
        ChannelSet channelSet = EMPTY;
        for (WlanBand band : supportedBands) {
            channelSet = channelSet.plus(band.channelSet());
        }
        return channelSet;
    }

    /**
     * Handles a gateway update: rereads all interfaces, reconciles scanners inside one
     * configuration change, and then notifies listeners outside it.
     */
    private UpdateListener createScanningInterfaceChooserListener() {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                final List<ScanningInterface> allScanningInterfaces = new ArrayList<>();
                for (ClientGateway clientGateway : getClientGateways()) {
                    allScanningInterfaces.addAll(clientGateway.getScanningInterfaceList());
                }
                final List<CardScanner> addedCardScanners = new ArrayList<>();
                final List<CardScanner> removedCardScanners = new ArrayList<>();
                scannerConfigurationController.startConfigurationChange();
                try {
                    // Iterates over a copy so that deactivating does not alter the collection
                    // being looped over.
                    for (CardScanner cs : new LinkedList<>(activeScanners.getCardScannersIgnoringScanningState())) {
                        // Presence is decided by equality of ScanningInterface objects. A card
                        // scanner whose interface no longer appears is deactivated and reported as
                        // removed.
                        if (!isScannerPresentIn(cs, allScanningInterfaces)) {
                            activeScanners.deactivate(cs);
                            removedCardScanners.add(cs);
                        }
                    }
                    // Each channel-changeable interface not yet behind an active scanner gets a
                    // CardScanner for channel setup and for the added-listener notice. That
                    // instance is not activated here; setupScanners creates and activates its own
                    // scanners.
                    for (ScanningInterface si : allScanningInterfaces) {
                        if (si.canChangeScanChannels()
                                && !isInterfacePresentIn(si, activeScanners.getActiveScannersWithScanChannelSupport())) {
                            CardScanner cs = new CardScanner(si);
                            configureScanningMode(cs.getScanningInterface());
                            addedCardScanners.add(cs);
                        }
                    }
                    // always re-apply the scanner selection over all interfaces
                    setupScanners(allScanningInterfaces);
                } finally {
                    scannerConfigurationController.endConfigurationChange();
                }
                // Device-configuration listeners fire on every gateway update, even when no
                // scanner was added or removed.
                deviceConfigurationListeners.stream()
                        .forEach(updateListener -> updateListener.stateUpdated());
                if (!addedCardScanners.isEmpty()) {
                    // Every added scanner is passed to every added-listener, one call per scanner
                    // per listener.
                    for (CardScanner addedCardScanner : addedCardScanners) {
                        cardScannerAddedListeners.stream()
                                .forEach(updateListener -> updateListener.stateUpdated(addedCardScanner));
                    }
                }
                if (!removedCardScanners.isEmpty()) {
                    for (CardScanner removedCardScanner : removedCardScanners) {
                        cardScannerRemovedListeners.stream()
                                .forEach(updateListener -> updateListener.stateUpdated(removedCardScanner));
                    }
                }
            }
        };
    }

    /**
     * Gives false for any scanner that is not a CardScanner. For a CardScanner it uses the list's
     * contains, which compares interfaces with equals.
     */
    boolean isScannerPresentIn(Scanner scanner, List<ScanningInterface> list) {
        if (scanner instanceof CardScanner) {
            if (list.contains(((CardScanner)scanner).getScanningInterface())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search comparing each scanner's interface with equals.
     */
    boolean isInterfacePresentIn(final ScanningInterface scanningInterface,
                                 final Collection<CardScanner> c) {
        for (CardScanner cs : c) {
            if (cs.getScanningInterface().equals(scanningInterface)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void stopScanning() {
        LOGGER.info("Stopped scanning");
        scannerController.stop();
    }

    @Override
    public void shutdown() {
        scannerController.shutdown();
    }

    @Override
    public ScanningStatus getScanningStatus() {
        return scanningStatus;
    }

    @Override
    public List<ClientGateway> getClientGateways() {
        return clientGateways;
    }

    @Override
    public ActiveScanners getActiveScanners() {
        return activeScanners;
    }

    @Override
    public ScannerController getScannerController() {
        return scannerController;
    }

    @Override
    public ScannerConfigurationController getScannerConfigurationController() {
        return scannerConfigurationController;
    }

    @Override
    public ConnectedScanningInterfaces getConnectedScanningInterfaces() {
        return connectedScanningInterfaces;
    }

    /**
     * Looks up the connected unit for a MAC address on the Swing event thread. An unknown MAC
     * gives the UnknownScanningUnit instance and never null.
     */
    @Override
    public ScanningUnit getConnectedScanningUnitFor(final MACAddress macAddress) {
        ScanningUnit result = null;
        if (SwingUtilities.isEventDispatchThread()) {
            final ScanningInterface si = connectedScanningInterfaces
                    .connectedScanningInterfacesProperty().get(macAddress);
            result = si == null ? UnknownScanningUnit.getInstance() : si.getScanningUnit();
        } else {
            // Off the event thread, the lookup is posted there and this thread waits on the latch
            // for the result.
            final AtomicReference<ScanningUnit> scanningUnitRef = new AtomicReference<>();
            final CountDownLatch latch = new CountDownLatch(1);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        ScanningInterface si = connectedScanningInterfaces
                                .connectedScanningInterfacesProperty().get(macAddress);
                        scanningUnitRef
                                .set(si == null ? UnknownScanningUnit.getInstance() : si.getScanningUnit());
                    }
                    finally {
                        // Counted down in finally, so the waiting thread is released even if the
                        // lookup throws.
                        latch.countDown();
                    }
                }
            });
            try {
                // After 60 seconds without the lookup running, a ProgrammingError is thrown.
                if (!latch.await(60, TimeUnit.SECONDS)) {
                    throw new ProgrammingError("Could not get scanning unit. AWT thread is blocked");
                }
            } catch (InterruptedException e) {
            }
            // After an interrupted wait the reference may still be empty. The null check on return
            // then gives the unknown unit.
            result = scanningUnitRef.get();
        }
        return result == null ? UnknownScanningUnit.getInstance() : result;
    }

    @Override
    public void addScanningInterfaceConfigurationChangedListener(final UpdateListener listener) {
        // The same listener can be added twice; remove takes out one occurrence per call.
        deviceConfigurationListeners.add(listener);
    }

    @Override
    public void removeScanningInterfaceConfigurationChangedListener(final UpdateListener listener) {
        deviceConfigurationListeners.remove(listener);
    }

    @Override
    public void addCardScannerRemovedListener(final CardScannerUpdateListener listener) {
        cardScannerRemovedListeners.add(listener);
    }

    @Override
    public void removeCardScannerRemovedListener(final CardScannerUpdateListener listener) {
        cardScannerRemovedListeners.remove(listener);
    }

    @Override
    public void addCardScannerAddedListener(final CardScannerUpdateListener listener) {
        cardScannerAddedListeners.add(listener);
    }

    @Override
    public void removeCardScannerAddedListener(final CardScannerUpdateListener listener) {
        cardScannerAddedListeners.remove(listener);
    }

    @Override
    public ApplicationScanningState getApplicationScanningState() {
        return applicationScanningState;
    }
}
