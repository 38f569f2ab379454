/*
 * Gathers the scanners available for surveys: the registered active scanners, one CardScanner per
 * connected scanning interface, and on macOS a CoreWLAN scanner. It merges the update signals from
 * the active scanners, from each client gateway and from the connected-interface map into one
 * scannerStateEvent that listeners subscribe to. It also picks a card for active surveys. The card
 * must be free, its MAC must appear among the routing table's connected adapters, and it must not
 * already be a valid active scanner.
 */
package com.sellenia.sitesurvey.scanner;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.ScanningInterface;
import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.scanner.osx.OSXCoreWLANScanner;
import com.sellenia.sitesurvey.scanning.ConnectedScanningInterfaces;
import com.sellenia.sitesurvey.windows.RoutingTable;
import com.sellenia.wifi.MACAddress;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultScannerService implements ScannerService {

    private final List<ClientGateway> clientGateways;
    private final ActiveScanners activeScanners;
    private final Scanner coreWLANScanner;
    private final ConnectedScanningInterfaces connectedScanningInterfaces;
    /**
     * Package-visible so ConnectedScanningInterfacesListener can fire it; every scanner state
     * change funnels through this one event.
     */
    final UpdateSupport scannerStateEvent = new UpdateSupport();

    public DefaultScannerService(List<ClientGateway> clientGateways, TimeSource timeSource,
            ActiveScanners activeScanners, final ConnectedScanningInterfaces connectedScanningInterfaces) {
        this.clientGateways = clientGateways;
        this.activeScanners = activeScanners;
        this.connectedScanningInterfaces = connectedScanningInterfaces;
        
        // On other systems the CoreWLAN scanner stays null, and listScanners adds it only on
        // macOS, so the null never enters the result.
        if (OS.get().equals(OS.OSX)) {
            coreWLANScanner = new OSXCoreWLANScanner(timeSource);
        } else {
            coreWLANScanner = null;
        }
        activeScanners.addUpdateListener(() -> scannerStateEvent.stateUpdated());
        // Only gateways in the list at construction get a listener; each one's scanner events feed
        // the shared state event.
        for (ClientGateway gateway : clientGateways) {
            gateway.addScannerEventListener(() -> scannerStateEvent.stateUpdated());
        }
        
        connectedScanningInterfaces.connectedScanningInterfacesProperty()
                .addListener(new ConnectedScanningInterfacesListener(this));
    }

    @Override
    public List<Scanner> listScanners() {
        // The HashSet removes duplicates because CardScanner equality follows the wrapped
        // interface. For example, one active card plus two connected interfaces, one being that
        // card's, give two entries.
        Set<Scanner> set = new HashSet<>();
        set.addAll(getActiveScanners().getScanners());
        for (ScanningInterface si : connectedScanningInterfaces.connectedScanningInterfacesProperty().values()) {
            set.add(new CardScanner(si));
        }
        if (OS.get().equals(OS.OSX)) {
            set.add(coreWLANScanner);
        }
        // The order of the returned list follows HashSet iteration and is not defined.
        return new ArrayList<Scanner>(set);
    }

    @Override
    public ActiveScanners getActiveScanners() {
        return activeScanners;
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
        scannerStateEvent.addUpdateListener(updateListener);
    }

    @Override
    public void activate(Scanner scanner) {
        activeScanners.activate(scanner);
    }

    @Override
    public void deactivate(Scanner scanner) {
        activeScanners.deactivate(scanner);
    }

    @Override
    public boolean hasInterfaceAvailableForActiveSurvey() {
        // True exactly when the search below finds some card, so both methods apply the same
        // checks.
        return getFirstInterfaceAvailableForActiveSurvey() != null;
    }

    @Override
    public boolean isInterfaceAvailableForActiveSurvey(CardScanner cardScanner) {
        FreeWlanAdapterScannerVisitor freeWlanAdapterScannerVisitor = new FreeWlanAdapterScannerVisitor();
        freeWlanAdapterScannerVisitor.visit(cardScanner);
        
        // Check if the scanner card can be used for survey scanning
        if (!freeWlanAdapterScannerVisitor.isFree()) {
            return false;
        }

        Set<MACAddress> macAddresses = RoutingTable.getMacAddressesOfConnectedAdapters();
        // Without a routing-table result the card counts as available.
        if (macAddresses == null) {
            return true;
        }
        
        // A routing-table result also requires the card's MAC to be among the connected adapters
        // and the card not to be valid among the active scanners.
        return macAddresses.contains(cardScanner.getScanningInterface().getScanningUnit().getMacAddress())
                && !activeScanners.isValid(cardScanner);
    }

    @Override
    public CardScanner getFirstInterfaceAvailableForActiveSurvey() {
        // Without a routing-table result every free card counts as available.
        Set<MACAddress> macAddresses = RoutingTable.getMacAddressesOfConnectedAdapters();
        
        // Each check runs on a fresh wrapper; the routing table is fetched once before the loop
        // rather than once per interface.
        for (ScanningInterface si : connectedScanningInterfaces.connectedScanningInterfacesProperty().values()) {
            CardScanner cardScanner = new CardScanner(si);
            
            // Check if the scanner card can be used for survey scanning
            FreeWlanAdapterScannerVisitor freeWlanAdapterScannerVisitor = new FreeWlanAdapterScannerVisitor();
            freeWlanAdapterScannerVisitor.visit(cardScanner);
            if (!freeWlanAdapterScannerVisitor.isFree()) {
                continue;
            }
            
            if ((macAddresses == null)
                    || ((macAddresses.contains(si.getScanningUnit().getMacAddress())
                            && !activeScanners.isValid(cardScanner)))) {
                // The first qualifying card wins, so which card is returned follows the iteration
                // order of the map's values.
                return cardScanner;
            }
        }
        // Null means no connected interface met the free, connected and inactive conditions.
        return null;
    }

    @Override
    public Observable getUpdatedEvent() {
        // Unlike addUpdateListener, this exposes only the active scanners' own update support, not
        // the gateway or interface changes.
        return activeScanners.getUpdateSupport();
    }
    
}
