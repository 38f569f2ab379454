/*
 * Builds the scanning components, wires them together and decides which card scanners are active.
 * start() hooks listeners onto the feature manager and every client gateway, starts the monitoring
 * thread and runs an initial configuration pass. Later gateway scanner events and edition changes
 * rerun the pass incrementally. Each pass picks one internal chipset, or else the first external
 * adapter, and activates and deactivates scanners inside a configuration-change bracket. It then
 * reconciles the connected-interfaces map on the JavaFX thread and, on incremental passes, tells
 * the added and removed listeners which card scanners came and went.
 */
package com.sellenia.sitesurvey.scanning;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.scanner.AvailableScanners;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.CardScannerUpdateListener;
import com.sellenia.sitesurvey.scanner.DefaultScannerService;
import com.sellenia.sitesurvey.scanner.ScanMonitoringThreadController;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.DefaultWindow;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.support.ClientGatewayFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.sellenia.sitesurvey.license.features.FeatureManager.Feature.EXTERNAL_ADAPTERS;
import static com.sellenia.ui.javafx.JavaFXUtil.runLaterAndWait;
import static com.sellenia.wifi.ScanningUnitClass.INTERNAL_SUPPORTED;

public class DefaultScanningSystem implements ScanningSystem
{
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultScanningSystem.class);

    private final ScanMonitoringThreadController scanMonitoringThreadController;
    private final List<ClientGateway> clientGateways;
    private final ScanningStatus scanningStatus;
    private final AvailableScanners availableScanners;
    private final DefaultScannerService scannerService;
    /**
     * Plain ArrayLists that allow duplicates; they are notified only by incremental configuration
     * passes, never by the initial one.
     */
    private final List<CardScannerUpdateListener> anyCardScannersAddedListeners = new ArrayList<>();
    private final List<CardScannerUpdateListener> anyCardScannersRemovedListeners = new ArrayList<>();
    private final ScannerConfigurationController scannerConfigurationController;
    private final DefaultConnectedScanningInterfaces connectedScanningInterfaces;

    private final ApplicationScanningState applicationScanningState;

    /**
     * Construction order matters: AvailableScanners needs the configuration controller, and the
     * monitoring controller, status and scanner service all take availableScanners, so it must
     * exist first. The scanning sink goes only to the monitoring controller.
     */
    public DefaultScanningSystem(TimeSource timeSource,
                                 ScanningSink scanningSink,
                                 List<ClientGateway> clientGateways,
                                 RegulatoryDomainSelection defaultRegulatoryDomain,
                                 SystemSettings systemSettings,
                                 ApplicationScanningState applicationScanningState,
                                 BooleanProperty licensePermitsUse,
                                 DefaultWindow window)
    {
        this.clientGateways = clientGateways;
        this.applicationScanningState = applicationScanningState;
        scannerConfigurationController = new ScannerConfigurationController();
        connectedScanningInterfaces = new DefaultConnectedScanningInterfaces();
        availableScanners = new AvailableScanners(scannerConfigurationController, defaultRegulatoryDomain, applicationScanningState,
                systemSettings.isProbesWithMultipleAtherosAdaptersDisabled(), licensePermitsUse, window);
        scanMonitoringThreadController = new ScanMonitoringThreadController(scanningSink, availableScanners);
        scanningStatus = new DefaultScanningStatus(availableScanners);
        scannerService = new DefaultScannerService(clientGateways, timeSource, availableScanners, connectedScanningInterfaces);
    }

    /**
     * Chooses one internal chipset with priority ESP2 over ATHEROS over REALTEK, whatever the list
     * order. For example, internal scanners [REALTEK, ATHEROS] first set REALTEK, then ATHEROS
     * replaces it, and a later ESP2 would replace that. Internal scanners with any other chipset
     * are never chosen.
     */
    private void setupScanners(List<CardScanner> scanners)
    {
        // Check order to find a single valid chipset to use
        ChipSet chipSet = null;
        for (CardScanner scanner : scanners)
        {
            if (INTERNAL_SUPPORTED.equals(scanner.getScanningUnit().getScanningUnitClass()))
            {
                if (ChipSet.ESP2.equals(scanner.getChipset()))
                {
                    chipSet = ChipSet.ESP2;
                }
                else if (ChipSet.ATHEROS.equals(scanner.getChipset()) && !ChipSet.ESP2.equals(chipSet))
                {
                    chipSet = ChipSet.ATHEROS;
                }
                else if ((ChipSet.REALTEK.equals(scanner.getChipset()) && !ChipSet.ATHEROS.equals(chipSet) && !ChipSet.ESP2.equals(chipSet)))
                {
                    chipSet = ChipSet.REALTEK;
                }
            }
        }

        // Activate or de-activate card scanners based on available chipset
        List<CardScanner> activeScanners = new ArrayList<>();
        // Activates every internal scanner whose chipset matches the chosen one. An external
        // scanner is activated only when no internal chipset was chosen, so just the first
        // external adapter in list order is used.
        for (CardScanner scanner : scanners)
        {
            if (INTERNAL_SUPPORTED.equals(scanner.getScanningUnit().getScanningUnitClass()))
            {
                if (scanner.getChipset().equals(chipSet))
                {
                    activeScanners.add(scanner);
                }
            }
            else
            {
                // If no valid internal adapter has been found activate first external adapter
                if (chipSet == null && activeScanners.isEmpty())
                {
                    activeScanners.add(scanner);
                }
            }
        }

        // The finally block ensures endConfigurationChange runs even if activating or deactivating
        // throws. Deactivations run before activations, and membership in activeScanners is judged
        // with equals.
        scannerConfigurationController.startConfigurationChange();
        try
        {
            for (CardScanner scanner : availableScanners.getCardScannersIgnoringScanningState())
            {
                if (!activeScanners.contains(scanner))
                {
                    availableScanners.deactivate(scanner);
                }
            }
            for (CardScanner scanner : activeScanners)
            {
                availableScanners.activate(scanner);
            }
        }
        finally
        {
            scannerConfigurationController.endConfigurationChange();
        }

        // Keys the scanners by MAC address; when two share an address, the error is logged and the
        // first one is kept.
        Map<MACAddress, CardScanner> scannerMap = scanners.stream().collect(Collectors.toMap(s -> s.getScanningUnit().getMacAddress(), s -> s, (s1, s2) -> {
            LOGGER.error("Scanners with duplicate mac address found: <" + s1.getScanningUnit().toString() + "> and <" + s2.getScanningUnit().toString() + ">");
            return s1;
        }));

        // Runs later on the JavaFX application thread, so the connected-interfaces map may not yet
        // reflect these scanners when setupScanners returns.
        Platform.runLater(() ->
        {
            Map<MACAddress, CardScanner> map = connectedScanningInterfaces.connectedScanningInterfacesProperty();
            // MACs to drop are collected first so the map is not changed while its key set is
            // being iterated. Entries are judged by their scanner's own MAC rather than the map
            // key.
            Set<MACAddress> macAddressToRemove = new HashSet<>();
            for (MACAddress mac : map.keySet())
            {
                CardScanner scanner = map.get(mac);
                if (!scannerMap.containsKey(scanner.getScanningUnit().getMacAddress()))
                {
                    macAddressToRemove.add(scanner.getScanningUnit().getMacAddress());
                }
            }
            for (MACAddress mac : macAddressToRemove)
            {
                connectedScanningInterfaces.removeConnectedScanningInterface(mac);
            }

            // Runs after the removals, so only MACs not already in the map are added. A present
            // entry is kept even if the new scan found a different scanner object at that MAC.
            for (CardScanner scanner : scannerMap.values())
            {
                if (!map.containsKey(scanner.getScanningUnit().getMacAddress()))
                {
                    connectedScanningInterfaces.addConnectedScanningInterface(scanner);
                }
            }
        });


    }

    @Override
    public ScannerService getScannerService()
    {
        return scannerService;
    }

    /**
     * Does nothing at all when client gateways are disabled. In that case no listeners are
     * registered and monitoring never starts.
     */
    @Override
    public void start()
    {
        if (!ClientGatewayFactory.clientGatewayDisabled)
        {
            scanMonitoringThreadController.installRuntimeShutdownHook();
            FeatureManager featureManager = FeatureManager.getInstance();

            // After any change to the available scanners, regulatory domains are corrected, but
            // only while the external-adapters feature is enabled.
            availableScanners.addUpdateListener(() -> {
                if (featureManager.isEnabled(EXTERNAL_ADAPTERS))
                {
                    availableScanners.ensureCorrectRegulatoryDomainForAllScanners();
                }
            });

            // The same listener instance is shared by the edition-change hook and every gateway,
            // and each trigger runs an incremental, non-initial pass.
            UpdateListener updateListener = () -> updateScannerConfigurations(false);
            featureManager.addEditionChangedListener(updateListener);

            for (ClientGateway clientGateway : clientGateways)
            {
                clientGateway.addScannerEventListener(updateListener);
            }

            // Monitoring starts before the initial configuration pass selects which scanners are
            // active.
            scanMonitoringThreadController.startScanning();
            updateScannerConfigurations(true);
        }
    }

    /**
     * initial selects the first-time setup, which logs the active scanner names. Otherwise the
     * pass compares the gateways' current scanner lists with the known card scanners and reports
     * the differences to listeners.
     */
    private void updateScannerConfigurations(boolean initial)
    {
        if (initial)
        {
            // With the feature disabled at start, no scanners are set up and nothing is logged
            // until a later event triggers an incremental pass.
            if (FeatureManager.getInstance().isDisabled(EXTERNAL_ADAPTERS))
            {
                return;
            }

            List<CardScanner> scanners = new ArrayList<>();
            for (ClientGateway clientGateway : getClientGateways())
            {
                scanners.addAll(clientGateway.getScannerList());
            }

            setupScanners(scanners);
            StringBuilder sb = new StringBuilder();
            for (Scanner s : availableScanners.getActiveScanners())
            {
                sb.append(s.getName()).append(" ");
            }
            LOGGER.info(String.format("Started scanning with %s", sb.toString()));
        }
        else
        {
            List<CardScanner> scanners = new ArrayList<>();
            List<CardScanner> addedScanners = new ArrayList<>();
            // If the feature is disabled, scanners stays empty. Every known card scanner is then
            // deactivated and reported as removed, and setupScanners clears the connected
            // interfaces.
            if (!FeatureManager.getInstance().isDisabled(EXTERNAL_ADAPTERS))
            {
                for (ClientGateway clientGateway : getClientGateways())
                {
                    scanners.addAll(clientGateway.getScannerList());
                }
            }

            List<CardScanner> removedScanners = new ArrayList<>();

            scannerConfigurationController.startConfigurationChange();
            try
            {
                // Iterates over a snapshot copy, so deactivating scanners cannot disturb this
                // loop.
                LinkedList<CardScanner> cardScanners = new LinkedList<>(availableScanners.getCardScannersIgnoringScanningState());
                for (CardScanner activeScanner : cardScanners)
                {
                    if (!isScannerPresentIn(activeScanner, scanners))
                    {
                        availableScanners.deactivate(activeScanner);
                        removedScanners.add(activeScanner);
                    }
                }

                for (CardScanner scanner : scanners)
                {
                    // Scanners that cannot change scan channels are never reported as added, but
                    // they are still passed to setupScanners and can be activated there.
                    if (!scanner.canChangeScanChannels())
                    {
                        continue;
                    }

                    // Compared against the card scanners left after the deactivations above, using
                    // equals.
                    if (!isInterfacePresentIn(scanner, availableScanners.getCardScannersIgnoringScanningState()))
                    {
                        addedScanners.add(scanner);
                    }
                }
                // setupScanners opens its own start/end configuration-change pair, which nests
                // inside the one opened above.
                setupScanners(scanners);
            }
            finally
            {
                scannerConfigurationController.endConfigurationChange();
            }
            // Listeners are called after the bracket closes, once per scanner for each listener.
            if (!addedScanners.isEmpty())
            {
                for (CardScanner scanner : addedScanners)
                {
                    anyCardScannersAddedListeners.forEach(l -> l.stateUpdated(scanner));
                }
            }
            if (!removedScanners.isEmpty())
            {
                for (CardScanner scanner : removedScanners)
                {
                    anyCardScannersRemovedListeners.forEach(l -> l.stateUpdated(scanner));
                }
            }
        }
    }

    /**
     * Returns false for any scanner that is not a CardScanner. Otherwise the result is
     * List.contains, which compares with equals.
     */
    private boolean isScannerPresentIn(Scanner activeScanner, List<CardScanner> scanners)
    {
        if (activeScanner instanceof CardScanner)
        {
            CardScanner cardScanner = (CardScanner) activeScanner;
            if (scanners.contains(cardScanner))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan using equals, giving the same result as activeScanners.contains(cardScanner).
     */
    private boolean isInterfacePresentIn(CardScanner cardScanner, Collection<CardScanner> activeScanners)
    {
        for (CardScanner activeScanner : activeScanners)
        {
            if (activeScanner.equals(cardScanner))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void stopScanning()
    {
        LOGGER.info("Stopped scanning");
        scanMonitoringThreadController.stopScanning();
    }

    @Override
    public void shutdown()
    {
        scanMonitoringThreadController.shutdown();
    }

    @Override
    public ScanningStatus getScanningStatus()
    {
        return scanningStatus;
    }

    @Override
    public List<ClientGateway> getClientGateways()
    {
        return clientGateways;
    }

    @Override
    public AvailableScanners getAvailableScanners()
    {
        return availableScanners;
    }

    @Override
    public ScanMonitoringThreadController getScanMonitoringThreadController()
    {
        return scanMonitoringThreadController;
    }

    @Override
    public ScannerConfigurationController getScannerConfigurationController()
    {
        return scannerConfigurationController;
    }

    @Override
    public ConnectedScanningInterfaces getConnectedScanningInterfaces()
    {
        return connectedScanningInterfaces;
    }

    /**
     * Reads the connected-interfaces map on the JavaFX thread through runLaterAndWait with
     * Optional.of(60). UnknownScanningUnit is returned when no scanner is mapped to the address,
     * or when the task had not set the reference by the time the wait returned.
     */
    @Override
    public ScanningUnit getConnectedScanningUnitFor(MACAddress scannerSerialOrMacAddress)
    {
        AtomicReference<ScanningUnit> newScanningUnit = new AtomicReference<>();

        runLaterAndWait(() -> {
            CardScanner scanner = connectedScanningInterfaces.connectedScanningInterfacesProperty().get(scannerSerialOrMacAddress);
            newScanningUnit.set(scanner == null ? UnknownScanningUnit.getInstance() : scanner.getScanningUnit());
        }, Optional.of(60));
        return newScanningUnit.get() == null ? UnknownScanningUnit.getInstance() : newScanningUnit.get();
    }

    /**
     * Duplicate registrations are kept, and each one receives its own notification.
     */
    @Override
    public void addAnyCardScannersRemovedListener(CardScannerUpdateListener listener)
    {
        anyCardScannersRemovedListeners.add(listener);
    }

    @Override
    public void removeAnyCardScannersRemovedListener(CardScannerUpdateListener listener)
    {
        // Removes only the first registration equal to the listener.
        anyCardScannersRemovedListeners.remove(listener);

    }

    @Override
    public void addAnyCardScannersAddedListener(CardScannerUpdateListener listener)
    {
        anyCardScannersAddedListeners.add(listener);
    }

    @Override
    public void removeAnyCardScannersAddedListener(CardScannerUpdateListener listener)
    {
        anyCardScannersAddedListeners.remove(listener);
    }

    @Override
    public ApplicationScanningState getApplicationScanningState()
    {
        return applicationScanningState;
    }
}
