/*
 * Keeps the connected scanning cards in a map keyed by MAC address and hands out only a read-only
 * observable view, so changes go through the add and remove methods.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.wifi.MACAddress;

import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

public class DefaultConnectedScanningInterfaces implements ConnectedScanningInterfaces {

    private final ObservableMap<MACAddress, CardScanner> connectedScanningInterfaces = FXCollections.observableHashMap();
    private final ObservableMap<MACAddress, CardScanner> unmodifiableConnectedScanningInterfaces = FXCollections.unmodifiableObservableMap(connectedScanningInterfaces);

    @Override
    public ObservableMap<MACAddress, CardScanner> connectedScanningInterfacesProperty() {
        return unmodifiableConnectedScanningInterfaces;
    }

    public void addConnectedScanningInterface(CardScanner scanner) {
        // The key comes from the scanner's scanning unit. A second scanner with the same MAC
        // replaces the first, and observers of the view see each change.
        connectedScanningInterfaces.put(scanner.getScanningUnit().getMacAddress(), scanner);
    }

    public void removeConnectedScanningInterface(MACAddress macAddress) {
        connectedScanningInterfaces.remove(macAddress);
    }
}
