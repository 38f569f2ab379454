/*
 * Builds the scanner list shown to callers from three sources: the active AvailableScanners, every
 * connected card interface, and a CoreWLAN scanner on OS X. It merges the change notifications of
 * those sources into one UpdateSupport that listeners subscribe to. Activation requests are passed
 * straight through to AvailableScanners. The availability queries first filter card interfaces by
 * chipset through FreeWlanAdapterScannerVisitor. When the routing table yields a MAC set, they
 * then keep only adapters whose MAC is in that set and that are not already active and valid.
 */
package com.sellenia.sitesurvey.scanner;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.ClientGateway;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.scanner.osx.OSXCoreWLANScanner;
import com.sellenia.sitesurvey.scanning.ConnectedScanningInterfaces;
import com.sellenia.sitesurvey.windows.RoutingTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

public class DefaultScannerService implements ScannerService {

    private final AvailableScanners availableScanners;
    private final ConnectedScanningInterfaces connectedScanningInterfaces;
    /**
     * Non-null only on OS X; listScanners repeats the same OS check, so null is never added to its
     * result.
     */
    private final Scanner coreWLANScanner;
    private final UpdateSupport scannerStateEvent = new UpdateSupport();

    public DefaultScannerService(List<ClientGateway> clientGateways,
                                 TimeSource timeSource,
                                 AvailableScanners availableScanners,
                                 ConnectedScanningInterfaces connectedScanningInterfaces) {
        this.availableScanners = availableScanners;
        this.connectedScanningInterfaces = connectedScanningInterfaces;

        if (OS.get().equals(OS.OSX)) {
            coreWLANScanner = new OSXCoreWLANScanner(timeSource);
        } else {
            coreWLANScanner = null;
        }
        // Scanner activation changes, gateway scanner events and interface map changes all fire
        // the same stateUpdated, so one listener hears about any of them.
        this.availableScanners.addUpdateListener(scannerStateEvent::stateUpdated);
        for (ClientGateway clientGateway : clientGateways) {
            clientGateway.addScannerEventListener(scannerStateEvent::stateUpdated);
        }

        this.connectedScanningInterfaces.connectedScanningInterfacesProperty().addListener((MapChangeListener<Object, Object>)
                (change) -> scannerStateEvent.stateUpdated());
    }

    @Override
    public List<Scanner> listScanners() {
        // A set, so a scanner present in more than one source is listed once; the order of the
        // returned list is not defined.
        Set<Scanner> result = new HashSet<>();
        result.addAll(getAvailableScanners().getActiveScanners());

        ObservableMap<?, CardScanner> connectedScanningInterfacesProperty = connectedScanningInterfaces.connectedScanningInterfacesProperty();
        for (CardScanner connectedScanningInterface : connectedScanningInterfacesProperty.values()) {
            result.add(connectedScanningInterface);
        }

        if (OS.get().equals(OS.OSX)){
            result.add(coreWLANScanner);
        }

        return new ArrayList<>(result);
    }

    @Override
    public AvailableScanners getAvailableScanners() {
        return availableScanners;
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        scannerStateEvent.addUpdateListener(listener);
    }

    @Override
    public void activate(CardScanner scanner) {
        availableScanners.activate(scanner);
    }

    @Override
    public void deactivate(Scanner scanner) {
        availableScanners.deactivate(scanner);
    }

    @Override
    public boolean hasInterfaceAvailableForActiveSurvey() {
        return getFirstInterfaceAvailableForActiveSurvey() != null;
    }

    @Override
    public boolean isInterfaceAvailableForActiveSurvey(CardScanner scannerCandidate) {
        FreeWlanAdapterScannerVisitor freeAdapterVisitor = new FreeWlanAdapterScannerVisitor();
        // A candidate with an unsupported chipset is ruled out before the routing table is read.
        freeAdapterVisitor.visit(scannerCandidate);
        if (!freeAdapterVisitor.isFree()) {
            return false;
        }

        Set<String> activeAdapterMacAddresses = RoutingTable.getMacAddressesOfConnectedAdapters();
        if (activeAdapterMacAddresses == null) {
            // We're allowed to use every adapter if we can't get their IP addresses.
            return true;
        }

        String scannerMac = scannerCandidate.getScanningUnit().getMacAddress();
        // Example: a Realtek card whose MAC is among the connected adapters qualifies only while
        // it is not already active and valid.
        return activeAdapterMacAddresses.contains(scannerMac) &&
                !availableScanners.isActiveAndValid(scannerCandidate);
    }

    @Override
    public CardScanner getFirstInterfaceAvailableForActiveSurvey() {
        // Read once and reused for every interface in the loop.
        Set<String> activeAdapterMacAddresses = RoutingTable.getMacAddressesOfConnectedAdapters();
        
        for (CardScanner scanner : connectedScanningInterfaces.connectedScanningInterfacesProperty().values()) {
            FreeWlanAdapterScannerVisitor freeAdapterVisitor = new FreeWlanAdapterScannerVisitor();
            freeAdapterVisitor.visit(scanner);
            if (!freeAdapterVisitor.isFree()) {
                continue;
            }

            // With no MAC set, the MAC and active checks are skipped, so the first interface with
            // a free chipset wins; this matches the null rule in
            // isInterfaceAvailableForActiveSurvey.
            if (activeAdapterMacAddresses != null) {
                String scannerMac = scanner.getScanningUnit().getMacAddress();
                if (!activeAdapterMacAddresses.contains(scannerMac) ||
                        availableScanners.isActiveAndValid(scanner)) {
                    continue;
                }
            }

            return scanner;
        }

        // No interface passed; hasInterfaceAvailableForActiveSurvey turns this null into false.
        return null;
    }

}
